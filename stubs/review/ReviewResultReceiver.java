// Stand-in for the Play in-app review library's result receiver: completes the review flow's task
// when the review dialog (PlayCoreDialogWrapperActivity) answers, whatever the answer.
package review;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

import tasks.TaskCompletion;

public class ReviewResultReceiver extends ResultReceiver {

    private final TaskCompletion completion;

    public ReviewResultReceiver(Handler handler, TaskCompletion completion) {
        super(handler);
        this.completion = completion;
    }

    @Override
    protected void onReceiveResult(int resultCode, Bundle resultData) {
        completion.setResult(null);
    }
}
