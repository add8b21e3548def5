// Stands in for the Play Billing library's BillingFlowParams (what to buy and how).
package billing;

import java.util.ArrayList;
import java.util.List;

import compat.SubscriptionUpdateParams;

public final class BillingFlowParams {

    public boolean hasPackageName;
    public String accountId;
    public String profileId;
    public SubscriptionUpdateParams updateParams;
    public ArrayList skuDetailsList;
    public boolean offerPersonalized;
    public List productDetailsParamsList;
}
