// Stand-in for iFlytek speech SDK: a synthesizer that makes no sound. It "speaks" a text by reporting
// begin, progress and completion to the listener on the main thread, after a time that grows with the
// text's length and shrinks with the speed parameter.
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class SpeechSynthesizer
{
    /** Milliseconds a character takes at speed 50. */
    private static final long MS_PER_CHAR = 30;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final java.util.Map<String, String> params = new java.util.HashMap<String, String>();
    private SynthesizerListener listener;
    private String text;
    private boolean speaking, paused;

    private final Runnable done = new Runnable()
    {
        @Override
        public void run()
        {
            SynthesizerListener l = listener;
            speaking = false;
            listener = null;
            if (l != null)
            {
                l.onSpeakProgress(100, 0, text.length());
                l.onCompleted(null);
            }
        }
    };

    private SpeechSynthesizer()
    {
    }

    /** The engine is ready at once: the listener hears 0 (success) on the main thread. */
    public static SpeechSynthesizer createSynthesizer(Context context, final InitListener initListener)
    {
        SpeechSynthesizer s = new SpeechSynthesizer();
        if (initListener != null)
            s.handler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    initListener.onInit(ErrorCode.SUCCESS);
                }
            });
        return s;
    }

    public boolean setParameter(String key, String value)
    {
        params.put(key, value);
        return true;
    }

    public String getParameter(String key)
    {
        return params.get(key);
    }

    /** Stops what is being spoken and speaks the text; 0 when started. */
    public int startSpeaking(String text, SynthesizerListener listener)
    {
        stopSpeaking();
        this.text = text == null ? "" : text;
        this.listener = listener;
        speaking = true;
        if (listener != null)
            listener.onSpeakBegin();
        handler.postDelayed(done, duration());
        return ErrorCode.SUCCESS;
    }

    private long duration()
    {
        int speed = 50;
        try
        {
            speed = Integer.parseInt(params.get(SpeechConstant.SPEED));
        }
        catch (Exception e)
        {
            // default speed
        }
        return Math.max(1, text.length() * MS_PER_CHAR * 50 / Math.max(1, speed));
    }

    public void pauseSpeaking()
    {
        if (!speaking || paused)
            return;
        handler.removeCallbacks(done);
        paused = true;
        if (listener != null)
            listener.onSpeakPaused();
    }

    public void resumeSpeaking()
    {
        if (!speaking || !paused)
            return;
        paused = false;
        if (listener != null)
            listener.onSpeakResumed();
        handler.postDelayed(done, duration());
    }

    public void stopSpeaking()
    {
        handler.removeCallbacks(done);
        speaking = false;
        paused = false;
        listener = null;
    }

    public boolean isSpeaking()
    {
        return speaking && !paused;
    }

    public boolean destroy()
    {
        stopSpeaking();
        return true;
    }
}
