package com.common.util.task;

import android.os.Message;

import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.FutureTask;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Background task.
 */
abstract public class BackgroundTask<Params, Progress, Result> {

    /**
     * Shared by every task unless another executor is passed to execute.
     */
    public static final Executor sExecutor = new SerialExecutor();
    private static final MainHandler sHandler = new MainHandler();

    private volatile boolean mExecuted = false;
    private final AtomicBoolean mCancelled = new AtomicBoolean();
    final AtomicBoolean mTaskInvoked = new AtomicBoolean();

    /**
     * The worker posts its own result from the finally block, so a result message goes out even
     * when doInBackground throws. A throw marks the task cancelled, so that message goes to
     * onCancelledResult with null, not to onPostExecute.
     */
    private final WorkerCallable<Params, Result> mWorker = new WorkerCallable<Params, Result>() {
        @Override
        public Result call() {
            mTaskInvoked.set(true);

            Result result = null;
            try {
                result = doInBackground(mParams);
            } catch (RuntimeException e) {
                mCancelled.set(true);
                throw e;
            } finally {
                postResultMessage(result);
            }
            return result;
        }
    };

    /**
     * done() runs however the future ends. Because of the mTaskInvoked check, it only posts a null
     * result when the worker never started.
     */
    private final FutureTask<Result> mFuture = new FutureTask<Result>(mWorker) {
        @Override
        protected void done() {
            try {
                deliverResult(get());
            } catch (InterruptedException e) {
            } catch (ExecutionException e) {
            } catch (CancellationException e) {
                deliverResult(null);
            }
        }
    };

    private TaskListener mListener;

    // Posts the result only if the worker did not already do so.
    private void deliverResult(Result result) {
        // mTaskInvoked is set first thing in call(), so true means the worker's finally block has
        // posted already. This keeps each run to one result message.
        if (!mTaskInvoked.get()) {
            postResultMessage(result);
        }
    }

    private Result postResultMessage(Result result) {
        // Message 1 carries the result, message 2 the progress values.
        Message message = sHandler.obtainMessage(1,
                new ResultMessage<Result>(this, result));
        message.sendToTarget();
        return result;
    }

    /**
     * Picks the callback from the cancelled flag as it reads when finish runs, not when the work
     * ended.
     */
    final void finish(Result result) {
        if (isCancelled()) {
            onCancelledResult(result);
        } else {
            onPostExecute(result);
        }
    }

    /**
     * A task runs only once: a second call throws. onPreExecute runs on the calling thread before
     * the executor sees the task.
     */
    public final BackgroundTask<Params, Progress, Result> execute(Executor executor, Params... params) {
        if (mExecuted) {
            throw new IllegalStateException("Cannot execute task: the task is already executed.");
        }

        mExecuted = true;

        onPreExecute();

        // Params must be set before handing off, since the worker may start at once on another
        // thread.
        mWorker.mParams = params;
        executor.execute(new ExecuteRunnable(mListener, mFuture));
        return this;
    }

    /**
     * Runs before {@link #doInBackground}.
     *
     * @see #onPostExecute
     * @see #doInBackground
     */
    protected void onPreExecute() {
    }

    public void setListener(TaskListener listener) {
        mListener = listener;
    }

    /**
     * <p>Runs after {@link #doInBackground}. The
     * specified result is the value returned by {@link #doInBackground}.</p>
     * <p/>
     * <p>This method won't be invoked if the task was cancelled.</p>
     *
     * @param result The result of the operation computed by {@link #doInBackground}.
     * @see #onPreExecute
     * @see #doInBackground
     */
    @SuppressWarnings({"UnusedDeclaration"})
    protected void onPostExecute(Result result) {
    }

    /**
     * Runs instead of {@link #onPostExecute} when the task was cancelled.
     *
     * @see #isCancelled()
     */
    protected void onCancelled() {
    }

    /**
     * By default the result is ignored and onCancelled runs.
     */
    protected void onCancelledResult(Result result) {
        onCancelled();
    }

    @SuppressWarnings({"UnusedDeclaration"})
    protected abstract Result doInBackground(Params... params);

    /**
     * Override this method to handle progress updates. The
     * specified values are the values passed to {@link #publishProgress}.
     */
    @SuppressWarnings({"UnusedDeclaration"})
    protected void onProgressUpdate(Progress... values) {
    }

    /**
     * Gets task cancelled.
     *
     * @return True when task is cancelled, false otherwise.
     */
    public final boolean isCancelled() {
        return mCancelled.get();
    }

    /**
     * Call this from {@link BackgroundTask#doInBackground} to publish the progress of the task.
     *
     * @param values The progress values to update the UI with.
     * @see #onProgressUpdate
     * @see BackgroundTask#doInBackground
     */
    protected final void publishProgress(Progress... values) {
        // Progress published after cancellation is dropped, not queued.
        if (!isCancelled()) {
            sHandler.obtainMessage(2,
                    new ResultMessage<Progress>(this, values)).sendToTarget();
        }
    }
}
