package com.pelverix.http.resp;

import com.pelverix.model.MsgItem;

import java.util.List;

/**
 * ResponseModel data of the GET_MESSAGE_LIST_C / _U call.
 */
public class RespMsgItem {

    private List<MsgItem> msgs;

    public List<MsgItem> getMsgs() {
        return msgs;
    }

    public void setMsgs(List<MsgItem> msgs) {
        this.msgs = msgs;
    }
}
