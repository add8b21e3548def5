// Stands in for the Play Billing library's AcknowledgeResponseListener: the listener of an acknowledge call.
package playbilling;

import billing.BillingResult;

public interface AcknowledgeResponseListener {

    void onAcknowledgePurchaseResponse(BillingResult result);
}
