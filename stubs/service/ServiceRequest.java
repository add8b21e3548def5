// Stand-in for the Play Core library's service calls, as Runnables posted on the connector's
// handler: kind 0 (owner = ServiceConnector, arg = the call to run) connects, then runs the call;
// kind 2 (owner = ReviewClient) asks the review service for review info and completes the task.
package service;

import android.app.PendingIntent;
import android.os.Bundle;
import android.os.IInterface;

import review.ReviewBinder;
import review.ReviewClient;
import review.ReviewInfo;
import review.StoreUnavailableError;
import tasks.TaskCompletion;

public class ServiceRequest implements Runnable {

    final Object owner;
    final TaskCompletion completion;
    final Object arg;
    final int kind;

    public ServiceRequest(Object owner, TaskCompletion completion, Object arg, int kind) {
        this.owner = owner;
        this.completion = completion;
        this.arg = arg;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (kind == 0) {
            ((ServiceConnector) owner).connect((ServiceRequest) arg);
            return;
        }
        ReviewClient client = (ReviewClient) owner;
        IInterface local = client.service.binder.queryLocalInterface(ReviewBinder.DESCRIPTOR);
        if (!(local instanceof ReviewBinder store)) {
            completion.setError(new StoreUnavailableError(-100));
            return;
        }
        try {
            Bundle answer = store.requestReviewInfo(client.packageName);
            PendingIntent intent = (PendingIntent) answer.getParcelable(ReviewBinder.CONFIRMATION_INTENT);
            boolean noOp = answer.getBoolean(ReviewBinder.NO_OP);
            if (intent == null && !noOp) {
                throw new IllegalStateException("no confirmation intent");
            }
            completion.setResult(new ReviewInfo(intent, noOp));
        } catch (RuntimeException e) {
            client.logger.info("error requesting in-app review for %s: %s", client.packageName, e);
            completion.setError(new StoreUnavailableError(-100));
        }
    }
}
