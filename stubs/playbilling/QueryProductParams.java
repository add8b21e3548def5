// Stands in for the Play Billing library's QueryProductDetailsParams: the products to look up.
package playbilling;

import java.util.List;

import query.QueryParamsBuilder;

public final class QueryProductParams {

    public final List<ProductParams> productList;

    public QueryProductParams(QueryParamsBuilder builder) {
        productList = List.copyOf(builder.productList);
    }
}
