package app.billing;

import android.util.Log;

import java.util.List;

import core.ResultPair;
import coroutines.Resumable;
import coroutines.ResumableCall;
import internal.Checks;
import internal.Ref;
import playbilling.BillingResult;

/**
 * Callback for a purchases query. It stores the result and list in the shared refs, then resumes
 * the waiting caller with both as a pair.
 */
public final class PurchasesResponseHandler {
    public final Ref billingResultRef;
    public final Ref purchasesRef;
    public final BillingModule billingModule;
    public final Resumable callback;

    public PurchasesResponseHandler(
            Ref billingResultRef, 
            Ref purchasesRef,
            BillingModule billingModule, 
            ResumableCall callback
    ) {
        this.billingResultRef = billingResultRef;
        this.purchasesRef = purchasesRef;
        this.billingModule = billingModule;
        this.callback = callback;
    }

    public final void onQueryPurchasesResponse(BillingResult billingResult, List purchases) {
        Checks.checkNotNullParameter(billingResult, "billingResult");
        Checks.checkNotNullParameter(purchases, "purchases");

        billingResultRef.element = billingResult;
        purchasesRef.element = purchases;

        BillingResult br = (BillingResult) billingResultRef.element;

        if (br == null) {
            Checks.throwUninitializedPropertyAccessException("br");
            throw null;
        }

        // A non-zero code is only logged. The caller still gets the result and list and must check
        // the code itself.
        if (br.responseCode != 0) {
            billingModule.getClass();

            if (billingResultRef.element == null) {
                Checks.throwUninitializedPropertyAccessException("br");
                throw null;
            }

            StringBuilder sb = new StringBuilder("Problem getting purchases: ");
            sb.append(((BillingResult) billingResultRef.element).debugMessage);

            Log.e("BillingModule", sb.toString());
        }


        ResultPair pair = new ResultPair(
                billingResultRef.element, 
                purchasesRef.element
        );

        // Reached on every path, errors included, so the waiting caller is always resumed.
        callback.onResult(pair);
    }
}
