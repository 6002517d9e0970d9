/*
 * Holds CompleteListener callbacks and delivers each one once to a task through drain. addListener
 * appends under the lock and creates the deque on first use. drain sets a running flag so that
 * only one thread empties the queue at a time, polls one listener at a time under the lock and
 * calls it outside the lock.
 */
package app.task.continuation;

import java.util.ArrayDeque;
import java.util.Queue;

import javax.annotation.concurrent.GuardedBy;

final class ListenerQueue<TResult> {
    private final Object lock = new Object();

    @GuardedBy("mLock")
    private Queue<CompleteListener<TResult>> listeners;

    @GuardedBy("mLock")
    private boolean running;

    public final void drain(Task<TResult> task) {
        CompleteListener<TResult> runnableListener;
        synchronized (lock) {
            // Returns at once when nothing was ever added or another drain is looping. Listeners
            // the second caller would have run are delivered by the loop already running, because
            // that loop polls until the queue is empty.
            if (listeners == null || running) {
                return;
            }
            running = true;
        }

        while (true) {
            synchronized (lock) {
                runnableListener = listeners.poll();
                if (runnableListener == null) {
                    // Clearing the flag in the same locked block as the empty poll means a
                    // listener added afterwards is left for the next drain call, which finds
                    // running false.
                    running = false;
                    break;
                }
            }
            // notify outside the lock
            runnableListener.onComplete(task);
        }
    }

    public final void addListener(CompleteListener<TResult> listener) {
        synchronized (lock) {
            if (listeners == null) {
                listeners = new ArrayDeque<>();
            }
            listeners.add(listener);
        }
    }
}
