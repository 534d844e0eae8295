package com.pelverix.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.widget.Toast;

import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.SynthesizerListener;
import com.pelverix.model.PageInfoPositionRecord;

import java.util.LinkedList;
import java.util.Locale;
import java.util.Queue;

/**
 * 朗读：用系统的 TextToSpeech 逐条朗读页面文字，进度回调给阅读页的 SynthesizerListener。
 */
public class TTSHelper {

    /** 播放状态 */
    public enum PlayStatus {
        none, playing, paused, stopped
    }

    /** 语音组件不可用时的错误码 */
    public static final int ERROR_NOT_INSTALLED = 21001;

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private SynthesizerListener listener;
    private final InitListener initListener;
    private TextToSpeech tts;
    private volatile boolean inited = false;
    private volatile int errorCode = 0;
    private volatile PlayStatus playStatus = PlayStatus.none;
    private Queue<PageInfoPositionRecord> recordQueue = new LinkedList<PageInfoPositionRecord>();
    private PageInfoPositionRecord currentRecord;
    private String speakText;
    private String speaker;
    private float rate = 1f;
    private int utteranceSeq = 0;

    public TTSHelper(Context context, SynthesizerListener listener, InitListener initListener) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.listener = listener;
        this.initListener = initListener;
    }

    public void init() {
        if (tts != null) {
            return;
        }
        tts = new TextToSpeech(context, new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(final int status) {
                inited = status == TextToSpeech.SUCCESS;
                errorCode = inited ? 0 : ERROR_NOT_INSTALLED;
                if (inited) {
                    tts.setLanguage(Locale.CHINA);
                    tts.setSpeechRate(rate);
                    tts.setOnUtteranceProgressListener(progressListener);
                }
                if (initListener != null) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            initListener.onInit(errorCode);
                        }
                    });
                }
            }
        });
    }

    private final UtteranceProgressListener progressListener = new UtteranceProgressListener() {
        @Override
        public void onStart(String utteranceId) {
            post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onSpeakBegin();
                    }
                }
            });
        }

        @Override
        public void onDone(String utteranceId) {
            post(new Runnable() {
                @Override
                public void run() {
                    if (playStatus == PlayStatus.playing) {
                        playStatus = PlayStatus.stopped;
                        if (listener != null) {
                            listener.onCompleted(null);
                        }
                    }
                }
            });
        }

        @Override
        public void onError(String utteranceId) {
            onDone(utteranceId);
        }
    };

    private void post(Runnable r) {
        mainHandler.post(r);
    }

    // ---------------- 状态 ----------------

    public boolean isInited() {
        return inited;
    }

    public boolean isInitialized() {
        return inited;
    }

    public void setInited(boolean inited) {
        this.inited = inited;
    }

    public boolean isReady() {
        return inited && tts != null;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public PlayStatus getPlayStatus() {
        return playStatus;
    }

    public boolean isPlaying() {
        return playStatus == PlayStatus.playing;
    }

    public boolean isRunning() {
        return playStatus == PlayStatus.playing;
    }

    public boolean isSpeaking() {
        return playStatus == PlayStatus.playing;
    }

    public boolean isPaused() {
        return playStatus == PlayStatus.paused;
    }

    /** 朗读进行中(播放或暂停) */
    public boolean isSpeechOn() {
        return playStatus == PlayStatus.playing || playStatus == PlayStatus.paused;
    }

    /** 有当前朗读的位置时需要重绘高亮 */
    public boolean shouldRedraw() {
        return isReady();
    }

    // ---------------- 设置 ----------------

    public void setListener(SynthesizerListener listener) {
        this.listener = listener;
    }

    public void setSpeaker(String speaker) {
        this.speaker = speaker;
    }

    public String getSpeaker() {
        return speaker;
    }

    /** speed 0..100，50 为正常语速 */
    public void setSpeed(int speed) {
        rate = Math.max(0.1f, speed / 50f);
        if (tts != null) {
            tts.setSpeechRate(rate);
        }
    }

    public Queue<PageInfoPositionRecord> getRecordQueue() {
        return recordQueue;
    }

    public PageInfoPositionRecord getCurrentRecord() {
        return currentRecord;
    }

    public PageInfoPositionRecord getSpeakingRange() {
        return currentRecord;
    }

    public void setCurrentRecord(PageInfoPositionRecord record) {
        this.currentRecord = record;
    }

    public void setRecord(PageInfoPositionRecord record) {
        this.currentRecord = record;
    }

    public void setSpeakRecord(PageInfoPositionRecord record) {
        this.currentRecord = record;
        this.speakText = null;
    }

    public void setStartPosition(PageInfoPositionRecord record) {
        this.currentRecord = record;
    }

    public void setSpeakText(String text) {
        this.speakText = text;
    }

    // ---------------- 播放 ----------------

    public void speak(String text) {
        setSpeakText(text);
        startSpeaking();
    }

    /** 朗读一页：队列中的第一条开始，其余由完成回调依次取出 */
    public void speak(Queue<PageInfoPositionRecord> queue) {
        recordQueue = queue != null ? queue : new LinkedList<PageInfoPositionRecord>();
        PageInfoPositionRecord first = recordQueue.poll();
        if (first != null) {
            setSpeakRecord(first);
            startSpeaking();
        }
    }

    /** @return 0 成功，否则为错误码 */
    public int startSpeaking() {
        if (!isReady()) {
            errorCode = ERROR_NOT_INSTALLED;
            return errorCode;
        }
        String text = speakText;
        if (text == null && currentRecord != null) {
            text = currentRecord.getOriginalText();
        }
        if (text == null || text.length() == 0) {
            return 0;
        }
        playStatus = PlayStatus.playing;
        int r = tts.speak(text, TextToSpeech.QUEUE_FLUSH, null, "tts_" + (++utteranceSeq));
        errorCode = r == TextToSpeech.SUCCESS ? 0 : ERROR_NOT_INSTALLED;
        return errorCode;
    }

    public void start() {
        startSpeaking();
    }

    public void play() {
        if (playStatus == PlayStatus.paused) {
            startSpeaking();
            if (listener != null) {
                listener.onSpeakResumed();
            }
        } else {
            startSpeaking();
        }
    }

    public void pause() {
        if (tts != null) {
            tts.stop();
        }
        playStatus = PlayStatus.paused;
        if (listener != null) {
            listener.onSpeakPaused();
        }
    }

    public void stop() {
        playStatus = PlayStatus.stopped;
        if (tts != null) {
            tts.stop();
        }
    }

    public void release() {
        stop();
        playStatus = PlayStatus.none;
        if (tts != null) {
            tts.shutdown();
            tts = null;
        }
        inited = false;
    }

    public void destroy() {
        release();
        listener = null;
    }

    // ---------------- 提示 ----------------

    public static void showInstallDialog(final Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setTitle("提示")
                .setMessage("朗读需要系统的语音合成组件，请先在系统设置中安装或启用。")
                .setPositiveButton("知道了", null)
                .show();
    }

    public static void showInstallTip(Activity activity) {
        if (activity != null) {
            Toast.makeText(activity, "请先安装语音合成组件", Toast.LENGTH_SHORT).show();
        }
    }
}
