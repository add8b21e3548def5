package app.billing

import android.content.Intent
import android.os.Handler
import android.util.Log
import com.google.android.play.core.common.PlayCoreDialogWrapperActivity
import com.brarenor.elementary.MainActivity

public class ReviewFlowListener(val activity: MainActivity, val listenerType: Int) : t2.b_2 {

    /**
     * listenerType 0 handles the review-info request; any other value only logs that the launched
     * flow finished.
     */
    override fun a(task: t2.g_2) {
        when (listenerType) {
            0 -> {
                Log.i(activity.tag, "Task successful: ${task.c()}")
                if (task.c()) {
                    val reviewInfo = task.b() as u2.b_2
                    Log.i(activity.tag, reviewInfo.toString())
                    val manager = activity.manager
                    val reviewInfoo = reviewInfo as u2.c_2
                    val taskk: t2.g_2
                    if (reviewInfoo.b) {
                        // Nothing to launch: hand back an already completed task
                        taskk = t2.g_2()
                        // Completion state is changed under taskk.a, and listeners are notified
                        // only after the lock is released.
                        synchronized(taskk.a) {
                            taskk.d()
                            taskk.c = true
                            taskk.d = null
                        }
                        taskk.b.a(taskk)
                    } else {
                        // Start the review flow
                        val intent = Intent(activity, PlayCoreDialogWrapperActivity::class.java)
                        intent.putExtra("confirmation_intent", reviewInfoo.a)
                        intent.putExtra("window_flags", activity.window.decorView.windowSystemUiVisibility)
                        val completionSource = t2.c_2()
                        // The receiver posts through the manager's handler and completes
                        // completionSource, so taskk follows that source's task.
                        intent.putExtra("result_receiver", u2.d_2(manager.e as Handler, completionSource))
                        activity.startActivity(intent)
                        taskk = completionSource.a
                    }
                    // Type 1 sends the chained listener to the logging branch, so it never starts
                    // another review request.
                    taskk.a(ReviewFlowListener(activity, 1))
                } else {
                    // There was some problem; the error code is read but not handled
                    val exception = synchronized(task.a) { task.e }
                    val reviewErrorCode = (exception as u2.a_2).c.a
                }
            }
            else -> {
                Log.i(activity.tag, "Finished")
            }
        }
    }
}
