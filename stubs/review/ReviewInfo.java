// Stand-in for the Play in-app review library's review info: the Play Store's pending intent that
// shows the review dialog, and whether there is nothing to show.
package review;

import android.app.PendingIntent;

public class ReviewInfo {

    public final PendingIntent pendingIntent;
    public final boolean isNoOp;

    public ReviewInfo(PendingIntent pendingIntent, boolean isNoOp) {
        this.pendingIntent = pendingIntent;
        this.isNoOp = isNoOp;
    }

    @Override
    public String toString() {
        return "ReviewInfo{pendingIntent=" + pendingIntent + ", isNoOp=" + isNoOp + "}";
    }
}
