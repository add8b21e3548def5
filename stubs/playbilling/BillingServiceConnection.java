// Stands in for the Play Billing library's connection to the Play Store's billing service: it
// takes the bound service, reads which API versions (and so which features) it supports, marks the
// client connected and tells the setup listener.
package playbilling;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.IInterface;

import com.google.android.gms.internal.play_billing.BillingLogger;

import billing.BillingClient;
import billing.BillingResponseCodes;
import billing.BillingResult;

public final class BillingServiceConnection implements ServiceConnection {

    private final BillingClient client;
    private final BillingClientStateListener listener;

    public BillingServiceConnection(BillingClient client, BillingClientStateListener listener) {
        this.client = client;
        this.listener = listener;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        BillingLogger.info("BillingClient", "Billing service connected.");
        IInterface local = binder.queryLocalInterface(BillingService.DESCRIPTOR);
        BillingService service = local instanceof BillingService s ? s : null;
        int version = 21;
        while (service != null && version >= 3 && service.isBillingSupported(version, "inapp") != 0) {
            version--;
        }
        BillingResult result;
        if (service == null || version < 3) {
            client.connectionState = 0;
            result = BillingResponseCodes.BILLING_UNAVAILABLE;
        } else {
            client.subscriptionsSupported = service.isBillingSupported(version, "subs") == 0;
            client.extraParamsSupported = version >= 6;
            client.multiItemSupported = version >= 8;
            client.pendingPurchasesSupported = client.acknowledgeSupported = version >= 9;
            client.packageNameSupported = version >= 15;
            client.productDetailsSupported = client.offerIdsSupported = version >= 17;
            client.pendingSubscriptionsSupported = version >= 21;
            client.service = service;
            client.connectionState = 2;
            result = BillingResponseCodes.OK;
        }
        client.callbackHandler.post(() -> listener.onBillingSetupFinished(result));
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        BillingLogger.warn("BillingClient", "Billing service disconnected.");
        client.service = null;
        client.connectionState = 0;
    }
}
