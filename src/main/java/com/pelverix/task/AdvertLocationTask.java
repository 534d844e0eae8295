/*
 * Loads the advert location config, preferring a JSON cache file and falling back to a server
 * fetch. execute calls loadAdvertLocation, which can first copy a stored preference into
 * UserManager, then reads and parses the cache file. A cached entry younger than five minutes is
 * returned unless forceRefresh is set. Otherwise the cached version string is sent to
 * FocusConfigApi; a reply is stamped with the current time and written back to the same cache
 * path, and a failed fetch falls back to the cached object. readCachedLocation is a static,
 * cache-only read of that file with no network call.
 */
package com.pelverix.task;

import android.content.Context;

import com.core.sdk.utils.FileUtil;
import com.core.sdk.utils.GsonUtil;
import com.core.sdk.utils.IOUtil;
import com.core.sdk.utils.StringUtil;
import com.google.inject.Inject;
import com.pelverix.base.BaseTask;
import com.pelverix.model.AdvertLocation;
import com.pelverix.util.PathUtil;
import com.pelverix.util.UserManager;

import java.io.File;

import api.FocusConfigApi;
import api.PreferenceStore;

/**
 * 获取广告位置任务
 */
public class AdvertLocationTask extends BaseTask {

    @Inject
    FocusConfigApi advertService;

    /**
     * Holds the result of the latest load; it is reset to null at the start of each load so a
     * previous run's object is not returned by mistake.
     */
    AdvertLocation advertLocation = null;
    private boolean loadShareSdkConfig = false;
    /**
     * When true, the five-minute freshness check is skipped so a server fetch is always attempted.
     */
    boolean forceRefresh = false;

    public AdvertLocationTask(Context context) {
        super(context);
    }

    public AdvertLocationTask(Context context, boolean loadShareSdkConfig) {
        super(context);
        this.loadShareSdkConfig = loadShareSdkConfig;

    }

    public void setForceRefresh(boolean forceRefresh) {
        this.forceRefresh = forceRefresh;
    }

    /**
     * Runs without a progress dialog; final so subclasses cannot turn it on.
     */
    @Override
    protected final boolean shouldShowDialog() {
        return false;
    }

    /**
     * Copies the trimmed preference value into UserManager only when it is non-blank; any failure
     * is printed and swallowed so the advert load still proceeds.
     */
    private void applyShareSdkConfig() {
        try {
            String shareSdkCfg = PreferenceStore.getString(getContext(), "is_open_share_smssdk");
            if (shareSdkCfg != null && shareSdkCfg.trim().length() != 0) {
                UserManager.setShareSmsSdkConfig(shareSdkCfg.trim());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected AdvertLocation loadAdvertLocation() throws Exception {
        advertLocation = null;
        if (loadShareSdkConfig) {
            applyShareSdkConfig();
        }
        String adverCachePath = PathUtil.getAdvertCachePath();
        File adverCfgFile = new File(adverCachePath);
        String adverLocationJson = null;
        // A missing or zero-length file leaves the JSON null; a read failure also deletes the file
        // so the next run starts without it.
        if (adverCfgFile.exists()) {
            if (adverCfgFile.length() > 0) {
                try {
                    adverLocationJson = FileUtil.getTextByFilePath(adverCfgFile.getAbsolutePath());
                } catch (Exception e) {
                    IOUtil.deleteFile(adverCfgFile);
                }
            }
        }
        String lastVersion = "1.0";
        try {
            if (adverLocationJson != null && adverLocationJson.trim().length() > 0) {
                advertLocation = GsonUtil.getGson().fromJson(adverLocationJson, AdvertLocation.class);
                if (advertLocation != null) {
                    // 5 * 60 * 1000 is 300000 ms; e.g. a cache stamped 120000 ms ago is returned
                    // as is, while one stamped 400000 ms ago goes on to the fetch.
                    if (System.currentTimeMillis() - advertLocation.getLastUpdateTime() < 5 * 60 * 1000
                            && !forceRefresh) {
                        return advertLocation;
                    }
                    lastVersion = advertLocation.getVer();
                }
            }
        } catch (Exception e) {
            // JSON that fails to parse deletes the cache file; lastVersion then stays "1.0".
            IOUtil.deleteFile(adverCfgFile);
        }
        try {
            // A version that is not a number, such as null or "abc", makes Float.valueOf throw and
            // is replaced by "1.0" before being sent.
            Float.valueOf(lastVersion);
        } catch (Exception e) {
            lastVersion = "1.0";
        }
        AdvertLocation tempAdvertLocation = null;
        try {
            // Fetch failures are swallowed and handled like a null reply.
            tempAdvertLocation = advertService.fetchFocusConfig(lastVersion);
        } catch (Exception e) {
        }
        // With no reply the cached object is returned even if stale; with no cache either, the
        // method returns null.
        if (tempAdvertLocation == null) {
            if (advertLocation != null) {
                return advertLocation;
            }
        } else {
            // The fetch time is stamped before saving so the next load's freshness check measures
            // from this moment.
            tempAdvertLocation.setLastUpdateTime(System.currentTimeMillis());
            FileUtil.saveTextToFilePath(adverCachePath, GsonUtil.getGson().toJson(tempAdvertLocation));
            advertLocation = tempAdvertLocation;
        }
        return advertLocation;
    }

    /**
     * 读取缓存在本地的广告位置信息
     */
    public static AdvertLocation readCachedLocation() {
        // Unlike loadAdvertLocation this neither checks age nor contacts the server; a missing or
        // unreadable file yields null, and a file that fails to parse is deleted.
        String adverCachePath = PathUtil.getAdvertCachePath();
        String adverLocationJson = null;
        try {
            adverLocationJson = FileUtil.getTextByFilePath(adverCachePath);
        } catch (Exception e) {

        }
        AdvertLocation advertLocation = null;
        try {
            if (StringUtil.isNotEmpty(adverLocationJson)) {
                advertLocation = GsonUtil.getGson().fromJson(adverLocationJson, AdvertLocation.class);
            }

        } catch (Exception e) {
            IOUtil.delete(adverCachePath);
        }
        return advertLocation;
    }

    @Override
    protected Object execute() throws Exception {
        return loadAdvertLocation();
    }
}
