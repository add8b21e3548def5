// Stands in for the Play Store's in-app billing service (com.android.vending, action
// com.android.vending.billing.InAppBillingService.BIND). Products come from catalogue.json;
// purchases are what it has recorded. It answers unpaid: a checkout ends USER_CANCELED unless a
// test has called setPaying(true); then the checkout records the purchase and returns it.
package playstore;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

import playbilling.BillingService;

/**
 * Holds a fixed catalogue from a bundled resource and keeps purchases only in memory, unlike the
 * Play Store, whose purchases persist with the user's account. A purchase is recorded only when
 * checkoutResult runs after setPaying(true), so no real payment flow takes place.
 */
public class PlayStoreBillingService extends Binder implements BillingService {

    private final Context context;
    private final JSONArray catalogue;
    /** By product type: purchases owned now, and every purchase made. */
    private final Map<String, List<JSONObject>> owned = Map.of("inapp", new ArrayList<>(), "subs", new ArrayList<>());
    private final Map<String, List<JSONObject>> history = Map.of("inapp", new ArrayList<>(), "subs", new ArrayList<>());
    private JSONObject checkout;
    private boolean paying;

    public PlayStoreBillingService(Context context) {
        this.context = context;
        attachInterface(this, DESCRIPTOR);
        try (InputStream in = getClass().getResourceAsStream("/playstore/catalogue.json")) {
            catalogue = new JSONArray(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException("playstore/catalogue.json", e);
        }
    }

    /** For tests only: from now on checkouts are paid (true) or cancelled (false). */
    public synchronized void setPaying(boolean paying) {
        this.paying = paying;
    }

    /**
     * Ends the checkout under way: the result data for ProxyBillingActivity's onActivityResult.
     * Paid: RESPONSE_CODE 0 and the recorded purchase; otherwise USER_CANCELED (1), or ERROR (6)
     * when no checkout was started.
     */
    public synchronized Intent checkoutResult() {
        JSONObject purchase = checkout;
        checkout = null;
        Intent data = new Intent();
        if (purchase == null || !paying) {
            return data.putExtra("RESPONSE_CODE", purchase == null ? 6 : 1);
        }
        String type = (String) purchase.remove("type");
        owned.get(type).add(purchase);
        history.get(type).add(purchase);
        return data.putExtras(purchases(List.of(purchase)));
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    @Override
    public int isBillingSupported(int apiVersion, String type) {
        return apiVersion >= 3 && apiVersion <= 21 && owned.containsKey(type) ? 0 : 3;
    }

    @Override
    public Bundle getProductDetails(String type, List<String> productIds) {
        ArrayList<String> details = new ArrayList<>();
        for (int i = 0; i < catalogue.length(); i++) {
            JSONObject product = catalogue.optJSONObject(i);
            if (product.optString("type").equals(type) && productIds.contains(product.optString("productId"))) {
                details.add(product.toString());
            }
        }
        Bundle answer = answer(0);
        answer.putStringArrayList("DETAILS_LIST", details);
        return answer;
    }

    @Override
    public synchronized Bundle getBuyIntent(int apiVersion, String packageName, String productId, String type,
            Bundle extras) {
        if (getProductDetails(type, List.of(productId)).getStringArrayList("DETAILS_LIST").isEmpty()) {
            return answer(4);
        }
        for (JSONObject purchase : owned.get(type)) {
            if (purchase.optString("productId").equals(productId)) {
                return answer(7);
            }
        }
        try {
            // The order ID and purchase token are random UUIDs made here, rather than issued by
            // the Play Store.
            checkout = new JSONObject()
                    .put("orderId", "GPA.STAND-IN-" + UUID.randomUUID())
                    .put("packageName", packageName)
                    .put("productId", productId)
                    .put("productIds", new JSONArray().put(productId))
                    .put("purchaseTime", System.currentTimeMillis())
                    .put("purchaseState", 0)
                    .put("purchaseToken", UUID.randomUUID().toString())
                    .put("quantity", 1)
                    .put("acknowledged", false)
                    .put("autoRenewing", type.equals("subs"))
                    .put("type", type);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        Intent checkoutPage = new Intent("com.android.vending.billing.PURCHASE")
                .setPackage("com.android.vending").putExtra("productId", productId);
        Bundle answer = answer(0);
        answer.putParcelable("BUY_INTENT",
                PendingIntent.getActivity(context, 0, checkoutPage, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        return answer;
    }

    @Override
    public synchronized Bundle getPurchases(String type) {
        return owned.containsKey(type) ? purchases(owned.get(type)) : answer(5);
    }

    @Override
    public synchronized Bundle getPurchaseHistory(String type) {
        return history.containsKey(type) ? purchases(history.get(type)) : answer(5);
    }

    @Override
    public synchronized int consume(String purchaseToken) {
        JSONObject purchase = find(purchaseToken);
        return purchase != null && owned.get("inapp").remove(purchase) ? 0 : 8;
    }

    @Override
    public synchronized int acknowledge(String purchaseToken) {
        JSONObject purchase = find(purchaseToken);
        if (purchase == null) {
            return 8;
        }
        try {
            purchase.put("acknowledged", true);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return 0;
    }

    private JSONObject find(String purchaseToken) {
        for (List<JSONObject> purchases : history.values()) {
            for (JSONObject purchase : purchases) {
                if (purchase.optString("purchaseToken").equals(purchaseToken)) {
                    return purchase;
                }
            }
        }
        return null;
    }

    private static Bundle purchases(List<JSONObject> purchases) {
        ArrayList<String> data = new ArrayList<>();
        ArrayList<String> signatures = new ArrayList<>();
        for (JSONObject purchase : purchases) {
            data.add(purchase.toString());
            // Every signature is this fixed string, whereas the Play Store returns a signature of
            // each purchase's JSON made with the developer's key.
            signatures.add("unsigned-stand-in");
        }
        Bundle answer = answer(0);
        answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
        answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
        return answer;
    }

    private static Bundle answer(int code) {
        Bundle answer = new Bundle();
        answer.putInt("RESPONSE_CODE", code);
        answer.putString("DEBUG_MESSAGE", code == 0 ? "" : "Play Store stand-in answered " + code);
        return answer;
    }
}
