// Stand-in for the Play Core task library's completion listener: told once its task completes.
package tasks;

public interface TaskListener {

    void onComplete(ResultTask task);
}
