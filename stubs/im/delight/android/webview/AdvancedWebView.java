// Stand-in for the web-view widget library's AdvancedWebView (im.delight.android.webview), with only
// what the app calls: a WebView that tells a Listener when a page fails, or finishes without failing,
// and hands resource requests to the client the app sets, so that the app can serve some URLs itself.
package im.delight.android.webview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class AdvancedWebView extends WebView {

    public interface Listener {
        void onPageFinished(String url);

        void onPageError(int errorCode, String description, String failingUrl);
    }

    private Listener listener;
    private WebViewClient appClient = new WebViewClient();

    public AdvancedWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setWebViewClient(new Client());
    }

    public void setListener(Activity activity, Listener listener) {
        this.listener = listener;
    }

    /** Keeps the app's client; the view's own client asks it for resources. */
    @Override
    public void setWebViewClient(WebViewClient client) {
        appClient = client;
    }

    private final class Client extends WebViewClient {
        /** Whether the page being loaded failed: the web view then also finishes it, unreported. */
        private boolean failed;

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            failed = false;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            if (listener != null && !failed) {
                listener.onPageFinished(url);
            }
        }

        // The framework's newer onReceivedError form hands main-frame errors on to this one.
        @Override
        @SuppressWarnings("deprecation")
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            failed = true;
            if (listener != null) {
                listener.onPageError(errorCode, description, failingUrl);
            }
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            return appClient.shouldInterceptRequest(view, request);
        }
    }
}
