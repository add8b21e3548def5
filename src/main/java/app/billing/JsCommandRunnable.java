/*
 * Runs one of three actions, picked by an integer fixed at construction. 0 calls the page's
 * startRecordingAndroid, 1 calls sendRecordingErrorAndroid, and any other value opens this app's
 * Play Store subscriptions page through a VIEW intent.
 */
package app.billing;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import internal.Checks;

public final class JsCommandRunnable implements Runnable {

    public final int action;

    public final WebBridge owner;

    public JsCommandRunnable(WebBridge webBridge, int i) {

        this.action = i;
        this.owner = webBridge;
    }

    @Override
    public final void run() {

        int i = this.action;
        final WebBridge bridge = this.owner;
        // Any value other than 0 or 1, such as 2 or -1, reaches the subscriptions branch.
        if (i == 0) {
            Checks.checkNotNullParameter(bridge, "this$0");
            bridge.getWebView().loadUrl("javascript:startRecordingAndroid();");

            return;
        } else if (i == 1) {
            Checks.checkNotNullParameter(bridge, "this$0");
            bridge.getWebView().loadUrl("javascript:sendRecordingErrorAndroid();");
            return;
        }

        Checks.checkNotNullParameter(bridge, "this$0");
        Log.d("JSCommunication", "runnable");
        // The app's package name is appended unencoded as the package parameter of the URL.
        Intent intent = new Intent(

                "android.intent.action.VIEW",
                Uri.parse(
                        "https://play.google.com/store/account/subscriptions?package=" + bridge.getActivity().getPackageName()
                )
        );

        // The intent is started through the bridge's activity, so that activity must be available
        // when this runs.
        bridge.getActivity().startActivity(intent);

    }
}
