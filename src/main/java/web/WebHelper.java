package web;

import android.content.Context;
import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLConnection;
import java.util.List;

/**
 * Serves https://<domain>/media/<name> from cacheDir/media to the web view, so the URLs of the
 * photos and sounds handed to the page load. Other URLs go to the network as usual.
 */
public final class WebHelper extends WebViewClient {

    public final Context context;
    public final String domain;

    public WebHelper(Context context, String domain) {
        this.context = context;
        this.domain = domain;
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        return serve(request.getUrl());
    }

    /**
     * The response for a media URL (404 when the file is missing or not in cacheDir/media), or null
     * for any other URL.
     */
    public WebResourceResponse serve(Uri url) {
        List<String> path = url.getPathSegments();
        if (!"https".equals(url.getScheme()) || !domain.equals(url.getHost())
                || path.size() != 2 || !"media".equals(path.get(0))) {
            return null;
        }
        String name = path.get(1);
        File media = new File(context.getCacheDir(), "media");
        File file = new File(media, name);
        try {
            // A name that decodes to a path ("..%2Fx") would reach outside cacheDir/media
            if (!media.equals(file.getParentFile())) {
                throw new FileNotFoundException(name);
            }
            InputStream in = new BufferedInputStream(new FileInputStream(file));
            String type = URLConnection.guessContentTypeFromName(name);
            if (type == null) {
                type = URLConnection.guessContentTypeFromStream(in);
            }
            return new WebResourceResponse(type == null ? "application/octet-stream" : type, null, 200, "OK", null, in);
        } catch (IOException ex) {
            return new WebResourceResponse("text/plain", null, 404, "Not Found", null, null);
        }
    }
}
