// Stands in for the Play Billing library's ProductDetailsResult (the answer of the suspend query).
package playbilling;

import billing.BillingResult;

import java.util.List;

public final class ProductDetailsResult {

    public final BillingResult billingResult;
    public final List productDetailsList;

    public ProductDetailsResult(BillingResult billingResult, List productDetailsList) {
        this.billingResult = billingResult;
        this.productDetailsList = productDetailsList;
    }
}
