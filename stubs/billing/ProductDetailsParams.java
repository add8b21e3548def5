// Stands in for the Play Billing library's BillingFlowParams.ProductDetailsParams.
package billing;

import support.ValueHolder;

public final class ProductDetailsParams {

    public final ProductDetails productDetails;
    public final String offerToken;

    public ProductDetailsParams(ValueHolder builder) {
        productDetails = (ProductDetails) builder.value;
        offerToken = (String) builder.extra;
    }
}
