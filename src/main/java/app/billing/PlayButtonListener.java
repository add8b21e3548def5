/*
 * Handles taps on the controller's action button by disabling the button and then starting a page
 * load in a web view, with the behaviour picked by an action code given at construction. Both
 * paths read late-set fields of a controller and throw an uninitialized-property exception if the
 * button or web view has not been assigned yet. Clearing the click listener first means a second
 * tap cannot start another load until some other code attaches a listener again.
 */
package app.billing;

import android.util.Log;
import android.view.View;

import im.delight.android.webview.AdvancedWebView;
import kotlin.jvm.internal.Intrinsics;

// Click handler for the play button: action 0 loads the start URL, any other action reloads the current page
public final class PlayButtonListener implements View.OnClickListener {

public final int action;
public final WebViewController controller;

/**
 * The controller must not be null, because onClick checks it before any use.
 */
public PlayButtonListener(WebViewController controller, int action) {
    this.action = action;
    this.controller = controller;
}

@Override
public final void onClick(View view) {
    switch (action) {
        case 0: {
            Intrinsics.checkNotNullParameter(controller, "this$0");
            // Works through the listener's own controller reference, and that object's button and
            // web view are the ones changed; it need not be the same instance as the controller
            // field.
            WebViewListener webChromeListener = controller.webChromeListener;
            WebViewController owner = webChromeListener.controller;
            Log.i("BrarenorWebView", "beginningClickFunction");
            View button = owner.actionButton;
            if (button == null) {
                Intrinsics.throwUninitializedPropertyAccessException("play_button");
                throw null;
            }
            button.setOnClickListener(null);
            button.setEnabled(false);
            button.setVisibility(View.INVISIBLE);

            String url;
            // In full screen the flag is appended with an ampersand, so a currentUrl ending in
            // ?id=7 becomes ?id=7&test_premium=true; otherwise the URL is loaded unchanged.
            if (!owner.isFullScreen) {

                url = owner.currentUrl;

            } else {

                url = owner.currentUrl + "&test_premium=true";

            }
            // Throws only when currentUrl is null outside full screen, since string concatenation
            // always yields a non-null string.
            Intrinsics.checkNotNullParameter(url, "url");
            AdvancedWebView webView = owner.webView;
            if (webView == null) {
                Intrinsics.throwUninitializedPropertyAccessException("myWebView");
                throw null;
            }
            webView.loadUrl(url);
            return;
        }
        default: {
            Intrinsics.checkNotNullParameter(controller, "this$0");
            View button = controller.actionButton;
            if (button == null) {
                Intrinsics.throwUninitializedPropertyAccessException("play_button");
                throw null;
            }
            // Unlike the start path, the button stays visible here, dimmed to half alpha while the
            // page reloads.
            button.setOnClickListener(null);
            button.setEnabled(false);
            button.setAlpha(0.5f);
            AdvancedWebView webView = controller.webView;
            if (webView == null) {
                Intrinsics.throwUninitializedPropertyAccessException("myWebView");
                throw null;
            }
            String string = webView.getUrl();
            // getUrl can return null before any page has loaded; this check then throws instead of
            // passing null to loadUrl.
            Intrinsics.checkNotNull(string);
            webView.loadUrl(string);
            return;
        }
    }
}

}
