/*
 * Wraps a nested SpeakerResult, which in turn holds the list of SpeakerModel entries, so callers
 * reach the voices through getResult().getTts().
 */
package com.pelverix.model;

import java.io.Serializable;
import java.util.List;

/**
 * The voice list of the speech engine.
 */
public class SpeakerResultParent implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Null until set, so getResult().getTts() throws a NullPointerException when no result was
     * stored.
     */
    private SpeakerResult result;

    public SpeakerResult getResult() { return result; }
    public void setResult(SpeakerResult result) { this.result = result; }

    /** The voices. */
    public static class SpeakerResult implements Serializable {

        private static final long serialVersionUID = 1L;

        private List<SpeakerModel> tts;

        public List<SpeakerModel> getTts() { return tts; }
        public void setTts(List<SpeakerModel> tts) { this.tts = tts; }
    }
}
