/*
 * Holder that records the adapter position before the regular bind, so bindData and click handlers
 * can read it; position stays -1 until the first bind.
 */
package recycler;

import android.content.Context;
import android.view.View;

/**
 * 可点击的列表行。适配器调用 bind(item, position)；子类实现 initViews/bindData/resetViews/refreshView/destroy。
 */
public abstract class ClickableItemHolder extends BookItemBaseHolder {

    protected int position = -1;

    public ClickableItemHolder(View itemView, Context context) {
        super(itemView, context);
    }

    public void bind(AdapterItem item, int position) {
        this.position = position;
        bind(item);
    }

    public View getRootView() {
        return itemView;
    }
}
