// Stands in for the Play Billing library's QueryProductDetailsParams.Product.Builder.
package playbilling;

public final class ProductParamsBuilder {

    public String productId;
    public String productType;

    public ProductParamsBuilder(int unused) {
    }
}
