// Stand-in for the Play Core task library's completion source: the side that completes a task.
package tasks;

public class TaskCompletion {

    public final ResultTask task = new ResultTask();

    public void setResult(Object result) {
        finish(result, null);
    }

    public void setError(Exception error) {
        finish(null, error);
    }

    /** Completes the task unless it already is, then tells its listeners. */
    private void finish(Object result, Exception error) {
        synchronized (task.lock) {
            if (task.complete) {
                return;
            }
            task.complete = true;
            task.resultValue = result;
            task.error = error;
        }
        task.listeners.dispatch(task);
    }
}
