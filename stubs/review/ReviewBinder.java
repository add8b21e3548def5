// Stand-in for the binder protocol of the Play Store's in-app review service: the interface its
// binder answers to (a local interface, so the client and the stand-in share one process).
package review;

import android.os.Bundle;
import android.os.IInterface;

public interface ReviewBinder extends IInterface {

    String DESCRIPTOR = "review.ReviewBinder";
    /** Keys of the answer: the PendingIntent of the review dialog, and whether to show nothing. */
    String CONFIRMATION_INTENT = "confirmation_intent";
    String NO_OP = "no_op";

    /** The review info for the app packageName, as a Bundle with the keys above. */
    Bundle requestReviewInfo(String packageName);
}
