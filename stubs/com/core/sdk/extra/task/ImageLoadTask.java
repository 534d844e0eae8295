// Stand-in for the maker's SDK: loads an image (from its saved file, else downloads it there) on a worker
// thread and reports the Bitmap on the main thread.
package com.core.sdk.extra.task;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.core.sdk.task.AsyncTask;
import com.core.sdk.utils.OKHttpUtil;

import java.io.File;
import java.io.IOException;

public class ImageLoadTask
{
    private final Context context;
    private final String url;
    private final String savePath;

    public ImageLoadTask(Context context, String url, String savePath)
    {
        this.context = context;
        this.url = url;
        this.savePath = savePath;
    }

    public Context getContext()
    {
        return context;
    }

    public String getUrl()
    {
        return url;
    }

    public String getSavePath()
    {
        return savePath;
    }

    /** Starts loading; onSuccess or onException follows on the main thread. */
    public void execute()
    {
        AsyncTask.runInBackground(new Runnable()
        {
            @Override
            public void run()
            {
                Bitmap bitmap = null;
                Exception error = null;
                try
                {
                    bitmap = load();
                }
                catch (Exception e)
                {
                    error = e;
                }
                final Bitmap b = bitmap;
                final Exception err = error;
                AsyncTask.runOnUi(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        if (err != null)
                        {
                            onException(err);
                            return;
                        }
                        try
                        {
                            onSuccess(b);
                        }
                        catch (Exception e)
                        {
                            onException(e);
                        }
                    }
                });
            }
        });
    }

    private Bitmap load() throws Exception
    {
        File file = savePath == null ? null : new File(savePath);
        if (file == null || !file.isFile() || file.length() == 0)
        {
            if (url == null)
                throw new IOException("no url");
            if (file == null)
                file = File.createTempFile("img", ".tmp");
            OKHttpUtil.download(url, file);
        }
        Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
        if (bitmap == null)
            throw new IOException("cannot decode " + file);
        return bitmap;
    }

    protected void onSuccess(Bitmap bitmap) throws Exception
    {
    }

    protected void onException(Exception e) throws RuntimeException
    {
    }
}
