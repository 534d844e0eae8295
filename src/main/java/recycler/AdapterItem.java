/*
 * List row built on the SDK adapter item, adding an optional listener for clicks on controls
 * inside the row. Holders call notifyItemClick with the clicked view and any extra value, and the
 * item forwards itself with them to the listener, or does nothing when none is set.
 */
package recycler;

import android.view.View;

/**
 * 列表中的一行：数据、状态和行内点击的监听。
 */
public class AdapterItem extends com.core.sdk.ui.adapter.AdapterItem<Object, Object> {

    /** 行内某个控件被点击 */
    public interface OnItemClickListener {
        void onItemClick(AdapterItem item, View view, Object extra);
    }

    private OnItemClickListener onItemClickListener;

    public AdapterItem(Object data, Object state) {
        super(data, state);
    }

    public AdapterItem(Object data, Object state, OnItemClickListener listener) {
        super(data, state);
        this.onItemClickListener = listener;
    }

    public OnItemClickListener getOnItemClickListener() {
        return onItemClickListener;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    /** 通知监听者：view 被点击，extra 为附加信息(如行号、选中状态) */
    public void notifyItemClick(View view, Object extra) {
        if (onItemClickListener != null) {
            onItemClickListener.onItemClick(this, view, extra);
        }
    }
}
