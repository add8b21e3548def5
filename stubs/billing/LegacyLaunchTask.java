// Stands in for the Play Billing library's task asking the Play Store for a plain buy intent
// (no extra parameters).
package billing;

public final class LegacyLaunchTask extends LaunchTask {

    public LegacyLaunchTask(BillingClient client, String sku, String type, int apiVersion) {
        super(client, apiVersion, sku, type, null, null);
    }
}
