/*
 * Callback that receives the finished Task; ListenerQueue.drain calls it and ContinuationRelay
 * implements it.
 */
package app.task.continuation;

interface CompleteListener<TResult> {
    void onComplete(Task<TResult> task);
}
