/*
 * Loads the VIP area's card list from /Book/GetVipCards. The type is sent as a string alongside
 * the current user id, and onSuccess narrows the List<VipCard> result.
 */
package com.pelverix.task;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.pelverix.base.BaseTask;
import com.pelverix.model.VipCard;

import java.util.List;

/**
 * VIP 专区的书卡片（type 0 首屏，2 其余）
 */
public class VipCardLoadTask extends BaseTask {
    private final int type;

    public VipCardLoadTask(Context context, int type) {
        super(context);
        this.type = type;
    }

    @Override
    protected Object execute() throws Exception {
        return TaskApi.get().fetch("/Book/GetVipCards", TaskApi.params("type", String.valueOf(type)),
                new TypeToken<List<VipCard>>() {
                }.getType());
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void onSuccess(Object result) throws Exception {
        // An unchecked cast: generics are erased, so only the List itself is checked here. A wrong
        // element type would fail later, when an element is read.
        onSuccess((List<VipCard>) result);
    }

    protected void onSuccess(List<VipCard> cards) throws Exception {
        super.onSuccess(cards);
    }

    public int getType() {
        return type;
    }
}
