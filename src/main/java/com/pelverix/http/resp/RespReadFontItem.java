/*
 * Wraps the font list from the font-list response.
 */
package com.pelverix.http.resp;

import com.pelverix.model.ReadFontItem;

import java.util.List;

/**
 * ResponseModel data of the GET_FONT_LIST call.
 */
public class RespReadFontItem {

    /**
     * Null until set, not an empty list.
     */
    private List<ReadFontItem> fonts;

    public List<ReadFontItem> getFonts() {
        return fonts;
    }

    public void setFonts(List<ReadFontItem> fonts) {
        this.fonts = fonts;
    }
}
