// Stand-in for the maker's SDK: a background task with an id, status and progress, run by TaskService;
// its watchers are told on the main thread.
package com.core.sdk.task;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

public abstract class Task implements Runnable
{
    public enum Status
    {
        created, running, success, error, canceled
    }

    /** Bytes (or steps) done out of a total; total is -1 when unknown. */
    public static class Progress
    {
        private final long current;
        private final long total;

        public Progress(long current, long total)
        {
            this.current = current;
            this.total = total;
        }

        public long getCurrent()
        {
            return current;
        }

        public long getTotal()
        {
            return total;
        }

        public int getPercent()
        {
            return total > 0 ? (int) (current * 100 / total) : 0;
        }
    }

    private final String id;
    private final String name;
    private final TaskType taskType;
    private volatile Status status = Status.created;
    private volatile boolean canceled = false;
    private final List<IWatcherCallback> watchers = new CopyOnWriteArrayList<IWatcherCallback>();

    protected Task(String id, String name, TaskType taskType)
    {
        this.id = id == null ? UUID.randomUUID().toString() : id;
        this.name = name;
        this.taskType = taskType == null ? TaskType.normal : taskType;
    }

    public String getId()
    {
        return id;
    }

    public String getName()
    {
        return name;
    }

    public TaskType getTaskType()
    {
        return taskType;
    }

    public Status getStatus()
    {
        return status;
    }

    public boolean isCanceled()
    {
        return canceled;
    }

    public void cancel()
    {
        canceled = true;
    }

    public void addWatcher(IWatcherCallback watcher)
    {
        if (watcher != null && !watchers.contains(watcher))
            watchers.add(watcher);
    }

    public List<IWatcherCallback> getWatchers()
    {
        return watchers;
    }

    /** The work, on a worker thread; the result goes to the watchers' onSuccess. */
    protected abstract Object doWork() throws Exception;

    @Override
    public final void run()
    {
        if (canceled)
        {
            finish(Status.canceled, null, null);
            return;
        }
        changeStatus(Status.running);
        try
        {
            Object result = doWork();
            if (canceled)
                finish(Status.canceled, null, null);
            else
                finish(Status.success, result, null);
        }
        catch (Throwable t)
        {
            finish(canceled ? Status.canceled : Status.error, null, t);
        }
    }

    /** Reports progress to the watchers (from the worker thread). */
    protected void publishProgress(long current, long total)
    {
        final Progress p = new Progress(current, total);
        tellWatchers(w -> w.onProgressUpdate(id, p));
    }

    private void changeStatus(final Status newStatus)
    {
        final Status old = status;
        status = newStatus;
        tellWatchers(w -> w.onStatusChanged(id, this, old, newStatus));
    }

    private void finish(final Status end, final Object result, final Throwable error)
    {
        changeStatus(end);
        TaskService.onTaskFinished(this);
        tellWatchers(w ->
        {
            if (end == Status.success)
                w.onSuccess(id, result);
            else if (end == Status.canceled)
                w.onCanceled(id);
            else
                w.onError(id, error);
        });
    }

    /** Tells each watcher that is not disabled, on the main thread. */
    private void tellWatchers(final Consumer<IWatcherCallback> call)
    {
        AsyncTask.runOnUi(new Runnable()
        {
            @Override
            public void run()
            {
                for (IWatcherCallback w : watchers)
                {
                    if (!w.isDisabled())
                        call.accept(w);
                }
            }
        });
    }
}
