package app.billing;

import android.app.Activity;
import android.view.View;

import im.delight.android.webview.AdvancedWebView;

/**
 * The controller's web-view listener: a page error shows the error image and a retry button that
 * reloads; a finished page shows the web view again, and the button goes.
 */
public final class WebViewListener implements AdvancedWebView.Listener {

    public final WebViewController controller;

    public WebViewListener(WebViewController controller) {
        this.controller = controller;
    }

    @Override
    public void onPageFinished(String url) {
        controller.webView.setVisibility(View.VISIBLE);
        controller.actionButton.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onPageError(int errorCode, String description, String failingUrl) {
        Activity activity = (Activity) controller.context;
        activity.runOnUiThread(new ErrorStateUpdater(this, controller, 1));
        activity.runOnUiThread(new ErrorStateUpdater(this, controller, 0));
        controller.actionButton.setOnClickListener(new PlayButtonListener(controller, 1));
    }
}
