package app.billing;

import billing.BillingResult;
import kotlin.coroutines.Continuation;
import playbilling.AcknowledgeResponseListener;

/**
 * Callback for an acknowledge call: resumes the waiting AcknowledgePurchaseCoroutine with the result.
 */
public final class AcknowledgeResponseHandler implements AcknowledgeResponseListener {

    public final Continuation continuation;

    public AcknowledgeResponseHandler(Continuation continuation) {
        this.continuation = continuation;
    }

    @Override
    public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
        continuation.resumeWith(billingResult);
    }
}
