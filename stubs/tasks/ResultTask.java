// Stand-in for the Play Core task library's task: a result or an error that arrives once, and the
// listeners waiting for it.
package tasks;

import java.util.ArrayDeque;

public class ResultTask {

    public final Object lock = new Object();
    public final Listeners listeners = new Listeners();
    public boolean complete;
    public Object resultValue;
    public Exception error;

    /** The result; throws when the task is not complete or failed. */
    public Object getResult() {
        synchronized (lock) {
            if (!complete) {
                throw new IllegalStateException("Task is not yet complete");
            }
            if (error != null) {
                throw new RuntimeException(error);
            }
            return resultValue;
        }
    }

    public boolean isSuccessful() {
        synchronized (lock) {
            return complete && error == null;
        }
    }

    /** Call under lock before completing. */
    public void ensureNotComplete() {
        if (complete) {
            throw new IllegalStateException("Task is already complete");
        }
    }

    /** Runs the listener at once when the task is complete, else when it completes. */
    public ResultTask addListener(TaskListener listener) {
        listeners.add(listener);
        synchronized (lock) {
            if (!complete) {
                return this;
            }
        }
        listeners.dispatch(this);
        return this;
    }

    /** The listeners not yet told; each is told once. */
    public static final class Listeners {

        private final ArrayDeque<TaskListener> waiting = new ArrayDeque<>();

        synchronized void add(TaskListener listener) {
            waiting.add(listener);
        }

        private synchronized TaskListener next() {
            return waiting.poll();
        }

        /** Tells every waiting listener that the (completed) task is done. */
        public void dispatch(ResultTask task) {
            for (TaskListener listener = next(); listener != null; listener = next()) {
                listener.onComplete(task);
            }
        }
    }
}
