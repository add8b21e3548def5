package app.billing;

import android.util.Log;

import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import kotlin.jvm.internal.Intrinsics;
import org.json.JSONObject;

/**
 * Equality and hashCode use storeId only, so items that differ in title, price or dates count as
 * equal in sets and maps.
 */
public final class SubscriptionItem {
    public final String storeId;
    public String title;
    public String collectionStatus;
    public String price;
    public final long periodMillis;

    public Long startDate;
    public Long endDate;


    public SubscriptionItem(String storeId) {
        this.storeId = storeId;

        this.startDate = 0L;
        this.endDate = 0L;

        // Renewal period of 300000 ms, or five minutes, used to project endDate.
        this.periodMillis = 300000;
    }


    @Override
    public final boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof SubscriptionItem)) return false;

        SubscriptionItem o = (SubscriptionItem) other;
        if (!Intrinsics.areEqual(this.storeId, o.storeId)) return false;

        return true;
    }

    @Override
    public final int hashCode() {
        return this.storeId.hashCode();
    }

    @Override
    public final String toString() {
        String json = "{\"storeId\":\"" + this.storeId + "\"";

        if (this.title != null)
            json = json + ",\"title\":" + JSONObject.quote(this.title);

        if (this.price != null)
            json = json + ",\"price\":" + JSONObject.quote(this.price);

        // startDate defaults to 0, so start_date is written unless it is set to null.
        if (this.startDate != null)
            json = json + ",\"start_date\":" + this.startDate;

        if (this.collectionStatus != null) {
            Log.d("JSCommunication", "inCollection: " + this.collectionStatus);
            json = json + ",\"inCollection\":\"" + this.collectionStatus + "\"";

            Format sdf = new SimpleDateFormat("dd/M/yyyy hh:mm:ss");
            boolean purchased = Intrinsics.areEqual(this.collectionStatus, "PURCHASED");

            // endDate is projected only for purchased items whose storeId starts with "sub_".
            if (purchased && this.storeId.startsWith("sub_")) {
                Log.d("JSCommunication", "Entering the loop...");

                if (this.startDate != null) {
                    Log.d("JSCommunication", "Start date not null");

                    // Advance by whole periods until the end date is no longer in the past
                    Long endDate = this.startDate;
                    // This mutates endDate on every call. For example, start 0 and now 700000 step
                    // through 0, 300000 and 600000, then stop at 900000.
                    do {
                        this.endDate = endDate;
                        endDate = this.endDate + this.periodMillis;
                    } while (this.endDate < Calendar.getInstance().getTimeInMillis());

                    Log.d("JSCommunication", "end date: " +
                            sdf.format(this.endDate) + " (" + this.endDate + ")");
                }
            }

            // Without projection this is the stored endDate, which is 0 by default.
            json = json + ",\"end_date\":" + this.endDate;
        }

        json = json + "}";

        return json;
    }
}
