/*
 * Wraps a speech SDK SpeechSynthesizer to read page text aloud and tracks play state for the
 * reading page. The constructor creates the engine with the caller's InitListener, but readiness
 * is marked only when the caller later calls setInited(true); until then startSpeaking fails with
 * ERROR_NOT_INSTALLED. The text to speak comes from speakText when it is set, otherwise from the
 * current record's original text. Engine callbacks pass through progressListener, which forwards
 * them to the page listener and changes playing to stopped on completion.
 */
package com.pelverix.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.Toast;

import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.SpeechConstant;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechSynthesizer;
import com.iflytek.cloud.SynthesizerListener;
import com.pelverix.model.PageInfoPositionRecord;
import com.pelverix.service.SettingService;

import java.util.LinkedList;
import java.util.Queue;

/**
 * 朗读：用讯飞的 SpeechSynthesizer 逐条朗读页面文字，进度回调给阅读页的 SynthesizerListener。
 * 引擎就绪后 initListener 收到结果，由阅读页调用 setInited。
 */
public class TTSHelper {

    /** 播放状态 */
    public enum PlayStatus {
        none, playing, paused, stopped
    }

    /** 语音组件不可用时的错误码 */
    public static final int ERROR_NOT_INSTALLED = 21001;

    private final Context context;
    /**
     * Not final: setListener replaces it and destroy clears it, and every forward checks it for
     * null.
     */
    private SynthesizerListener listener;
    private final InitListener initListener;
    private SpeechSynthesizer synthesizer;
    /**
     * volatile so a change made on one thread is visible to reads on any other.
     */
    private volatile boolean inited = false;
    private volatile int errorCode = 0;
    private volatile PlayStatus playStatus = PlayStatus.none;
    /**
     * Records still to be read after the first; speak(queue) replaces it, and getRecordQueue
     * returns the live queue.
     */
    private Queue<PageInfoPositionRecord> recordQueue = new LinkedList<PageInfoPositionRecord>();
    private PageInfoPositionRecord currentRecord;
    /**
     * When set, this text takes priority over currentRecord's text.
     */
    private String speakText;
    private String speaker;
    /**
     * Only a default; the constructor overwrites it with the saved setting.
     */
    private int speed = 50;

    public TTSHelper(Context context, SynthesizerListener listener, InitListener initListener) {
        // The application context keeps the helper from holding an Activity.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.listener = listener;
        this.initListener = initListener;
        // The saved speed and voice apply from the start.
        this.speed = SettingService.getTtsSpeed();
        this.speaker = UserManager.getSpeaker();
        // initListener must already be assigned, because init passes it to the engine.
        init();
    }

    public void init() {
        // Creates the engine only when none exists, so calling init after release builds a new
        // one; inited must then be set again.
        if (synthesizer == null) {
            synthesizer = SpeechSynthesizer.createSynthesizer(context, initListener);
        }
    }

    /** 记下播放状态后转给阅读页的监听 */
    private final SynthesizerListener progressListener = new SynthesizerListener() {
        @Override
        public void onSpeakBegin() {
            if (listener != null) listener.onSpeakBegin();
        }

        @Override
        public void onBufferProgress(int percent, int beginPos, int endPos, String info) {
            if (listener != null) listener.onBufferProgress(percent, beginPos, endPos, info);
        }

        @Override
        public void onSpeakPaused() {
            if (listener != null) listener.onSpeakPaused();
        }

        @Override
        public void onSpeakResumed() {
            if (listener != null) listener.onSpeakResumed();
        }

        @Override
        public void onSpeakProgress(int percent, int beginPos, int endPos) {
            if (listener != null) listener.onSpeakProgress(percent, beginPos, endPos);
        }

        @Override
        public void onCompleted(SpeechError error) {
            // Only a completion that arrives while playing is forwarded; after stop, pause or
            // release the status has already changed and the callback is dropped.
            if (playStatus == PlayStatus.playing) {
                playStatus = PlayStatus.stopped;
                if (listener != null) {
                    listener.onCompleted(error);
                }
            }
        }

        @Override
        public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
            if (listener != null) listener.onEvent(eventType, arg1, arg2, obj);
        }
    };

    // ---------------- 状态 ----------------

    public boolean isInited() {
        return inited;
    }

    public boolean isInitialized() {
        return inited;
    }

    /**
     * The reading page calls this once its InitListener reports success; nothing in this class
     * sets the flag to true.
     */
    public void setInited(boolean inited) {
        this.inited = inited;
    }

    public boolean isReady() {
        // Needs both the caller's flag and a live engine, so it is false after release until init
        // and setInited run again.
        return inited && synthesizer != null;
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

    /**
     * Same check as isPlaying, as is isSpeaking.
     */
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
        this.speed = speed;
    }

    public int getSpeed() {
        return speed;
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
        // Clearing speakText makes startSpeaking read this record's text; the other record setters
        // leave speakText alone, so an earlier speakText would still be spoken first.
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
        // A null queue becomes an empty one; with an empty queue nothing starts and the status
        // stays as it was.
        recordQueue = queue != null ? queue : new LinkedList<PageInfoPositionRecord>();
        // The first record is removed from the queue, and the rest stay in recordQueue.
        PageInfoPositionRecord first = recordQueue.poll();
        if (first != null) {
            setSpeakRecord(first);
            startSpeaking();
        }
    }

    /** @return 0 成功，否则为错误码 */
    public int startSpeaking() {
        if (!isReady()) {
            // The play status is left unchanged on this failure.
            errorCode = ERROR_NOT_INSTALLED;
            return errorCode;
        }
        String text = speakText;
        if (text == null && currentRecord != null) {
            text = currentRecord.getOriginalText();
        }
        if (text == null || text.length() == 0) {
            // Missing text is not an error: 0 is returned and nothing plays.
            return 0;
        }
        // Set before starting so the completion callback, which checks for playing, is accepted.
        playStatus = PlayStatus.playing;
        if (speaker != null) {
            // Voice and speed are applied on every start, so setSpeaker and setSpeed take effect
            // at the next start.
            synthesizer.setParameter(SpeechConstant.VOICE_NAME, speaker);
        }
        synthesizer.setParameter(SpeechConstant.SPEED, String.valueOf(speed));
        errorCode = synthesizer.startSpeaking(text, progressListener);
        return errorCode;
    }

    public void start() {
        startSpeaking();
    }

    public void play() {
        // Only a paused session resumes where it stopped; from any other state the current text
        // starts over.
        if (playStatus == PlayStatus.paused && synthesizer != null) {
            playStatus = PlayStatus.playing;
            synthesizer.resumeSpeaking();
        } else {
            startSpeaking();
        }
    }

    public void pause() {
        if (synthesizer != null) {
            synthesizer.pauseSpeaking();
        }
        // Marked paused even when there is no engine.
        playStatus = PlayStatus.paused;
    }

    public void stop() {
        // The status changes before stopSpeaking, so any onCompleted that follows is not
        // forwarded.
        playStatus = PlayStatus.stopped;
        if (synthesizer != null) {
            synthesizer.stopSpeaking();
        }
    }

    public void release() {
        stop();
        // none, rather than stopped, marks that no session exists.
        playStatus = PlayStatus.none;
        if (synthesizer != null) {
            synthesizer.destroy();
            synthesizer = null;
        }
        // After this, both init and setInited(true) are needed before speaking again.
        inited = false;
    }

    public void destroy() {
        release();
        // Nothing is forwarded to the page after this.
        listener = null;
    }

    // ---------------- 提示 ----------------

    public static void showInstallDialog(final Activity activity) {
        // Skipped for a finishing activity, where showing a dialog window can fail.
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
