// Stand-in for the maker's SDK: downloads a URL to a file on a worker thread (okhttp3), reporting to a watcher.
package com.core.sdk.extra.task;

import com.core.sdk.core.DefaultMessageSenderListenerImpl;
import com.core.sdk.task.IWatcherCallback;
import com.core.sdk.task.Task;
import com.core.sdk.task.TaskService;
import com.core.sdk.task.TaskType;
import com.core.sdk.utils.OKHttpUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Request;
import okhttp3.Response;

public class DownloadFileTask extends Task
{
    private final String url;
    private final String savePath;
    private final DefaultMessageSenderListenerImpl sender;

    public DownloadFileTask(DefaultMessageSenderListenerImpl sender, String url, String savePath)
    {
        super(url, new File(savePath).getName(), TaskType.download);
        this.sender = sender;
        this.url = url;
        this.savePath = savePath;
    }

    /** Creates and starts the download; the watcher's onSuccess gets the saved file's path. */
    public static DownloadFileTask createTask(DefaultMessageSenderListenerImpl sender, IWatcherCallback watcher, String url, String savePath)
    {
        DownloadFileTask task = new DownloadFileTask(sender, url, savePath);
        TaskService.addTask(task, watcher);
        return task;
    }

    public String getUrl()
    {
        return url;
    }

    public String getSavePath()
    {
        return savePath;
    }

    public DefaultMessageSenderListenerImpl getSender()
    {
        return sender;
    }

    @Override
    protected Object doWork() throws Exception
    {
        File target = new File(savePath);
        File parent = target.getParentFile();
        if (parent != null && !parent.exists())
            parent.mkdirs();
        File tmp = new File(savePath + ".tmp");
        Request request = new Request.Builder().url(url).get().build();
        Response response = OKHttpUtil.getClient().newCall(request).execute();
        try
        {
            if (!response.isSuccessful() || response.body() == null)
                throw new IOException("HTTP " + response.code() + " " + url);
            long total = response.body().contentLength();
            InputStream in = response.body().byteStream();
            FileOutputStream out = new FileOutputStream(tmp);
            try
            {
                byte[] buf = new byte[8192];
                long done = 0;
                long lastReport = 0;
                int n;
                while ((n = in.read(buf)) > 0)
                {
                    if (isCanceled())
                        throw new IOException("canceled");
                    out.write(buf, 0, n);
                    done += n;
                    if (done - lastReport >= 64 * 1024)
                    {
                        lastReport = done;
                        publishProgress(done, total);
                    }
                }
                publishProgress(done, total);
            }
            finally
            {
                out.close();
                in.close();
            }
        }
        finally
        {
            response.close();
        }
        if (target.exists())
            target.delete();
        if (!tmp.renameTo(target))
            throw new IOException("cannot move " + tmp + " to " + target);
        return target.getAbsolutePath();
    }
}
