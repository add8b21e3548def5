// Stands in for the Play Billing library's BillingFlowParams (what to buy and how).
package billing;

import com.google.android.gms.internal.play_billing.f_2;

import java.util.ArrayList;

import compat.SubscriptionUpdateParams;

public final class BillingFlowParams {

    public boolean hasPackageName;
    public String accountId;
    public String profileId;
    public SubscriptionUpdateParams updateParams;
    public ArrayList skuDetailsList;
    public boolean offerPersonalized;
    public f_2 productDetailsParamsList;
}
