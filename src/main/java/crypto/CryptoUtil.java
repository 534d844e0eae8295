package crypto;

/**
 * 书籍文件内容的加解密。
 */
public class CryptoUtil {

    /** 算法和密钥被隐藏，这里只是占位：数据保持不变。 */
    public static void applyCipher(byte[] data, String key) {
    }
}
