/*
 * Builds the game screen and joins it to the shared bridge and billing module. onCreate fills a
 * WebViewController with the screen's views and hands the process-wide WebBridge its web view,
 * text field, activity, billing module and WebHelper before exposing it to the page. It then gives
 * the shared BillingModule a new client and starts the connection. Answers to the bridge's
 * permission requests and started activities come back here and become either a repeat of the same
 * bridge call or a callbackFromAndroid JavaScript call carrying a media URL that WebHelper can
 * serve.
 */
package com.brarenor.elementary;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.webkit.MimeTypeMap;
import android.widget.EditText;

import app.billing.BillingModule;
import app.billing.JsCommandRunnable;
import app.billing.ModuleHolder;
import app.billing.PlayButtonListener;
import app.billing.StoreHolder;
import app.billing.TextFieldWatcher;
import app.billing.WebBridge;
import app.billing.WebViewController;
import billing.BillingClient;
import review.ReviewClient;
import support.ValueHolder;
import web.WebHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.json.JSONObject;

/**
 * The start: the game page in a web view with the bridge "Android", a play button over a
 * background image, and the hidden text field the page types into. It also answers the permission
 * requests and activity results of the bridge's photo, audio and recording calls.
 */
public class MainActivity extends Activity {

    /**
     * The host of every media URL handed to the page; WebHelper gets the same value, so each URL
     * built in copyToMedia is one it answers.
     */
    public String domain;
    /**
     * Sent to the page unchanged when request 3 returns OK; this class only reads it.
     */
    public String capturedFileUrl;
    public String tag = "MainActivity";
    public ValueHolder manager;
    public WebViewController controller;
    public WebBridge bridge;
    /** The billing client this screen made; the shared module may hold a later screen's. */
    private BillingClient billingClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById below, or they return null.
        setContentView(R.layout.activity_main);
        domain = getString(R.string.domain);

        controller = new WebViewController();
        controller.context = this;
        controller.webView = findViewById(R.id.webView);
        controller.actionButton = findViewById(R.id.play_button);
        controller.imageView = findViewById(R.id.background);
        controller.currentUrl = getString(R.string.start_url);
        WebHelper webHelper = new WebHelper(this, domain);
        // JavaScript and DOM storage are switched on before the page is loaded, and webHelper
        // becomes the client so /media/ URLs are served from the cache.
        controller.webView.getSettings().setJavaScriptEnabled(true);
        controller.webView.getSettings().setDomStorageEnabled(true);
        controller.webView.setWebViewClient(webHelper);
        controller.webView.setListener(this, controller.webChromeListener);
        // Mode 0 is the start-up click action; WebViewListener swaps in mode 1 after a page error.
        controller.actionButton.setOnClickListener(new PlayButtonListener(controller, 0));

        // The bridge outlives screens: each new MainActivity overwrites its web view, text field
        // and activity, so page calls reach the latest screen.
        bridge = ModuleHolder.instance;
        controller.listener = bridge;
        bridge.webView = controller.webView;
        EditText textField = findViewById(R.id.editText);
        textField.addTextChangedListener(new TextFieldWatcher(bridge, textField));
        bridge.textField = textField;
        bridge.activity = this;
        bridge.billingModule = StoreHolder.instance;
        bridge.webHelper = webHelper;
        // Exposed only after every bridge field above is set, so a call from the page never sees
        // them empty.
        controller.webView.addJavascriptInterface(bridge, "Android");

        BillingModule billingModule = bridge.billingModule;
        // The module's client is replaced, but this screen keeps its own reference so onDestroy
        // ends this client even after a later screen has put its own in the module.
        billingModule.billingClient = billingClient = new BillingClient(this, billingModule.listener);
        billingModule.context = this;
        // Called only after client and context are in place, since the connection uses both.
        billingModule.startConnection();
        manager = new ValueHolder(new ReviewClient(this), 0, new Handler(Looper.getMainLooper()));
    }

    /** Ends this screen's billing client, so that purchase updates reach the module's listener once. */
    @Override
    protected void onDestroy() {
        // Without this, an ended screen's client would still deliver purchase updates, and the
        // module would handle each purchase twice.
        billingClient.endConnection();
        super.onDestroy();
    }

    /** Request codes: 1 photo, 2 audio, 3 camera, 4 recording; granted continues the same call. */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // An empty result array (a cancelled request) counts as denied; otherwise every entry must
        // be granted, so [GRANTED, DENIED] gives false.
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            granted &= result == PackageManager.PERMISSION_GRANTED;
        }
        Log.i(tag, "Permission request " + requestCode + (granted ? " granted" : " denied"));
        // Only a denied recording is reported to the page, through JsCommandRunnable mode 1 posted
        // on the web view's thread; other denials are only logged.
        if (requestCode == 4 && !granted) {
            controller.webView.post(new JsCommandRunnable(bridge, 1));
        } else if (granted) {
            switch (requestCode) {
                case 1 -> bridge.choosePhoto();
                case 2 -> bridge.chooseAudio();
                case 3 -> bridge.takePhoto();
                case 4 -> bridge.recordAudio();
                default -> { }
            }
        }
    }

    /** 3: the camera wrote the photo at capturedFileUrl; 1, 2: a picked image or sound. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed activity sends the page nothing.
        if (resultCode != RESULT_OK) {
            Log.i(tag, "Activity " + requestCode + " ended without a result");
        } else if (requestCode == 3) {
            callbackFromAndroid("PhotoEvent", capturedFileUrl);
        } else if ((requestCode == 1 || requestCode == 2) && data != null && data.getData() != null) {
            String url = copyToMedia(data.getData());
            if (url != null) {
                callbackFromAndroid(requestCode == 1 ? "PhotoEvent" : "AudioEvent", url);
            }
        }
    }

    /** Copies a picked file into cacheDir/media and returns its URL for the page, or null. */
    private String copyToMedia(Uri uri) {
        String type = getContentResolver().getType(uri);
        // The extension comes from the MIME type, for example image/jpeg gives jpg; an unknown
        // type gives none.
        String extension = type == null ? null : MimeTypeMap.getSingleton().getExtensionFromMimeType(type);
        File dir = new File(getCacheDir(), "media");
        // The mkdirs result is not checked; if the directory is missing, createTempFile throws and
        // the method returns null.
        dir.mkdirs();
        // A null stream from openInputStream fails at transferTo with a NullPointerException,
        // which the RuntimeException catch turns into null.
        try (InputStream in = getContentResolver().openInputStream(uri)) {
            // An empty suffix keeps createTempFile from adding .tmp when no extension is known.
            File file = File.createTempFile("_eduStudio_", extension == null ? "" : "." + extension, dir);
            try (OutputStream out = new FileOutputStream(file)) {
                in.transferTo(out);
            }
            // Only the bare file name follows /media/, which matches the two-segment path that
            // WebHelper.serve accepts.
            return "https://" + domain + "/media/" + file.getName();
        } catch (IOException | RuntimeException ex) {
            Log.e(tag, "Could not copy " + uri, ex);
            return null;
        }
    }

    private void callbackFromAndroid(String event, String url) {
        // JSONObject.quote makes the URL a valid JavaScript string literal; event is inserted
        // unquoted and comes only from the fixed names above.
        controller.webView.loadUrl("javascript:callbackFromAndroid(\"" + event + "\", " + JSONObject.quote(url) + " );");
    }
}
