// Stands in for the Play Billing library's BillingClient implementation: the connection state,
// what the bound Play Store service supports, the executor that runs calls against it and the
// callback thread on which answers reach listeners.
package billing;

import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.internal.play_billing.BillingLogEvent;
import com.google.android.gms.internal.play_billing.BillingLogger;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionException;

import playbilling.BillingService;
import playbilling.BillingServiceConnection;
import playbilling.PurchasesUpdatedListener;

public class BillingClient {

    public Context context;
    /** 0 idle, 1 connecting, 2 connected, 3 closed. */
    public volatile int connectionState;
    public BillingServiceConnection serviceConnection;
    public volatile BillingService service;
    public String libraryVersion = "7.1.1";
    public ListenerHolder listenerHolder;
    public boolean subscriptionsSupported, extraParamsSupported, multiItemSupported, productDetailsSupported,
            pendingPurchasesSupported, pendingSubscriptionsSupported, alternativeBillingEnabled, offerIdsSupported,
            packageNameSupported, acknowledgeSupported;
    public PendingPurchaseFlags pendingPurchaseFlags = new PendingPurchaseFlags();
    public final Handler callbackHandler;
    private final ExecutorService executor = Executors.newCachedThreadPool(r -> {
        Thread thread = new Thread(r, "PlayBillingLibrary");
        thread.setDaemon(true);
        return thread;
    });

    public BillingClient(Context context, PurchasesUpdatedListener listener) {
        this.context = context;
        HandlerThread callbacks = new HandlerThread("BillingCallbacks");
        callbacks.setDaemon(true);
        callbacks.start();
        callbackHandler = new Handler(callbacks.getLooper());
        listenerHolder = new ListenerHolder(listener);
        IntentFilter filter = new IntentFilter(ListenerHolder.ACTION);
        if (Build.VERSION.SDK_INT >= 33) {
            receiverContext().registerReceiver(listenerHolder, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            receiverContext().registerReceiver(listenerHolder, filter);
        }
    }

    /** Where the purchases-updated receiver is registered: it outlives the context's screen. */
    private Context receiverContext() {
        return context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /**
     * Closes the client: its listener hears no more purchase updates, and the service is unbound.
     * Calls under way still answer their listeners.
     */
    public void endConnection() {
        receiverContext().unregisterReceiver(listenerHolder);
        if (connectionState == 1 || connectionState == 2) {
            context.unbindService(serviceConnection);
        }
        service = null;
        connectionState = 3;
    }

    public boolean isReady() {
        return connectionState == 2 && service != null;
    }

    public void logSuccess(BillingLogEvent event) {
        logEvent(event);
    }

    public void logFailure(BillingLogEvent event) {
        logEvent(event);
    }

    public void logEvent(BillingLogEvent event) {
        Log.v("BillingLogger", event.toString());
    }

    /**
     * Tells the purchases-updated listener the result of a flow that failed before it started, on
     * the main thread, where the checkout's own outcome (ProxyBillingActivity's broadcast) arrives too.
     */
    public void deliverResult(BillingResult result) {
        new Handler(Looper.getMainLooper()).post(() -> listenerHolder.listener.onPurchasesUpdated(result, null));
    }

    /**
     * Runs the call on the executor; when it has not finished after timeoutMs it is cancelled
     * and onTimeout is posted to the handler. Null when the call can't be scheduled.
     */
    public Future submit(Callable call, long timeoutMs, Runnable onTimeout, Handler handler) {
        Future future;
        try {
            future = executor.submit(call);
        } catch (RejectedExecutionException e) {
            BillingLogger.warn("BillingClient", "Can't schedule the call.", e);
            return null;
        }
        handler.postDelayed(() -> {
            if (!future.isDone()) {
                future.cancel(true);
                BillingLogger.warn("BillingClient", "Call timed out, cancelled.");
                if (onTimeout != null) {
                    onTimeout.run();
                }
            }
        }, timeoutMs);
        return future;
    }

    public BillingResult unscheduledResult() {
        return connectionState == 0 || connectionState == 3
                ? BillingResponseCodes.DISCONNECTED : BillingResponseCodes.fromResponse(6, "Call not scheduled.");
    }
}
