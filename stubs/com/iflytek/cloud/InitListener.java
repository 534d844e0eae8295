// Stand-in for iFlytek speech SDK: told when an engine has initialised (code 0 = success).
package com.iflytek.cloud;

public interface InitListener
{
    void onInit(int code);
}
