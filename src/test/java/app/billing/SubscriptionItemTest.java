/*
 * Checks the JSON that SubscriptionItem.toString builds: id, title and price are copied, and
 * start_date is always present. inCollection and end_date appear only for a purchased item, with
 * end_date set to the first whole 300 s period end that is not in the past.
 */
package app.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SubscriptionItemTest {

    @Test
    public void purchasedSubscriptionProjectsItsEndDateByWholePeriods() throws Exception {
        SubscriptionItem item = new SubscriptionItem("sub_monthly");
        item.title = "Monthly";
        item.price = "$1.99";
        item.collectionStatus = "PURCHASED";
        // 700 s lies between the period ends at 600 s and 900 s, so the test still expects start +
        // 900 s if it runs for less than 200 s.
        long start = System.currentTimeMillis() - 700_000L;
        item.startDate = start;

        JSONObject json = new JSONObject(item.toString());

        assertEquals("sub_monthly", json.getString("storeId"));
        assertEquals("Monthly", json.getString("title"));
        assertEquals("$1.99", json.getString("price"));
        assertEquals(start, json.getLong("start_date"));
        assertEquals("PURCHASED", json.getString("inCollection"));
        // 700 s after the start, the first whole 300 s period end not in the past is start + 900 s.
        assertEquals(start + 900_000L, json.getLong("end_date"));
    }

    @Test
    public void unpurchasedInappItemHasNoCollectionFields() throws Exception {
        SubscriptionItem item = new SubscriptionItem("coins");
        // Quotes, a backslash and a slash in the title check that escaping survives a round trip
        // through JSON parsing.
        item.title = "Coins \"Gold\" \\ 1/2";
        item.price = "$0.99";

        JSONObject json = new JSONObject(item.toString());

        assertEquals("coins", json.getString("storeId"));
        assertEquals("Coins \"Gold\" \\ 1/2", json.getString("title"));
        // With collectionStatus and startDate left unset, start_date is 0 and neither collection
        // field is written.
        assertEquals(0L, json.getLong("start_date"));
        assertTrue(!json.has("inCollection") && !json.has("end_date"));
    }
}
