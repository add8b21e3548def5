// Stands in for the Play Billing library's task asking the Play Store for a buy intent with
// extra parameters.
package billing;

import android.os.Bundle;

import java.util.concurrent.Callable;

public class LaunchTask implements Callable<Bundle> {

    private final BillingClient client;
    private final int apiVersion;
    private final String sku, type;
    private final Bundle extras;

    public LaunchTask(BillingClient client, int apiVersion, String sku, String type, BillingFlowParams params,
            Bundle extras) {
        this.client = client;
        this.apiVersion = apiVersion;
        this.sku = sku;
        this.type = type;
        this.extras = extras;
    }

    @Override
    public Bundle call() {
        return client.service.getBuyIntent(apiVersion, client.context.getPackageName(), sku, type, extras);
    }
}
