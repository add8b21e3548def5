// Stands in for the Play Billing library's BillingClientStateListener: the listener of the connection's setup.
package playbilling;

import billing.BillingResult;

public interface BillingClientStateListener {

    void onBillingSetupFinished(BillingResult result);
}
