// Stand-in for the Play Core library's service connector: binds a Play Store service on demand,
// runs the requests that wait for it once connected, and unbinds when no call is left.
// Its handler is the main looper's: the service answers and the task listeners run there.
package service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import review.PlayCoreLogger;
import review.StoreUnavailableError;
import tasks.TaskCompletion;

public class ServiceConnector implements ServiceConnection {

    public final Object lock = new Object();
    /** The calls not yet answered (guarded by lock). */
    public final Set<TaskCompletion> pendingCompletions = new HashSet<>();
    /** How many calls are counted against the binding. */
    public final AtomicInteger bindCount = new AtomicInteger();
    public final PlayCoreLogger logger;

    private final Context context;
    private final Intent intent;
    private final Handler handler = new Handler(Looper.getMainLooper());
    // Touched on the handler only:
    private final List<ServiceRequest> waiting = new ArrayList<>();
    private boolean bound;
    IBinder binder;

    public ServiceConnector(Context context, Intent intent, PlayCoreLogger logger) {
        this.context = context;
        this.intent = intent;
        this.logger = logger;
    }

    public Handler getHandler() {
        return handler;
    }

    /** On the handler: runs the request now when connected, else binds and runs it once connected. */
    void connect(ServiceRequest request) {
        if (binder != null) {
            request.run();
            return;
        }
        waiting.add(request);
        if (!bound) {
            logger.info("Initiate binding to the service.");
            bound = context.bindService(intent, this, Context.BIND_AUTO_CREATE);
            if (!bound) {
                logger.info("Failed to bind to the service.");
                runWaiting();
            }
        }
    }

    /** Runs the waiting requests, or fails them when there is no service. */
    private void runWaiting() {
        for (ServiceRequest request : waiting) {
            if (binder != null) {
                request.run();
            } else {
                request.completion.setError(new StoreUnavailableError());
            }
        }
        waiting.clear();
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        handler.post(() -> {
            logger.info("ServiceConnectionImpl.onServiceConnected(%s)", name);
            binder = service;
            runWaiting();
        });
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        handler.post(() -> {
            logger.info("ServiceConnectionImpl.onServiceDisconnected(%s)", name);
            binder = null;
        });
    }

    /** Unbinds, on the handler, if by then no call is pending. */
    public void unbindWhenIdle() {
        handler.post(() -> {
            synchronized (lock) {
                if (!pendingCompletions.isEmpty() || !bound) {
                    return;
                }
            }
            logger.info("Unbind from service.");
            context.unbindService(this);
            bound = false;
            binder = null;
        });
    }
}
