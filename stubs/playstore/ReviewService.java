// Stand-in for the Play Store app's in-app review service (com.android.vending, bound with
// com.google.android.finsky.BIND_IN_APP_REVIEW_SERVICE): a Binder that the start and the tests
// register with Robolectric. It answers a review-info request with a pending intent that opens the
// app's store page, standing in for the review dialog.
package playstore;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;

import review.ReviewBinder;

public class ReviewService extends Binder implements ReviewBinder {

    /** Set by a test to answer that there is nothing to show. */
    public boolean noOp;
    private final Context context;

    public ReviewService(Context context) {
        this.context = context;
        attachInterface(this, DESCRIPTOR);
    }

    @Override
    public Bundle requestReviewInfo(String packageName) {
        Intent page = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName))
                .setPackage(review.ReviewClient.STORE_PACKAGE);
        Bundle answer = new Bundle();
        answer.putParcelable(CONFIRMATION_INTENT,
                PendingIntent.getActivity(context, 0, page, PendingIntent.FLAG_IMMUTABLE));
        answer.putBoolean(NO_OP, noOp);
        return answer;
    }

    @Override
    public IBinder asBinder() {
        return this;
    }
}
