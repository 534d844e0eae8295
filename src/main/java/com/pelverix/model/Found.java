/*
 * One entry of the discover page, with a title, a short intro, an image url, a target url and two
 * display flags.
 */
package com.pelverix.model;

import java.io.Serializable;

/**
 * An entry of the discover page; weburl "VIP" opens the VIP zone.
 */
public class Found implements Serializable {

    private static final long serialVersionUID = 1L;

    private String title;
    private String desIntro;
    private String imgurl;
    /**
     * May be null until set, so a check against the special value should call equals on the
     * constant, not on this field.
     */
    private String weburl;
    /**
     * showLine and showTip both default to false until their setters are called.
     */
    private boolean showLine;
    private boolean showTip;

    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getDesIntro() { return desIntro; }
    public void setDesIntro(String desIntro) { this.desIntro = desIntro; }
    public String getImgurl() { return imgurl; }
    public void setImgurl(String imgurl) { this.imgurl = imgurl; }
    public String getWeburl() { return weburl; }
    public void setWeburl(String weburl) { this.weburl = weburl; }
    public boolean isShowLine() { return showLine; }
    public void setShowLine(boolean showLine) { this.showLine = showLine; }
    public boolean isShowTip() { return showTip; }
    public void setShowTip(boolean showTip) { this.showTip = showTip; }
}
