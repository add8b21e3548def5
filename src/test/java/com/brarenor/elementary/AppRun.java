package com.brarenor.elementary;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.provider.MediaStore;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;

import content.SharedFileProvider;

import java.io.FileInputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.FutureTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.android.billingclient.api.ProxyBillingActivity;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWebView;

import playstore.PlayStoreBilling;
import playstore.PlayStoreBillingService;
import playstore.PlayStoreReview;

/**
 * The start: runs the app under Robolectric with the Play Store stand-ins a device would have, and
 * plays the page from the action file -Dpage=FILE, one action a line ('#' starts a comment):
 * call METHOD ARGS (the bridge method with JSON arguments, on a bridge thread), tap VIEW_ID,
 * type TEXT, grant|deny [WHAT] (the pending permission request), result CODE ok|cancel [FILE]
 * (ends the activity started for CODE; FILE is the photo taken or the file picked),
 * checkout (the Play Store's checkout page ends; it answers unpaid), page finished|error, fetch [URL] (what
 * the web view gets for URL, by default the last media URL handed to the page).
 * Run: mvn -q test -Dtest=AppRun -Dpage=FILE
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppRun.PageWebView.class)
public class AppRun {

    /** Prints each URL the app loads; javascript: URLs run in the page and leave its URL alone. */
    @Implements(WebView.class)
    public static class PageWebView extends ShadowWebView {
        @Override
        @Implementation
        protected void loadUrl(String url) {
            System.out.println((url.startsWith("javascript:") ? "page <- " : "load ") + url);
            Matcher media = Pattern.compile("\"(https:[^\"]*)\"").matcher(url);
            if (media.find()) {
                mediaUrl = media.group(1).replace("\\/", "/");
            } else if (!url.startsWith("javascript:")) {
                super.loadUrl(url);
            }
        }
    }

    static final String PERMISSION_NAMES = "android.content.pm.extra.REQUEST_PERMISSIONS_NAMES";
    private static final String PERMISSION_RESULTS = "android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS";
    /** The last https URL handed to the page. */
    private static String mediaUrl;
    /** MainActivity first, then the app's own activities it started. */
    private final List<Activity> activities = new ArrayList<>();
    /** Activities started for a result, and who started them, by request code. */
    private final Map<Integer, Intent> started = new HashMap<>();
    private final Map<Integer, Activity> starters = new HashMap<>();
    /** The permission dialog shown, until answered. */
    private Intent dialog;

    @Test
    public void run() throws Exception {
        ShadowLog.stream = System.out;
        Application app = RuntimeEnvironment.getApplication();
        // The device: install-time permissions, the Play Store, a camera app, the app's provider
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.MODIFY_AUDIO_SETTINGS);
        PlayStoreBillingService store = PlayStoreBilling.register(app);
        PlayStoreReview.install(app);
        installCamera(app);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        activities.add(main);
        settle();
        HandlerThread bridgeThread = new HandlerThread("JavaBridge");
        bridgeThread.start();
        Handler bridgeHandler = new Handler(bridgeThread.getLooper());

        for (String line : Files.readAllLines(Path.of(System.getProperty("page")))) {
            String[] w = line.strip().split("\\s+", 3);
            if (w[0].isEmpty() || w[0].startsWith("#")) {
                continue;
            }
            System.out.println("> " + line.strip());
            String arg = w.length > 1 ? w[1] : "";
            String rest = w.length > 2 ? w[2] : "";
            WebView webView = main.findViewById(R.id.webView);
            switch (w[0]) {
                case "call" -> {
                    FutureTask<Object> call = new FutureTask<>(() -> call(shadowOf(webView).getJavascriptInterface("Android"), arg, rest));
                    bridgeHandler.post(call);
                    while (!call.isDone()) {
                        step();
                    }
                    try {
                        Object value = call.get();
                        if (value != Void.TYPE) {
                            System.out.println("= " + value);
                        }
                    } catch (Exception e) {
                        Throwable cause = e.getCause() instanceof InvocationTargetException ? e.getCause().getCause() : e.getCause();
                        System.out.println("! " + cause);
                    }
                }
                case "tap" -> main.findViewById(main.getResources().getIdentifier(arg, "id", main.getPackageName())).performClick();
                case "type" -> ((EditText) main.findViewById(R.id.editText)).append(line.strip().substring(5));
                case "grant", "deny" -> answerPermissions(app, w[0].equals("grant"));
                case "result" -> result(Integer.parseInt(arg), rest);
                case "checkout" -> {
                    Activity proxy = top();
                    if (proxy instanceof ProxyBillingActivity) {
                        shadowOf(proxy).callOnActivityResult(100, Activity.RESULT_OK, store.checkoutResult());
                    } else {
                        System.out.println("? no checkout");
                    }
                }
                case "page" -> {
                    // The web view's callbacks for one load: started, failed (error), finished
                    WebViewClient client = shadowOf(webView).getWebViewClient();
                    client.onPageStarted(webView, webView.getUrl(), null);
                    if (arg.equals("error")) {
                        client.onReceivedError(webView, WebViewClient.ERROR_HOST_LOOKUP, "net::ERR_NAME_NOT_RESOLVED", webView.getUrl());
                    }
                    client.onPageFinished(webView, webView.getUrl());
                }
                case "fetch" -> {
                    WebResourceResponse r = main.bridge.webHelper.serve(Uri.parse(arg.isEmpty() ? mediaUrl : arg));
                    System.out.println(r == null ? "= (from the network)"
                            : "= " + r.getStatusCode() + " " + r.getMimeType() + " " + (r.getData() == null ? 0 : r.getData().readAllBytes().length) + " bytes");
                }
                default -> System.out.println("? unknown action");
            }
            settle();
        }
        bridgeThread.quit();
    }

    /** Calls the page-visible bridge method with the JSON arguments. */
    private static Object call(Object bridge, String name, String args) throws Exception {
        JSONArray values = new JSONArray("[" + args + "]");
        for (Method m : bridge.getClass().getMethods()) {
            if (m.getName().equals(name) && m.isAnnotationPresent(JavascriptInterface.class)
                    && m.getParameterCount() == values.length()) {
                Object[] params = new Object[values.length()];
                for (int i = 0; i < params.length; i++) {
                    Object v = values.get(i);
                    if (v instanceof JSONArray a) {
                        String[] strings = new String[a.length()];
                        for (int j = 0; j < strings.length; j++) {
                            strings[j] = a.getString(j);
                        }
                        params[i] = strings;
                    } else {
                        params[i] = String.valueOf(v);
                    }
                }
                Object value = m.invoke(bridge, params);
                return m.getReturnType() == void.class ? Void.TYPE : value;
            }
        }
        throw new NoSuchMethodException(name + " with " + values.length() + " argument(s)");
    }

    /** A camera app on the device, and the app's file provider that it writes the photo through. */
    static void installCamera(Application app) throws Exception {
        ComponentName camera = new ComponentName("com.android.camera", "com.android.camera.Camera");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(camera);
        IntentFilter capture = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        capture.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(camera, capture);
        Robolectric.setupContentProvider(SharedFileProvider.class, SharedFileProvider.AUTHORITY);
    }

    /** Answers the permission dialog the framework started, as the user would. */
    private void answerPermissions(Application app, boolean grant) {
        if (dialog == null) {
            System.out.println("? no permission dialog");
            return;
        }
        Intent asked = dialog;
        dialog = null;
        answer(app, top(), asked, grant);
    }

    /** Grants or denies what the dialog asks; the answer reaches the activity's onRequestPermissionsResult. */
    static void answer(Application app, Activity activity, Intent dialog, boolean grant) {
        String[] names = dialog.getStringArrayExtra(PERMISSION_NAMES);
        int[] results = new int[names.length];
        if (grant) {
            shadowOf(app).grantPermissions(names);
        } else {
            shadowOf(app).denyPermissions(names);
            Arrays.fill(results, PackageManager.PERMISSION_DENIED);
        }
        Intent answer = new Intent().putExtra(PERMISSION_NAMES, names).putExtra(PERMISSION_RESULTS, results);
        shadowOf(activity).receiveResult(dialog, Activity.RESULT_OK, answer);
    }

    /** Ends the activity started for code: the camera writes FILE to its output, a picker returns FILE. */
    private void result(int code, String rest) throws Exception {
        String[] w = rest.split("\\s+", 2);
        boolean ok = w[0].equals("ok");
        Intent request = started.remove(code);
        Activity starter = starters.remove(code);
        if (request == null) {
            System.out.println("? nothing waits for result " + code);
            return;
        }
        Intent data = null;
        if (ok && w.length > 1) {
            Uri output = request.getParcelableExtra(MediaStore.EXTRA_OUTPUT, Uri.class);
            if (output != null) {
                try (OutputStream out = starter.getContentResolver().openOutputStream(output)) {
                    out.write(Files.readAllBytes(Path.of(w[1])));
                }
            } else {
                Uri picked = Uri.parse("content://com.android.providers.media.documents/document/" + Uri.encode(w[1]));
                shadowOf(starter.getContentResolver()).registerInputStream(picked, new FileInputStream(w[1]));
                data = new Intent().setData(picked);
            }
        }
        shadowOf(starter).receiveResult(request, ok ? Activity.RESULT_OK : Activity.RESULT_CANCELED, data);
    }

    private Activity top() {
        for (int i = activities.size() - 1; i > 0; i--) {
            if (!activities.get(i).isFinishing()) {
                return activities.get(i);
            }
        }
        return activities.get(0);
    }

    /** Runs the main looper for a while, as the device would between page actions. */
    private void settle() throws Exception {
        for (int i = 0; i < 30; i++) {
            step();
        }
    }

    /** Runs the main looper 10 ms; prints (and opens, when they are the app's own) started activities. */
    private void step() throws Exception {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        Thread.sleep(10);
        ShadowActivity.IntentForResult next;
        while ((next = shadowOf(activities.get(0)).getNextStartedActivityForResult()) != null) {
            Intent intent = next.intent;
            if ("android.content.pm.action.REQUEST_PERMISSIONS".equals(intent.getAction())) {
                System.out.println("permission dialog " + Arrays.toString(intent.getStringArrayExtra(PERMISSION_NAMES)));
                dialog = intent;
                continue;
            }
            Uri output = intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT, Uri.class);
            System.out.println("start " + intent.toUri(0) + (output != null ? " output=" + output : "")
                    + (next.requestCode >= 0 ? " for result " + next.requestCode : ""));
            started.put(next.requestCode, intent);
            starters.put(next.requestCode, top());
            ComponentName target = intent.getComponent();
            if (target != null && target.getPackageName().equals(activities.get(0).getPackageName())) {
                Class<? extends Activity> own = Class.forName(target.getClassName()).asSubclass(Activity.class);
                activities.add(Robolectric.buildActivity(own, intent).setup().get());
            }
        }
    }
}
