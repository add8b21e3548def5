/*
 * Robolectric tests that drive MainActivity through the JavaScript bridge it registers as
 * "Android", its play button and its WebViewClient, then check the URLs the web view loads, the
 * intents the activity starts and how its views change. The PageWebView shadow records every
 * loadUrl, so a test reads the page callback it expects from the last recorded entry. A permission
 * prompt is read as a started REQUEST_PERMISSIONS intent and answered through AppRun. Camera and
 * picker results are fed back with receiveResult, and the file the page is handed is then fetched
 * through the client's shouldInterceptRequest.
 */
package com.brarenor.elementary;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import app.billing.WebBridge;
import content.SharedFileProvider;

import java.io.ByteArrayInputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

/** The bridge's jobs, through MainActivity as it wires the web view, the bridge and the views. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MainActivityTest.PageWebView.class)
public class MainActivityTest {

    /** Records every URL the app loads; javascript: URLs run in the page and leave its URL alone. */
    @Implements(WebView.class)
    public static class PageWebView extends ShadowWebView {
        /**
         * Every loaded URL in call order, javascript: ones included. For example, a play click
         * followed by a callback gives [START, "javascript:..."].
         */
        final List<String> loads = new ArrayList<>();

        @Override
        @Implementation
        protected void loadUrl(String url) {
            // The URL is added before the javascript: check, so callbacks and real pages share one
            // ordered list.
            loads.add(url);
            if (!url.startsWith("javascript:")) {
                super.loadUrl(url);
            }
        }
    }

    /**
     * The play button loads this URL. It already has a query, so the full-screen case appends
     * "&test_premium=true" with an ampersand.
     */
    private static final String START = "https://game.example.com/index.html?platform=android";

    private Application app;
    private MainActivity activity;
    private WebView webView;
    private WebBridge bridge;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Install-time permissions, granted on a device without asking
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.MODIFY_AUDIO_SETTINGS);
        // The permissions are granted before the activity is built, because setup() runs its
        // lifecycle at once.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        webView = activity.findViewById(R.id.webView);
        // The bridge is looked up by the name the page calls it under. The cast fails if another
        // type is registered there.
        bridge = (WebBridge) shadowOf(webView).getJavascriptInterface("Android");
    }

    @Test
    public void playButtonLoadsStartUrlAndInFullScreenTheTestPremiumForm() {
        Button play = activity.findViewById(R.id.play_button);
        play.performClick();
        assertEquals(List.of(START), loads(webView));
        assertEquals(View.INVISIBLE, play.getVisibility());
        assertFalse(play.isEnabled());

        // A second activity is used because the first has already loaded START. isFullScreen is
        // set before the click, so the flag counts when play is tapped, not when the activity is
        // created.
        MainActivity full = Robolectric.buildActivity(MainActivity.class).setup().get();
        full.controller.isFullScreen = true;
        full.findViewById(R.id.play_button).performClick();
        assertEquals(List.of(START + "&test_premium=true"), loads(full.findViewById(R.id.webView)));
    }

    @Test
    @SuppressWarnings("deprecation")
    public void pageErrorShowsErrorImageAndRetryButtonWhoseTapReloads() {
        Button button = activity.findViewById(R.id.play_button);
        button.performClick();
        // As on a device, the failed page is finished too
        WebViewClient client = shadowOf(webView).getWebViewClient();
        // The callbacks come in a device's order: started, error, then finished. The finish after
        // an error must not show the web view.
        client.onPageStarted(webView, START, null);
        client.onReceivedError(webView, WebViewClient.ERROR_HOST_LOOKUP, "net::ERR_NAME_NOT_RESOLVED", START);
        client.onPageFinished(webView, START);
        // Anything posted to the main looper runs before the views are checked.
        idle();

        ImageView background = activity.findViewById(R.id.background);
        assertEquals(R.drawable.error, shadowOf(background.getDrawable()).getCreatedFromResId());
        assertEquals(View.VISIBLE, background.getVisibility());
        assertEquals(View.INVISIBLE, webView.getVisibility());
        assertEquals("Retry", button.getText().toString());
        assertEquals(View.VISIBLE, button.getVisibility());
        assertTrue(button.isEnabled());

        // A retry tap loads START again, so the list holds it twice.
        button.performClick();
        assertEquals(List.of(START, START), loads(webView));
        assertFalse(button.isEnabled());
        // The disabled button is dimmed to half opacity.
        assertEquals(0.5f, button.getAlpha(), 0f);

        // A clean start and finish after the retry brings the web view back and hides the button.
        client.onPageStarted(webView, START, null);
        client.onPageFinished(webView, START);
        assertEquals(View.VISIBLE, webView.getVisibility());
        assertEquals(View.INVISIBLE, button.getVisibility());
    }

    @Test
    public void takePhotoAsksForCameraThenHandsThePageTheServedPhoto() throws Exception {
        // The camera is installed before takePhoto, whose permission dialog and capture intent
        // follow right after.
        AppRun.installCamera(app);
        // Roots are cached per process with this test's cache dir; drop any from an earlier test
        SharedFileProvider.strategyCache.clear();

        bridge.takePhoto();
        answer(dialog(Manifest.permission.CAMERA), true);

        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, started.intent.getAction());
        // The request codes are 1 for choosePhoto, 2 for chooseAudio and 3 for takePhoto, as
        // asserted across these tests.
        assertEquals(3, started.requestCode);
        // The output is a content Uri under the provider's "media" path. Its last segment becomes
        // the file name in the page URL.
        Uri output = started.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT, Uri.class);
        assertEquals("content", output.getScheme());
        assertEquals("com.educandy.studio.fileprovider", output.getAuthority());
        assertEquals("media", output.getPathSegments().get(0));

        // The camera writes the photo through the provider and returns OK
        byte[] photo = {(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xE0, 1, 2, 3};
        // The bytes are written through the resolver into that Uri, where the served URL must
        // later find them.
        try (OutputStream out = activity.getContentResolver().openOutputStream(output)) {
            out.write(photo);
        }
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, null);

        String url = pageUrl("PhotoEvent");
        assertEquals("https://game.example.com/media/" + output.getLastPathSegment(), url);
        // The fetch goes through the activity's client, not the network, so the bytes come from
        // the app itself.
        WebResourceResponse served = fetch(url);
        assertEquals(200, served.getStatusCode());
        assertArrayEquals(photo, served.getData().readAllBytes());
    }

    @Test
    public void choosePhotoAndChooseAudioStartTheirPickersAndHandThePageThePickedFile() throws Exception {
        // Each next-started call consumes one intent, so the dialog and its picker must be read in
        // this order.
        bridge.choosePhoto();
        answer(dialog(Manifest.permission.READ_MEDIA_IMAGES), true);
        assertPicked(1, Intent.ACTION_OPEN_DOCUMENT, "image/*", "PhotoEvent");

        bridge.chooseAudio();
        answer(dialog(Manifest.permission.READ_MEDIA_AUDIO), true);
        assertPicked(2, Intent.ACTION_GET_CONTENT, "audio/*", "AudioEvent");
    }

    private void assertPicked(int code, String action, String type, String event) throws Exception {
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(code, started.requestCode);
        assertEquals(action, started.intent.getAction());
        assertEquals(type, started.intent.getType());

        // Each event gets its own bytes, so the fetched data shows which file was served.
        byte[] bytes = (event + " bytes").getBytes(StandardCharsets.UTF_8);
        Uri picked = Uri.parse("content://com.android.providers.media.documents/document/" + code);
        // The resolver is given content for a document Uri. The request code in the path keeps the
        // photo and audio picks apart.
        shadowOf(activity.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(bytes));
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, new Intent().setData(picked));

        String url = pageUrl(event);
        // Only the prefix is checked, because the file name under /media/ is chosen by the app.
        assertTrue(url, url.startsWith("https://game.example.com/media/"));
        assertArrayEquals(bytes, fetch(url).getData().readAllBytes());
    }

    @Test
    public void recordAudioAsksThenStartsRecordingOrReportsTheDenial() {
        bridge.recordAudio();
        answer(dialog(Manifest.permission.RECORD_AUDIO), false);
        // The callback runs only after the main looper is idled.
        idle();
        assertEquals("javascript:sendRecordingErrorAndroid();", last());

        bridge.recordAudio();
        answer(dialog(Manifest.permission.RECORD_AUDIO), true);
        idle();
        assertEquals("javascript:startRecordingAndroid();", last());
    }

    @Test
    public void setTextFieldFocusFillsTheEditTextWhoseTypingReachesThePageAndDeselectHidesKeyboard() {
        EditText editText = activity.findViewById(R.id.editText);
        InputMethodManager imm = (InputMethodManager) app.getSystemService(Context.INPUT_METHOD_SERVICE);

        bridge.setTextFieldFocus("hello");
        // The main looper's clock moves 200 ms, so posts delayed up to then run before focus and
        // the keyboard are checked.
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        assertEquals("hello", editText.getText().toString());
        assertTrue(editText.hasFocus());
        assertTrue(shadowOf(imm).isSoftInputVisible());
        // The callback quotes the event name and the text, with a space before the closing
        // parenthesis.
        assertEquals("javascript:callbackFromAndroid(\"SetTextEvent\", \"hello\" );", last());

        // No idle is needed: each edit sends the whole current text to the page at once, here
        // "hello!".
        editText.append("!");
        assertEquals("javascript:callbackFromAndroid(\"SetTextEvent\", \"hello!\" );", last());

        // DESELECT hides the keyboard but leaves the typed text in place.
        bridge.setTextFieldFocus("DESELECT");
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        assertFalse(shadowOf(imm).isSoftInputVisible());
        assertEquals("hello!", editText.getText().toString());
    }

    @Test
    public void openExternalWebPageAndOpenSubscriptionsPageStartViewIntents() {
        // The query string must survive into the intent's data unchanged.
        bridge.openExternalWebPage("https://example.com/help?x=1");
        idle();
        Intent link = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals(Uri.parse("https://example.com/help?x=1"), link.getData());

        bridge.openSubscriptionsPage();
        idle();
        Intent subscriptions = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, subscriptions.getAction());
        // The subscriptions page is opened for the app's own package name.
        assertEquals(Uri.parse("https://play.google.com/store/account/subscriptions?package=com.brarenor.elementary"),
                subscriptions.getData());
    }

    private static void idle() {
        // Runs only what is already due. Delayed posts need idleMainLooper with a duration.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static List<String> loads(WebView view) {
        // Shadow.extract returns the PageWebView the config installs for every WebView, so this
        // works for either activity's view.
        return ((PageWebView) Shadow.extract(view)).loads;
    }

    private String last() {
        List<String> loads = loads(webView);
        // Fails with an index error when nothing has been loaded.
        return loads.get(loads.size() - 1);
    }

    /** The permission dialog the activity started, which must ask for exactly these permissions. */
    private Intent dialog(String... permissions) {
        ShadowActivity.IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
        // The platform's permission-request action. The exact array check fails if the activity
        // asks for more permissions or fewer.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", asked.intent.getAction());
        assertArrayEquals(permissions, asked.intent.getStringArrayExtra(AppRun.PERMISSION_NAMES));
        return asked.intent;
    }

    /** Answers the dialog as the user would; the result reaches MainActivity.onRequestPermissionsResult. */
    private void answer(Intent dialog, boolean grant) {
        AppRun.answer(app, activity, dialog, grant);
    }

    /** The https URL the last page callback handed over for event. */
    private String pageUrl(String event) {
        // The regex captures the https argument up to the next quote. The event name is placed in
        // it unescaped, so it must be plain letters.
        Matcher m = Pattern.compile("javascript:callbackFromAndroid\\(\"" + event + "\", \"(https:[^\"]*)\" \\);").matcher(last());
        assertTrue(last(), m.matches());
        return m.group(1).replace("\\/", "/");
    }

    /** What the web view gets for url, through the client MainActivity set. */
    private WebResourceResponse fetch(String url) {
        // A minimal GET request for a subresource with no headers, only enough for the client to
        // route on the URL.
        WebResourceRequest request = new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return false; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Map.of(); }
        };
        WebResourceResponse response = shadowOf(webView).getWebViewClient().shouldInterceptRequest(webView, request);
        // Null means the client did not intercept the URL, and the test fails with the URL as its
        // message.
        assertNotNull(url, response);
        return response;
    }
}
