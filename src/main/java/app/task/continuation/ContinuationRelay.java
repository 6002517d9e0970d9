/*
 * Chains a continuation onto a task and settles a TaskCompletionSource with the outcome. When the
 * source task completes, onComplete hands a ContinuationRunnable to the stored executor. That
 * runnable runs the continuation and registers this same object as cancel, failure and success
 * listener on the Task the continuation returned. Whichever of those three callbacks fires copies
 * the outcome into taskSource.
 */
package app.task.continuation;

import java.util.concurrent.Executor;

final class ContinuationRelay<TResult, TContinuationResult> implements OnCanceledListener, OnFailureListener, OnSuccessListener<TContinuationResult>, CompleteListener<TResult> {
    final Continuation<TResult, TContinuationResult> continuation;
    private final TaskCompletionSource<TContinuationResult> taskSource;
    private final Executor executor;

    public ContinuationRelay(Executor executor, Continuation<TResult, TContinuationResult> continuation, TaskCompletionSource<TContinuationResult> taskSource) {
        this.executor = executor;
        this.continuation = continuation;
        this.taskSource = taskSource;
    }

    @Override
    public final void onComplete(Task<TResult> listener) {
        // The continuation runs on the supplied executor, not the completing thread; with
        // DirectExecutor it runs inline before onComplete returns.
        executor.execute(new ContinuationRunnable(this, listener));
    }

    @Override
    public final void onCanceled() {
        taskSource.trySetCanceled();
    }

    @Override
    public final void onFailure(Exception exception) {
        taskSource.trySetException(exception);
    }

    @Override
    public final void onSuccess(TContinuationResult result) {
        taskSource.trySetResult(result);
    }
}
