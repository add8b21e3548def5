// Stands in for the Play Billing library's ProductDetails.OneTimePurchaseOfferDetails.
package billing;

import org.json.JSONObject;

public final class OneTimePurchaseOfferDetails {

    public final String offerToken;
    public final String formattedPrice;

    OneTimePurchaseOfferDetails(JSONObject json) {
        offerToken = json.optString("offerIdToken");
        formattedPrice = json.optString("formattedPrice");
    }
}
