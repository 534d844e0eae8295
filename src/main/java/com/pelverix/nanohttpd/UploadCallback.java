package com.pelverix.nanohttpd;

/**
 * Wi-Fi 传书服务的回调(在主线程调用)。
 */
public interface UploadCallback {

    /** 上传了一个文件，已保存在 filePath */
    void onFontOrFileAdded(String filename, String filePath);

    /** 网页上要列出的本地书(JSON 数组)，没有时为 null */
    String getLocalBooksJson();

    /** 网页上删除了一本书 */
    void onBookRemoved(String filename);
}
