package com.pelverix.http.resp;

/**
 * ResponseModel data of the SHARE_URL call.
 */
public class RespShareUrl {

    private String url;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
