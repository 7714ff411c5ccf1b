/*
 * Runs a continuation on a finished task and relays the outcome to a listener. An exception, a
 * cancellation or a null result from the continuation is reported to the listener at once.
 * Otherwise the listener is attached to the task that the continuation returned, on the default
 * callback executor, for success, failure and cancellation.
 */
package app.tasks;

import java.util.concurrent.CancellationException;
import java.util.concurrent.Executor;

final class ContinuationTaskRunnable implements Runnable {
    private final TaskContinuationListener completionSource;
    private final TaskHandle task;

    ContinuationTaskRunnable(
            TaskContinuationListener completionSource, TaskHandle task) {
        this.completionSource = completionSource;
        this.task = task;
    }

    @Override
    public final void run() {
        TaskHandle then;
        try {
            then = completionSource.continuation.then(task.getResult());
        } catch (TaskFailureException e) {
            // Reports the cause when it is an Exception, so the listener sees the underlying
            // error; if the cause is not an Exception, the wrapper itself is reported.
            if (e.getCause() instanceof Exception) {
                completionSource.onFailure(((Exception) e.getCause()));
            } else {
                completionSource.onFailure(e);
            }
            return;
        } catch (CancellationException e) {
            completionSource.onCanceled();
            return;
        } catch (Exception e) {
            completionSource.onFailure(e);
            return;
        }

        if (then == null) {
            completionSource.onFailure(new NullPointerException("Continuation returned null"));
            return;
        }

        final Executor executor = CallbackExecutors.defaultExecutor;
        then.addOnSuccessListener(executor, completionSource);
        then.addOnFailureListener(executor, completionSource);
        then.addOnCanceledListener(executor, completionSource);
    }
}
