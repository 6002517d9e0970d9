/*
 * Runs the continuation against a completed task and routes the outcome to its ContinuationRelay.
 * A failure while reading the result or running the continuation becomes a failure, a
 * CancellationException becomes a cancellation, and a null returned task becomes a
 * NullPointerException failure. Otherwise the relay listens on the returned task, whose eventual
 * result settles the relay's source.
 */
package app.task.continuation;

import java.util.concurrent.CancellationException;

final class ContinuationRunnable implements Runnable {
    private final Task task;
    private final ContinuationRelay relay;

    ContinuationRunnable(ContinuationRelay relay, Task task) {
        this.relay = relay;
        this.task = task;
    }

    @Override
    public final void run() {
        Task then;
        try {
            then = relay.continuation.then(task.getResult());
        } catch (TaskException e) {
            // Unwraps a TaskException so listeners see the cause when it is an Exception; a null
            // cause or an Error fails the instanceof test and the wrapper itself is reported.
            if (e.getCause() instanceof Exception) {
                relay.onFailure((Exception) e.getCause());
            } else {
                relay.onFailure(e);
            }
            return;
        } catch (CancellationException ignored) {
            relay.onCanceled();
            return;
        } catch (Exception e) {
            relay.onFailure(e);
            return;
        }

        if (then == null) {
            relay.onFailure(new NullPointerException("Continuation returned null"));
            return;
        }

        then.addOnCanceledListener(TaskExecutors.executor, relay);
        then.addOnFailureListener(TaskExecutors.executor, relay);
        then.addOnSuccessListener(TaskExecutors.executor, relay);
    }
}
