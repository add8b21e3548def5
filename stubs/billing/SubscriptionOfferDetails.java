// Stands in for the Play Billing library's ProductDetails.SubscriptionOfferDetails (and its
// PricingPhases).
package billing;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class SubscriptionOfferDetails {

    public final String offerToken;
    public final PricingPhases pricingPhases;

    SubscriptionOfferDetails(JSONObject json) {
        offerToken = json.optString("offerIdToken");
        pricingPhases = new PricingPhases(json.optJSONArray("pricingPhases"));
    }

    public static final class PricingPhases {

        public final List phaseList = new ArrayList();

        PricingPhases(JSONArray phases) {
            for (int i = 0; phases != null && i < phases.length(); i++) {
                phaseList.add(new PricingPhase(phases.optJSONObject(i)));
            }
        }
    }
}
