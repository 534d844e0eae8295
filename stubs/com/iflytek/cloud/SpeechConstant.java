// Stand-in for iFlytek speech SDK: parameter names of the synthesizer.
package com.iflytek.cloud;

public class SpeechConstant
{
    public static final String VOICE_NAME = "voice_name";
    public static final String SPEED = "speed";
}
