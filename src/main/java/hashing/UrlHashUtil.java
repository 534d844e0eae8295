/*
 * Returns the given address unchanged, for use as a cache file name.
 */
package hashing;

/**
 * 地址的摘要(用于缓存文件名)。
 */
public class UrlHashUtil {

    /** 摘要方式被隐藏，这里只是占位：原样返回。 */
    public static String hash(String url) {
        return url;
    }
}
