// Stand-in for the maker's SDK: a watcher told about a background task's life (called on the main thread).
package com.core.sdk.task;

import java.util.List;

public interface IWatcherCallback
{
    void onCreated(Task task);

    void onStatusChanged(String taskId, Task task, Task.Status oldStatus, Task.Status newStatus);

    void onProgressUpdate(String taskId, Task.Progress progress);

    void onSuccess(String taskId, Object returnValue);

    void onError(String taskId, Throwable throwable);

    void onCanceled(String taskId);

    /** Ids of the tasks this watcher follows. */
    List<String> getTaskIdList();

    int getType();

    TaskType getTaskType();

    /** A disabled watcher is told nothing. */
    boolean isDisabled();
}
