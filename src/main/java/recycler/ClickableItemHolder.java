package recycler;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 可点击的列表行。适配器调用 bind(item, position)；子类实现 initViews/bindData/resetViews/refreshView/destroy。
 */
public abstract class ClickableItemHolder extends RecyclerView.ViewHolder {

    private final Context context;
    private AdapterItem item;
    private boolean viewsInitialized = false;
    protected int position = -1;

    public ClickableItemHolder(View itemView, Context context) {
        super(itemView);
        this.context = context != null ? context : itemView.getContext();
        itemView.setTag(this);
    }

    // ---------------- 适配器调用 ----------------

    public void bind(AdapterItem item, int position) {
        ensureViews();
        if (this.item != null) {
            resetViews();
        }
        this.item = item;
        this.position = position;
        bindData();
    }

    public void refresh() {
        ensureViews();
        if (item != null) {
            refreshView();
        }
    }

    public void release() {
        destroy();
        item = null;
    }

    private void ensureViews() {
        if (!viewsInitialized) {
            viewsInitialized = true;
            initViews(itemView);
        }
    }

    // ---------------- 子类使用 ----------------

    public View findView(int id) {
        return itemView.findViewById(id);
    }

    public Context getContext() {
        return context;
    }

    public AdapterItem getItem() {
        return item;
    }

    public View getRootView() {
        return itemView;
    }


    protected abstract void initViews(View itemView);

    protected abstract void bindData();

    protected abstract void resetViews();

    protected abstract void refreshView();

    protected abstract void destroy();
}
