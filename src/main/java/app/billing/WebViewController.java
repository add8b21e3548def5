package app.billing;

import android.content.Context;
import android.net.Uri;
import android.webkit.ValueCallback;
import android.window.OnBackInvokedDispatcher;
import android.view.View;
import android.webkit.WebChromeClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import im.delight.android.webview.AdvancedWebView;

import java.io.File;
import java.util.Timer;

import kotlin.jvm.internal.Intrinsics;
import kotlinx.coroutines.CoroutineScope;

public final class WebViewController {
    public File cacheFile;
    public String currentUrl;
    public Timer timer;

    public WebBridge listener;
    public CoroutineScope scope;

    public AdvancedWebView webView;
    public FrameLayout videoContainer;
    public View customView;
    public WebChromeClient.CustomViewCallback customViewCallback;
    public ValueCallback<Uri[]> fileChooserCallback;
    public boolean isFullScreen;
    public boolean isVideoPlaying;

    public boolean isCustomViewShown;
    public Button actionButton;
    public ImageView imageView;

    public Context context;
    public OnBackInvokedDispatcher backPressedDispatcher;

    /**
     * Built during field initialization, so it receives this controller before currentUrl and
     * timer are set.
     */
    public final WebViewListener webChromeListener = new WebViewListener(this);

    public WebViewController() {
        currentUrl = "";
        timer = new Timer();
    }

    /**
     * Throws, reporting "myWebView", if webView has not been assigned yet.
     */
    public final void loadPage(String url) {
        Intrinsics.checkNotNullParameter(url, "url");

        AdvancedWebView view = this.webView;
        if (view == null) {
            Intrinsics.throwUninitializedPropertyAccessException("myWebView");
            // Unreachable, since the call above always throws; it satisfies the compiler's flow
            // checks.
            throw null;
        }
        view.loadUrl(url);
    }
}
