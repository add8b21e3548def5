// Stands in for the Play Billing library's receiver of ProxyBillingActivity's purchases-updated
// broadcast: it hands the checkout's outcome to the purchases-updated listener.
package billing;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.internal.play_billing.BillingLogger;

import java.util.List;

import playbilling.PurchasesUpdatedListener;
import playbilling.ServiceCall;

public final class ListenerHolder extends BroadcastReceiver {

    static final String ACTION = "com.android.vending.billing.LOCAL_BROADCAST_PURCHASES_UPDATED";

    public final PurchasesUpdatedListener listener;

    ListenerHolder(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (listener == null) {
            return;
        }
        Bundle extras = intent.getExtras();
        BillingResult result = BillingResponseCodes.fromResponse(BillingLogger.getResponseCode(extras, "BillingBroadcastManager"),
                BillingLogger.getDebugMessage(extras, "BillingBroadcastManager"));
        List purchases;
        try {
            purchases = ServiceCall.purchases(extras, false);
        } catch (Exception e) {
            BillingLogger.warn("BillingBroadcastManager", "Bad purchase data.", e);
            purchases = null;
        }
        listener.onPurchasesUpdated(result, purchases);
    }
}
