// Stand-in for the maker's SDK: kinds of background task.
package com.core.sdk.task;

public enum TaskType
{
    normal, download, upload
}
