/*
 * Handles the two stages of an in-app review request. With listenerType 0 it receives the
 * review-info request. On success it either builds an already completed task for a no-op info or
 * launches the dialog wrapper activity with a result receiver, then attaches a type 1 listener to
 * that task. Any other listenerType only logs that the flow finished.
 */
package app.billing

import android.content.Intent
import android.os.Handler
import android.util.Log
import com.google.android.play.core.common.PlayCoreDialogWrapperActivity
import com.brarenor.elementary.MainActivity
import review.ReviewInfo
import review.ReviewResultReceiver
import review.StoreUnavailableError
import tasks.ResultTask
import tasks.TaskCompletion
import tasks.TaskListener

public class ReviewFlowListener(val activity: MainActivity, val listenerType: Int) : TaskListener {

    override fun onComplete(task: ResultTask) {
        when (listenerType) {
            0 -> {
                Log.i(activity.tag, "Task successful: ${task.isSuccessful()}")
                if (task.isSuccessful()) {
                    val reviewInfo = task.getResult() as ReviewInfo
                    Log.i(activity.tag, reviewInfo.toString())
                    val manager = activity.manager
                    val taskk: ResultTask
                    if (reviewInfo.isNoOp) {
                        // Nothing to launch: hand back an already completed task
                        taskk = ResultTask()
                        // Completion is set under the task's lock, and listeners are dispatched
                        // only after the lock is released.
                        synchronized(taskk.lock) {
                            taskk.ensureNotComplete()
                            taskk.complete = true
                            taskk.resultValue = null
                        }
                        taskk.listeners.dispatch(taskk)
                    } else {
                        // Start the review flow
                        val intent = Intent(activity, PlayCoreDialogWrapperActivity::class.java)
                        intent.putExtra("confirmation_intent", reviewInfo.pendingIntent)
                        intent.putExtra("window_flags", activity.window.decorView.windowSystemUiVisibility)
                        val completionSource = TaskCompletion()
                        // The manager's extra value is cast to Handler for the receiver; any other
                        // type there throws ClassCastException.
                        intent.putExtra("result_receiver", ReviewResultReceiver(manager.extra as Handler, completionSource))
                        activity.startActivity(intent)
                        taskk = completionSource.task
                    }
                    // Both branches end here, so the type 1 listener logs once the no-op task or
                    // the launched flow's task completes.
                    taskk.addListener(ReviewFlowListener(activity, 1))
                } else {
                    // There was some problem; the error code is read but not handled
                    val exception = synchronized(task.lock) { task.error }
                    val reviewErrorCode = (exception as StoreUnavailableError).errorCode
                }
            }
            else -> {
                Log.i(activity.tag, "Finished")
            }
        }
    }
}
