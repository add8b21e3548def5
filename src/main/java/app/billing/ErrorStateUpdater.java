/*
 * Switches the web view screen into one of two failure presentations, chosen by the action code
 * fixed at construction. Run reads the button, context, image and web view held by the controller.
 * Each one it uses must be assigned before run is called, or the Kotlin runtime helper throws an
 * uninitialized-property exception named after that field.
 */
package app.billing;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.brarenor.elementary.R;
import kotlin.jvm.internal.Intrinsics;

// Shows the error state: action 0 shows the retry button, any other action shows the error image instead of the web view
public final class ErrorStateUpdater implements Runnable {

/**
 * Selects the branch in run: 0 takes the retry-button path, and every other value takes the image
 * path.
 */
public final int action;
public final WebViewListener webChromeListener;
public final WebViewController controller;

public ErrorStateUpdater(WebViewListener webChromeListener, WebViewController controller, int action) {
    this.action = action;
    this.webChromeListener = webChromeListener;
    this.controller = controller;
}

@Override
public final void run() {
    switch (action) {
        case 0: {
            // These parameter checks throw if either reference was passed to the constructor as
            // null.
            Intrinsics.checkNotNullParameter(webChromeListener, "this$0");
            Intrinsics.checkNotNullParameter(controller, "this$1");
            TextView button = controller.actionButton;
            if (button == null) {
                // The helper always throws, so the following throw null never runs; it only tells
                // the compiler that this branch ends here.
                Intrinsics.throwUninitializedPropertyAccessException("play_button");
                throw null;
            }
            Context activity = controller.context;
            if (activity == null) {
                Intrinsics.throwUninitializedPropertyAccessException("activity");
                throw null;
            }
            // Relabels the button with the retry string and re-enables it, so a button that a
            // click left disabled and hidden becomes usable again; the full alpha below undoes any
            // dimming.
            button.setText(activity.getString(R.string.button_retry));
            button.setEnabled(true);
            Log.d("BrarenorWebView", "Show the button");
            button.setVisibility(View.VISIBLE);
            button.setAlpha(1.0f);
            return;
        }
        default: {
            Intrinsics.checkNotNullParameter(webChromeListener, "this$0");
            Intrinsics.checkNotNullParameter(controller, "this$1");
            ImageView backgroundImage = controller.imageView;
            if (backgroundImage == null) {
                Intrinsics.throwUninitializedPropertyAccessException("backgroundImage");
                throw null;
            }
            // The error drawable is set and shown before the web view is hidden, so that screen
            // area shows the error rather than going blank.
            backgroundImage.setImageResource(R.drawable.error);
            backgroundImage.setVisibility(View.VISIBLE);
            WebView webView = controller.webView;
            if (webView == null) {
                Intrinsics.throwUninitializedPropertyAccessException("myWebView");
                throw null;
            }
            // INVISIBLE keeps the web view's layout space, and stopLoading halts any page still
            // loading behind the image.
            webView.setVisibility(View.INVISIBLE);
            webView.stopLoading();
            return;
        }
    }
}

}
