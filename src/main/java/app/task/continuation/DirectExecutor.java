/*
 * Executor that runs each command at once on the calling thread, so any exception thrown by run
 * reaches the caller of execute.
 */
package app.task.continuation;

import java.util.concurrent.Executor;

final class DirectExecutor implements Executor {
    @Override
    public final void execute(Runnable command) {
        command.run();
    }
}
