/*
 * Drives billing through the real MainActivity under Robolectric. Each test registers the store's
 * billing service or leaves it out, starts the screen, and calls bridge methods as the page would.
 * It finishes a checkout by feeding the store's checkout result to the library's
 * ProxyBillingActivity. It then checks the javascript: URL the web view loaded last, the store's
 * owned and history lists, and BillingModule's log. The module and bridge are process-wide, so
 * forgetProducts clears their product state before each test.
 */
package app.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.android.billingclient.api.ProxyBillingActivity;
import com.brarenor.elementary.MainActivity;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import playstore.PlayStoreBilling;
import playstore.PlayStoreBillingService;

/** The page's billing calls through the bridge MainActivity wires, against the Play Store stand-in. */
@RunWith(RobolectricTestRunner.class)
public class BillingTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final BillingModule module = StoreHolder.instance;
    private final WebBridge bridge = ModuleHolder.instance;
    /**
     * Set only when a test registers the store; tests that start without it leave it null.
     */
    private PlayStoreBillingService store;

    /** The module and bridge are shared by every test in the JVM: forget earlier ids and details. */
    @Before
    public void forgetProducts() {
        module.inappIds.clear();
        module.subscriptionIds.clear();
        module.productDetailsMap.clear();
        module.pendingPurchaseId = null;
    }

    private ActivityController<MainActivity> start() {
        // Only activities that the manifest declares start, as on a device
        shadowOf(app).checkActivities(true);
        // setup runs create, start and resume, so onCreate has already started the billing
        // connection.
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        // Runs the work onCreate posted, such as the connection's answer, before any assertion.
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    private void startWithStore() throws Exception {
        // Registered before the screen starts, so the new client's connection finds the service.
        store = PlayStoreBilling.register(app);
        start();
    }

    /** Ends the checkout the app started: the store's checkout page answers ProxyBillingActivity. */
    private void checkout() {
        // The billing flow launches ProxyBillingActivity from the application context, so the
        // application's started list holds it.
        Intent launch = shadowOf(app).getNextStartedActivity();
        assertEquals(ProxyBillingActivity.class.getName(), launch.getComponent().getClassName());
        ProxyBillingActivity proxy = Robolectric.buildActivity(ProxyBillingActivity.class, launch).setup().get();
        Intent page = shadowOf(proxy).peekNextStartedActivityForResult().intent;
        // The proxy started the store's page for a result; receiveResult hands it checkoutResult
        // as that page's answer, and idle lets the purchase listener and the page call run.
        shadowOf(proxy).receiveResult(page, Activity.RESULT_OK, store.checkoutResult());
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String lastPageCall() {
        // callbackFromAndroid reaches the page by loading a javascript: URL, so the last loaded
        // URL is the latest page event.
        return shadowOf(bridge.getWebView()).getLastLoadedUrl();
    }

    private static String purchaseEvent(String result, String id) {
        // The text must match the bridge's call character for character; purchaseEvent("canceled",
        // "coins_100") expects result "canceled" and storeId "coins_100".
        return "javascript:callbackFromAndroid(\"PURCHASE_EVENT\", { result: \"" + result + "\", storeId: \"" + id + "\" });";
    }

    private List<String> owned(String type) {
        // The store's bundle lists one purchase-data string for each owned item of the type,
        // "inapp" or "subs".
        return store.getPurchases(type).getStringArrayList("INAPP_PURCHASE_DATA_LIST");
    }

    private List<String> history(String type) {
        return store.getPurchaseHistory(type).getStringArrayList("INAPP_PURCHASE_DATA_LIST");
    }

    private static boolean logged(String text) {
        // Log entries gather for the whole test, so a later check also sees messages from earlier
        // steps.
        return ShadowLog.getLogsForTag("BillingModule").stream().anyMatch(item -> item.msg.contains(text));
    }

    @Test
    public void setupReachesOkOnlyThroughThePlayStore() throws Exception {
        // Without the store service the connection fails with response code 3, billing
        // unavailable, and the client stays not ready.
        start();
        assertFalse(module.billingClient.isReady());
        assertTrue(logged("Connection FAILED"));
        assertTrue(logged("Response Code3"));

        // The second screen makes a new client, and this one connects.
        startWithStore();
        assertTrue(module.billingClient.isReady());
    }

    @Test
    public void getProductInfoReturnsBothProductsWithTitleAndPrice() throws Exception {
        startWithStore();
        // The products come back inside an "r" array, in the order of the requested ids.
        JSONArray products = new JSONObject(bridge.getProductInfo(new String[] {"coins_100", "sub_premium"}))
                .getJSONArray("r");

        assertEquals(2, products.length());
        JSONObject coins = products.getJSONObject(0);
        JSONObject premium = products.getJSONObject(1);
        assertEquals("coins_100", coins.getString("storeId"));
        assertEquals("100 coins (Elementary)", coins.getString("title"));
        assertEquals("\u20ac0.99", coins.getString("price"));
        assertEquals("sub_premium", premium.getString("storeId"));
        assertEquals("Premium (Elementary)", premium.getString("title"));
        assertEquals("\u20ac4.99", premium.getString("price"));
    }

    @Test
    public void checkoutIsCanceledUntilPaidThenInappIsConsumedAndSubscriptionKept() throws Exception {
        startWithStore();
        bridge.addProductId(new String[] {"coins_100", "sub_premium"});

        // The store starts out not paying, so the first checkout ends canceled and leaves no
        // history.
        bridge.PurchaseProduct("coins_100");
        checkout();
        assertEquals(purchaseEvent("canceled", "coins_100"), lastPageCall());
        assertTrue(history("inapp").isEmpty());

        store.setPaying(true);
        bridge.PurchaseProduct("coins_100");
        checkout();
        assertEquals(purchaseEvent("succeded", "coins_100"), lastPageCall());
        assertEquals(1, history("inapp").size());
        // A paid in-app item is in the history but no longer owned, so it was consumed after
        // purchase.
        assertTrue(owned("inapp").isEmpty());

        bridge.PurchaseProduct("sub_premium");
        checkout();
        assertEquals(purchaseEvent("succeded", "sub_premium"), lastPageCall());
        // The subscription is still owned, so it was not consumed.
        assertEquals(1, owned("subs").size());
    }

    /** A screen that was closed and opened again: the purchase is handled, and the page told, once. */
    @Test
    public void afterTheScreenIsReopenedAPurchaseIsHandledOnce() throws Exception {
        store = PlayStoreBilling.register(app);
        // Destroying the first screen ends its client; the second screen's client then carries the
        // purchase.
        start().pause().stop().destroy();
        start();
        bridge.addProductId(new String[] {"coins_100"});
        store.setPaying(true);
        bridge.PurchaseProduct("coins_100");
        checkout();

        assertEquals(purchaseEvent("succeded", "coins_100"), lastPageCall());
        // Exactly one onPurchasesUpdated shows that the ended client delivered nothing.
        assertEquals(1, ShadowLog.getLogsForTag("BillingModule").stream()
                .filter(item -> item.msg.equals("onPurchasesUpdated")).count());
    }

    /** A paid checkout whose result never reached the app leaves the in-app item owned. */
    @Test
    public void getPurchasesInfoListsAndConsumeProductConsumesAnOwnedItem() throws Exception {
        startWithStore();
        bridge.addProductId(new String[] {"coins_100"});
        bridge.PurchaseProduct("coins_100");
        store.setPaying(true);
        // checkoutResult is called with no proxy waiting, so the store records the purchase while
        // the app and the page hear nothing.
        store.checkoutResult();
        assertEquals(1, owned("inapp").size());

        assertFalse(logged("PURCHASE: ID = coins_100"));
        // getPurchasesInfo asks the store for owned items and logs each id it finds.
        bridge.getPurchasesInfo();
        assertTrue(logged("PURCHASE: ID = coins_100"));

        bridge.consumeProduct("coins_100");
        // Consuming moves the item from owned to history.
        assertTrue(owned("inapp").isEmpty());
        assertEquals(1, history("inapp").size());
    }

    @Test
    public void unknownIdAddsNoProductAndStartsNoCheckout() throws Exception {
        startWithStore();
        // An unknown id yields an empty array and stores no details.
        assertEquals("{\"r\":[]}", bridge.getProductInfo(new String[] {"no_such_item"}));
        assertTrue(module.productDetailsMap.isEmpty());

        bridge.PurchaseProduct("no_such_item");
        // The idle gives any launch the chance to happen before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedActivity());
        // No checkout is under way: ending one answers ERROR (6).
        assertEquals(6, store.checkoutResult().getIntExtra("RESPONSE_CODE", 0));
        // valueOf turns a null URL, when nothing was loaded, into "null" rather than throwing.
        assertFalse(String.valueOf(lastPageCall()).contains("PURCHASE_EVENT"));
    }
}
