// Stand-in for the Play in-app review library's error: a review request that the Play Store could
// not serve, with the library's error code (-1 Play Store not found, -100 internal error).
package review;

public class StoreUnavailableError extends Exception {

    public final int errorCode;

    public StoreUnavailableError() {
        this(-1);
    }

    public StoreUnavailableError(int errorCode) {
        super("Review Error(" + errorCode + ")");
        this.errorCode = errorCode;
    }
}
