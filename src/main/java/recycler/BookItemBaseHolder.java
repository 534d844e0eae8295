/*
 * Base RecyclerView holder that runs its subclass hooks in a fixed order. initViews runs once,
 * lazily, on the first bind or refresh. bind resets the views only when an item was bound before,
 * then stores the new item and calls bindData. refresh redraws only while an item is bound, and
 * release calls destroy and drops the item.
 */
package recycler;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 书籍列表行(RecyclerView)。适配器调用 bind(item)；子类实现 initViews/bindData/resetViews/refreshView/destroy。
 */
public abstract class BookItemBaseHolder extends RecyclerView.ViewHolder {

    private final Context context;
    private AdapterItem item;
    private boolean viewsInitialized = false;

    public BookItemBaseHolder(View itemView, Context context) {
        super(itemView);
        this.context = context != null ? context : itemView.getContext();
        // Stores the holder as the view's tag, so code that has only the row view can reach its
        // holder.
        itemView.setTag(this);
    }

    public void bind(AdapterItem item) {
        ensureViews();
        if (this.item != null) {
            resetViews();
        }
        this.item = item;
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

    public View findView(int id) {
        return itemView.findViewById(id);
    }

    public Context getContext() {
        return context;
    }

    public AdapterItem getItem() {
        return item;
    }

    protected abstract void initViews(View itemView);

    protected abstract void bindData();

    protected abstract void resetViews();

    protected abstract void refreshView();

    protected abstract void destroy();
}
