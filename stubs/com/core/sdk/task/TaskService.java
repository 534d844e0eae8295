// Stand-in for the maker's SDK: runs tasks on worker threads and keeps the running ones by id.
package com.core.sdk.task;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class TaskService
{
    private static final Map<String, Task> pollTaskMap = new ConcurrentHashMap<String, Task>();

    /** Starts the task unless one with the same id is already running; returns false then. */
    public static boolean addTask(final Task task, IWatcherCallback watcher)
    {
        if (task == null)
            return false;
        if (pollTaskMap.containsKey(task.getId()))
            return false;
        task.addWatcher(watcher);
        pollTaskMap.put(task.getId(), task);
        if (watcher != null && !watcher.isDisabled())
            watcher.onCreated(task);
        AsyncTask.runInBackground(task);
        return true;
    }

    /** True while a task with this id is waiting or running. */
    public static boolean isExistsFromPollTaskMap(Object taskId)
    {
        return taskId != null && pollTaskMap.containsKey(String.valueOf(taskId));
    }

    public static Task getTask(String taskId)
    {
        return taskId == null ? null : pollTaskMap.get(taskId);
    }

    public static void cancelTask(String taskId)
    {
        Task t = getTask(taskId);
        if (t != null)
            t.cancel();
    }

    static void onTaskFinished(Task task)
    {
        pollTaskMap.remove(task.getId());
    }
}
