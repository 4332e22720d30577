/*
 * Runs work on a background thread and hands the result to a Handler, the main-thread one by
 * default. executeOnExecutor calls onPreExecute on the caller's thread, then gives an executor a
 * FutureTask that wraps the worker. The worker runs doInBackground and posts its result, and the
 * handler then calls onPostExecute or onCancelled. By default, tasks pass through a serial
 * executor that feeds a shared pool one at a time. Each task object can run only once.
 */
package com.netease.mpay.oversea.login2;

import android.os.Binder;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.support.annotation.Nullable;
import android.util.Log;

import java.util.ArrayDeque;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class BaseTask<Params, Progress, Result> {
    /**
     * Shared by all tasks; it queues work so only one task at a time reaches THREAD_POOL_EXECUTOR.
     */
    public final static Executor SERIAL_EXECUTOR = new SerialExecutor();

    private final static int CPU_COUNT = Runtime.getRuntime().availableProcessors();
    /**
     * With 8 CPUs this is max(2, min(7, 4)) = 4; with 1 CPU, min(0, 4) = 0 is raised to 2.
     */
    private final static int CORE_POOL_SIZE = Math.max(2, Math.min(CPU_COUNT - 1, 4));
    private final static int MAXIMUM_POOL_SIZE = CPU_COUNT * 2 + 1;

    private static final ThreadFactory THREAD_FACTORY = new ThreadFactory() {
        private final AtomicInteger threadNumber = new AtomicInteger(1);

        @Override
        public Thread newThread(Runnable runnable) {
            return new Thread(runnable, "AsyncTask #" + threadNumber.getAndIncrement());
        }
    };

    /**
     * Holds at most 32 waiting runnables; threads beyond the core count are created only once it
     * is full.
     */
    private static final BlockingQueue<Runnable> POOL_WORK_QUEUE =
            new LinkedBlockingQueue<Runnable>(32);

    private static volatile Executor defaultExecutor = SERIAL_EXECUTOR;
    public static final Executor THREAD_POOL_EXECUTOR;

    static {
        ThreadPoolExecutor executor = new ThreadPoolExecutor(
                CORE_POOL_SIZE, MAXIMUM_POOL_SIZE, 30,
                TimeUnit.SECONDS, POOL_WORK_QUEUE, THREAD_FACTORY);
        // Lets even core threads end after 30 idle seconds, so an idle pool keeps no threads.
        executor.allowCoreThreadTimeOut(true);
        THREAD_POOL_EXECUTOR = executor;
    }

    /**
     * Set only when doInBackground throws, which routes the result to onCancelled.
     */
    private final AtomicBoolean cancelled = new AtomicBoolean();
    /**
     * Marks that the worker started, so done() does not post a second result.
     */
    private final AtomicBoolean taskInvoked = new AtomicBoolean();

    private final WorkerCallable<Params, Result> worker;
    private final FutureTask<Result> future;

    private volatile Status status = Status.PENDING;

    private final Handler handler;

    private static Handler mainHandler;

    public BaseTask() {
        this((Looper) null);
    }

    public BaseTask(@Nullable Looper looper) {
        // A null or main looper shares one lazily created main-thread handler; any other looper
        // gets its own Handler.
        handler = looper == null || looper == Looper.getMainLooper() ? getMainHandler() : new Handler(looper);
        worker = new WorkerCallable<Params, Result>() {
            @Override
            public Result call() throws Exception {
                taskInvoked.set(true);
                Result ret = null;

                try {
                    // Lowers the worker thread to background priority before running subclass
                    // work.
                    Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

                    ret = doInBackground(params);
                    // Flushes Binder calls queued by this thread before the result is posted.
                    Binder.flushPendingCommands();
                } catch (Throwable tr) {
                    // A failure marks the task cancelled, so finish() calls onCancelled(null), and
                    // the exception still reaches the FutureTask.
                    cancelled.set(true);
                    throw tr;
                } finally {
                    // Posts in every case, so once the worker has run the handler always hears
                    // back, with null after a failure.
                    postResult(ret);
                }

                return ret;
            }
        };

        future = new FutureTask<Result>(worker) {
            @Override
            protected void done() {
                try {
                    // get() yields the worker's result; finishIfNotCancelled posts it only if the
                    // worker never ran, since the worker posts its own.
                    finishIfNotCancelled(get());
                } catch (InterruptedException e) {
                    Log.w("AsyncTask", e);
                } catch (ExecutionException e) {
                    // A worker failure is rethrown here on the executing thread, after the null
                    // result was already posted.
                    throw new RuntimeException("An error occurred while executing doInBackground()",
                            e.getCause());
                } catch (CancellationException e) {
                    // Covers a cancelled future; if the worker never started, taskInvoked is still
                    // false and a null result is posted.
                    finishIfNotCancelled(null);
                }

            }
        };
    }

    private void finishIfNotCancelled(Result result) {
        if (!taskInvoked.get()) {
            postResult(result);
        }
    }

    /**
     * Created once under the class lock and reused by every task bound to the main looper.
     */
    private static Handler getMainHandler() {
        synchronized (BaseTask.class) {
            if (mainHandler == null) {
                mainHandler = new WorkerHandler(Looper.getMainLooper());
            }
            return mainHandler;
        }
    }

    private static class WorkerHandler extends Handler {
        public WorkerHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message message) {
            // A result message passes its first data item to finish(); a progress message passes
            // the whole array.
            TaskResult result = (TaskResult) message.obj;
            switch (message.what) {
                case MESSAGE_POST_RESULT:
                    result.task.finish(result.data[0]);
                    break;
                case MESSAGE_POST_PROGRESS:
                    result.task.onProgressUpdate(result.data);
                    break;
            }
        }
    }

    /**
     * Wraps this task and the result in a TaskResult and sends it to this task's handler as
     * MESSAGE_POST_RESULT.
     */
    private Result postResult(Result result) {
        getHandler().obtainMessage(MESSAGE_POST_RESULT,
                new TaskResult<Result>(this, result)).sendToTarget();

        return result;
    }

    private Handler getHandler() {
        return handler;
    }

    /**
     * Status turns FINISHED only after the callback returns.
     */
    private void finish(Result result) {
        if (isCancelled()) {
            onCancelled(result);
        } else {
            onPostExecute(result);
        }
        status = Status.FINISHED;
    }

    protected abstract Result doInBackground(Params... params);

    protected void onPreExecute() {
    }

    protected void onPostExecute(Result result) {
    }

    protected void onCancelStarted() {
    }

    /**
     * By default this only forwards to onCancelStarted, so subclasses can hook either method.
     */
    protected void onCancelled(Result result) {
        onCancelStarted();
    }

    protected void onProgressUpdate(Progress... values) {
    }

    public final BaseTask<Params, Progress, Result> execute(Params... params) {
        // Uses defaultExecutor, which starts as SERIAL_EXECUTOR, so tasks started this way run one
        // after another.
        return executeOnExecutor(defaultExecutor, params);
    }

    public final BaseTask<Params, Progress, Result> executeOnExecutor(Executor exec,
                                                                      Params... params) {
        // A second call while RUNNING or after FINISHED throws IllegalStateException.
        if (status != Status.PENDING) {
            switch (status) {
                case RUNNING:
                    throw new IllegalStateException("Cannot execute task:"
                            + " the task is already running.");
                case FINISHED:
                    throw new IllegalStateException("Cannot execute task:"
                            + " the task has already been executed "
                            + "(a task can be executed only once)");
            }
        }

        status = Status.RUNNING;

        // Runs on the calling thread before the work is queued.
        onPreExecute();

        // Params must be stored before the future is queued, since the worker reads them when it
        // runs.
        worker.params = params;
        exec.execute(future);

        return this;
    }

    public final boolean isCancelled() {
        return cancelled.get();
    }

    public enum Status {
        /**
         * Indicates that the task has not been executed yet.
         */
        PENDING,
        /**
         * Indicates that the task is running.
         */
        RUNNING,
        /**
         * Indicates that {@link BaseTask#onPostExecute(Object)} has finished.
         */
        FINISHED,
    }

    /**
     * Each command is wrapped so that its end schedules the next one, keeping at most one command
     * on the pool at a time, in arrival order.
     */
    private static class SerialExecutor implements Executor {
        final ArrayDeque<Runnable> tasks = new ArrayDeque<Runnable>();
        Runnable active;

        protected synchronized void scheduleNext() {
            // active becomes null when the queue is empty, which lets the next execute() start
            // work directly.
            if ((active = tasks.poll()) != null) {
                THREAD_POOL_EXECUTOR.execute(active);
            }
        }

        public synchronized void execute(final Runnable command) {
            tasks.offer(new Runnable() {
                @Override
                public void run() {
                    try {
                        command.run();
                    } finally {
                        scheduleNext();
                    }
                }
            });
            // Starts the queue only when nothing is running; otherwise the running command's
            // finally block picks this one up.
            if (active == null) {
                scheduleNext();
            }
        }
    }

    private static abstract class WorkerCallable<Params, Result> implements Callable<Result> {
        Params[] params;
    }

    private static class TaskResult<Data> {
        @SuppressWarnings("rawtypes")
        final BaseTask task;
        final Data[] data;

        @SuppressWarnings({"unchecked", "rawtypes"})
        TaskResult(BaseTask task, Data... data) {
            this.task = task;
            this.data = data;
        }
    }

    private static final int MESSAGE_POST_RESULT = 0x1;
    private static final int MESSAGE_POST_PROGRESS = 0x2;
}
