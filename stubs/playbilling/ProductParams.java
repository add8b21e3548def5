// Stands in for the Play Billing library's QueryProductDetailsParams.Product.
package playbilling;

public final class ProductParams {

    public final String productId;
    public final String productType;

    public ProductParams(ProductParamsBuilder builder) {
        productId = builder.productId;
        productType = builder.productType;
    }
}
