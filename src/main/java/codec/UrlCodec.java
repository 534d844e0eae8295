/*
 * Maps a URL to a local file name; the name returned is the URL unchanged.
 */
package codec;

/**
 * 地址与本地文件名的对应。
 */
public class UrlCodec {

    /** 文件名的编码方式被隐藏，这里只是占位：原样返回。 */
    public static String toFileName(String url) {
        return url;
    }
}
