// Stand-in for a small holder of the Play libraries, under the name the app's code uses: the
// builder of product details parameters (value = the product details, extra = the offer token)
// and the review manager (value = the ReviewClient, extra = a main-looper Handler); as a task
// listener, kind 24 (value = ServiceConnector, extra = TaskCompletion) ends a review call.
package support;

import service.ServiceConnector;
import tasks.ResultTask;
import tasks.TaskListener;

public class ValueHolder implements TaskListener {

    public Object value;
    public Object extra;
    public final int kind;

    public ValueHolder(androidx.activity.f_2 marker) {
        this.kind = 0;
    }

    public ValueHolder(Object value, int kind, Object extra) {
        this.value = value;
        this.kind = kind;
        this.extra = extra;
    }

    /** Kind 24: the call is answered; the connector unbinds when no other call is pending. */
    @Override
    public void onComplete(ResultTask task) {
        if (kind != 24) {
            return;
        }
        ServiceConnector connector = (ServiceConnector) value;
        synchronized (connector.lock) {
            connector.pendingCompletions.remove(extra);
            if (connector.bindCount.decrementAndGet() > 0) {
                connector.logger.info("Leaving the connection open for other ongoing calls.");
                return;
            }
        }
        connector.unbindWhenIdle();
    }
}
