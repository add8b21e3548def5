// Stands in for the Play Billing library's task that runs one call against the Play Store's
// billing service and answers the listener on the client's callback thread:
// 0 = purchase history, 3 = query purchases (arg = product type), 5 = acknowledge (arg = params,
// token in b).
package playbilling;

import android.os.Bundle;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.google.android.gms.internal.play_billing.BillingLogger;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONException;

import billing.BillingClient;
import billing.BillingResponseCodes;
import billing.BillingResult;

public final class ServiceCall implements Callable<Void> {

    private final BillingClient client;
    private final Object arg, listener;
    private final int call;

    public ServiceCall(BillingClient client, Object arg, Object listener, int call) {
        this.client = client;
        this.arg = arg;
        this.listener = listener;
        this.call = call;
    }

    @Override
    public Void call() {
        BillingResult result;
        List list = null;
        try {
            BillingService service = client.service;
            if (call == 5) {
                result = BillingResponseCodes.fromResponse(service.acknowledge(((CallParams) arg).purchaseToken), "");
            } else {
                Bundle answer = call == 0 ? service.getPurchaseHistory((String) arg) : service.getPurchases((String) arg);
                result = BillingResponseCodes.fromResponse(BillingLogger.getResponseCode(answer, "BillingClient"), BillingLogger.getDebugMessage(answer, "BillingClient"));
                if (result.responseCode == 0) {
                    list = purchases(answer, call == 0);
                }
            }
        } catch (Exception e) {
            BillingLogger.warn("BillingClient", "Billing service call failed.", e);
            result = BillingResponseCodes.DISCONNECTED;
            list = null;
        }
        BillingResult r = result;
        List l = list;
        client.callbackHandler.post(() -> answer(listener, r, l));
        return null;
    }

    /** Answers whichever listener this is (purchases get an empty list instead of null). */
    static void answer(Object listener, BillingResult result, List list) {
        if (listener instanceof PurchaseHistoryResponseListener history) {
            history.onPurchaseHistoryResponse(result, list);
        } else if (listener instanceof PurchasesResponseListener purchases) {
            purchases.onQueryPurchasesResponse(result, list == null ? List.of() : list);
        } else {
            ((AcknowledgeResponseListener) listener).onAcknowledgePurchaseResponse(result);
        }
    }

    /** The purchases (or history records) in a service answer; null when it has none. */
    public static List purchases(Bundle answer, boolean history) throws JSONException {
        ArrayList<String> data = answer == null ? null : answer.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
        if (data == null) {
            return null;
        }
        ArrayList<String> signatures = answer.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
        List list = new ArrayList();
        for (int i = 0; i < data.size(); i++) {
            String signature = signatures != null && i < signatures.size() ? signatures.get(i) : "";
            list.add(history ? new PurchaseHistoryRecord(data.get(i), signature) : new Purchase(data.get(i), signature));
        }
        return list;
    }
}
