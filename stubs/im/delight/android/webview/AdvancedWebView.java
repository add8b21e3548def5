// Stand-in for the web-view widget library's AdvancedWebView (im.delight.android.webview), with only
// what the app calls: a WebView that tells a Listener when a page finishes or fails, and hands
// resource requests to the client the app sets, so that the app can serve some URLs itself.
package im.delight.android.webview;

import android.app.Activity;
import android.content.Context;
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
        @Override
        public void onPageFinished(WebView view, String url) {
            if (listener != null) {
                listener.onPageFinished(url);
            }
        }

        // The framework's newer onReceivedError form hands main-frame errors on to this one.
        @Override
        @SuppressWarnings("deprecation")
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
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
