// Stands in for the Play Billing library's QueryProductDetailsParams.Builder.
package query;

import java.util.List;

public final class QueryParamsBuilder {

    public List productList;

    public QueryParamsBuilder(androidx.activity.f_2 marker) {
    }

    public void setProductList(List productList) {
        this.productList = productList;
    }
}
