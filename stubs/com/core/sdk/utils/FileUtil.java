// Stand-in for the maker's SDK: read and write whole text files (UTF-8).
package com.core.sdk.utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtil
{
    /** The file's text, or null when it does not exist or cannot be read. */
    public static String getTextByFilePath(String path)
    {
        if (path == null)
            return null;
        File f = new File(path);
        if (!f.isFile())
            return null;
        InputStream in = null;
        try
        {
            in = new FileInputStream(f);
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            IOUtil.copy(in, bos);
            return bos.toString("UTF-8");
        }
        catch (IOException e)
        {
            e.printStackTrace();
            return null;
        }
        finally
        {
            IOUtil.closeQuietly(in);
        }
    }

    /** Writes the text to the file, creating parent folders and replacing old content. */
    public static void saveTextToFilePath(String path, String text)
    {
        if (path == null)
            return;
        File f = new File(path);
        File parent = f.getParentFile();
        if (parent != null && !parent.exists())
            parent.mkdirs();
        OutputStream out = null;
        try
        {
            out = new FileOutputStream(f);
            out.write((text == null ? "" : text).getBytes("UTF-8"));
            out.flush();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        finally
        {
            IOUtil.closeQuietly(out);
        }
    }
}
