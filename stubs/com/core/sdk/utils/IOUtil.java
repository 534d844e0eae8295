// Stand-in for the maker's SDK: file helpers (copy, delete, exists, suffix, save text).
package com.core.sdk.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class IOUtil
{
    /**
     * Copies the file at sourcePath to destPath (note the order: destination first, as the
     * callers pass it). Returns false when the source is missing or the copy fails.
     */
    public static boolean copyFile(String destPath, String sourcePath)
    {
        if (destPath == null || sourcePath == null)
            return false;
        File src = new File(sourcePath);
        if (!src.isFile())
            return false;
        File dst = new File(destPath);
        File parent = dst.getParentFile();
        if (parent != null && !parent.exists())
            parent.mkdirs();
        InputStream in = null;
        OutputStream out = null;
        try
        {
            in = new FileInputStream(src);
            out = new FileOutputStream(dst);
            copy(in, out);
            return true;
        }
        catch (IOException e)
        {
            e.printStackTrace();
            return false;
        }
        finally
        {
            closeQuietly(in);
            closeQuietly(out);
        }
    }

    public static void copy(InputStream in, OutputStream out) throws IOException
    {
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0)
            out.write(buf, 0, n);
        out.flush();
    }

    public static void closeQuietly(java.io.Closeable c)
    {
        if (c == null)
            return;
        try
        {
            c.close();
        }
        catch (IOException ignored)
        {
        }
    }

    /** Deletes a file or a directory tree. */
    public static void delete(String path)
    {
        if (path != null)
            deleteFile(new File(path));
    }

    public static void deleteFile(File file)
    {
        if (file == null || !file.exists())
            return;
        if (file.isDirectory())
        {
            File[] children = file.listFiles();
            if (children != null)
            {
                for (File c : children)
                    deleteFile(c);
            }
        }
        file.delete();
    }

    public static boolean fileExist(String path)
    {
        return path != null && path.length() > 0 && new File(path).exists();
    }

    /** The suffix with its dot (".apk"), or "" when the name has none. */
    public static String getFileSuffix(String name)
    {
        if (name == null)
            return "";
        String n = StringUtil.getFileName(name);
        int dot = n.lastIndexOf('.');
        return dot >= 0 ? n.substring(dot) : "";
    }

    public static String getFileSuffix(File file)
    {
        return file == null ? "" : getFileSuffix(file.getName());
    }

    /** Writes the text (UTF-8) to the file, creating parent folders and replacing old content. */
    public static void saveFileForText(String path, String text)
    {
        FileUtil.saveTextToFilePath(path, text);
    }
}
