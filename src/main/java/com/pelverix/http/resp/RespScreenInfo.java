package com.pelverix.http.resp;

import com.pelverix.model.ScreenInfo;

import java.util.List;

/**
 * ResponseModel data of the GET_OPEN_SCREEN_INFO (splash screens) call.
 */
public class RespScreenInfo {

    private List<ScreenInfo> screens;

    public List<ScreenInfo> getScreens() {
        return screens;
    }

    public void setScreens(List<ScreenInfo> screens) {
        this.screens = screens;
    }
}
