// Stand-in for FamiliarRecyclerView: a RecyclerView with header/footer/empty views, item click and long-click
// listeners, a horizontal divider and load-more at the end. Positions given to the listeners exclude headers.
package cn.iwgang.familiarrecyclerview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import cn.iwgang.familiarrecyclerview.refresh.OnLoadMoreListener;

import java.util.ArrayList;
import java.util.List;

public class FamiliarRecyclerView extends RecyclerView
{
    public interface OnItemClickListener
    {
        void onItemClick(FamiliarRecyclerView familiarRecyclerView, View view, int position);
    }

    public interface OnItemLongClickListener
    {
        boolean onItemLongClick(FamiliarRecyclerView familiarRecyclerView, View view, int position);
    }

    // Each header/footer view gets its own (negative) view type, kept while the view is known.
    private final java.util.Map<View, Integer> fixedTypes = new java.util.HashMap<View, Integer>();
    private final android.util.SparseArray<View> fixedViews = new android.util.SparseArray<View>();
    private int nextFixedType = -1000;

    private int typeOf(View fixed)
    {
        Integer t = fixedTypes.get(fixed);
        if (t == null)
        {
            t = nextFixedType--;
            fixedTypes.put(fixed, t);
            fixedViews.put(t, fixed);
        }
        return t;
    }

    private final List<View> headerViews = new ArrayList<View>();
    private final List<View> footerViews = new ArrayList<View>();
    private View emptyView;
    private RecyclerView.Adapter userAdapter;
    private WrapAdapter wrapAdapter;
    private OnItemClickListener onItemClickListener;
    private OnItemLongClickListener onItemLongClickListener;
    private OnLoadMoreListener onLoadMoreListener;
    private boolean loadingMore = false;
    private boolean itemViewHandLongClick = false;
    private boolean verSlide = false;
    private float downX;
    private float downY;
    private int touchSlop;
    private int itemRippleResource = 0;
    private Drawable dividerHorizontal;
    private boolean headerDividersEnabled = true;
    private boolean footerDividersEnabled = true;
    private boolean dividerAdded = false;

    private final AdapterDataObserver forwarder = new AdapterDataObserver()
    {
        @Override
        public void onChanged()
        {
            if (wrapAdapter != null)
                wrapAdapter.notifyDataSetChanged();
            updateEmptyView();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount)
        {
            if (wrapAdapter != null)
                wrapAdapter.notifyItemRangeChanged(positionStart + headerViews.size(), itemCount);
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount, Object payload)
        {
            if (wrapAdapter != null)
                wrapAdapter.notifyItemRangeChanged(positionStart + headerViews.size(), itemCount, payload);
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount)
        {
            if (wrapAdapter != null)
                wrapAdapter.notifyItemRangeInserted(positionStart + headerViews.size(), itemCount);
            updateEmptyView();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount)
        {
            if (wrapAdapter != null)
                wrapAdapter.notifyItemRangeRemoved(positionStart + headerViews.size(), itemCount);
            updateEmptyView();
        }

        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount)
        {
            if (wrapAdapter != null)
                wrapAdapter.notifyDataSetChanged();
        }
    };

    public FamiliarRecyclerView(Context context)
    {
        super(context);
        init(context);
    }

    public FamiliarRecyclerView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        // Only the standard RecyclerView attributes take effect here, since the attribute set goes
        // to the superclass alone; the library's own frv_ XML attributes (divider, empty view,
        // layout manager and the like) are not read by this stub.
        init(context);
    }

    public FamiliarRecyclerView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context)
    {
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // a vertical list by default, as the library's own, so header views can be inflated against it
        if (getLayoutManager() == null)
            setLayoutManager(new LinearLayoutManager(context));
        addOnScrollListener(new OnScrollListener()
        {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy)
            {
                checkLoadMore(dy);
            }
        });
    }

    // ---- adapter ----

    @Override
    public void setAdapter(RecyclerView.Adapter adapter)
    {
        if (userAdapter != null)
        {
            try
            {
                userAdapter.unregisterAdapterDataObserver(forwarder);
            }
            catch (IllegalStateException ignored)
            {
            }
        }
        userAdapter = adapter;
        if (getLayoutManager() == null)
            setLayoutManager(new LinearLayoutManager(getContext()));
        if (adapter == null)
        {
            wrapAdapter = null;
            super.setAdapter(null);
        }
        else
        {
            adapter.registerAdapterDataObserver(forwarder);
            wrapAdapter = new WrapAdapter();
            super.setAdapter(wrapAdapter);
        }
        updateEmptyView();
    }

    /** The adapter given to setAdapter (not the wrapper holding headers and footers). */
    public RecyclerView.Adapter getRealAdapter()
    {
        return userAdapter;
    }

    @Override
    public void setLayoutManager(LayoutManager layout)
    {
        super.setLayoutManager(layout);
        if (layout instanceof GridLayoutManager)
        {
            final GridLayoutManager glm = (GridLayoutManager) layout;
            final GridLayoutManager.SpanSizeLookup old = glm.getSpanSizeLookup();
            glm.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup()
            {
                @Override
                public int getSpanSize(int position)
                {
                    if (isHeaderOrFooter(position))
                        return glm.getSpanCount();
                    return old == null ? 1 : old.getSpanSize(position - headerViews.size());
                }
            });
        }
    }

    private boolean isHeaderOrFooter(int position)
    {
        int h = headerViews.size();
        int count = userAdapter == null ? 0 : userAdapter.getItemCount();
        return position < h || position >= h + count;
    }

    // ---- headers, footers, empty view ----

    public void addHeaderView(View view)
    {
        if (view == null || headerViews.contains(view))
            return;
        headerViews.add(view);
        if (wrapAdapter != null)
            wrapAdapter.notifyDataSetChanged();
    }

    public void removeHeaderView(View view)
    {
        if (headerViews.remove(view) && wrapAdapter != null)
            wrapAdapter.notifyDataSetChanged();
    }

    public void addFooterView(View view)
    {
        if (view == null || footerViews.contains(view))
            return;
        footerViews.add(view);
        if (wrapAdapter != null)
            wrapAdapter.notifyDataSetChanged();
    }

    public void removeFooterView(View view)
    {
        if (footerViews.remove(view) && wrapAdapter != null)
            wrapAdapter.notifyDataSetChanged();
    }

    public int getHeaderViewsCount()
    {
        return headerViews.size();
    }

    public int getFooterViewsCount()
    {
        return footerViews.size();
    }

    /** A view shown instead of this list while the adapter has no items. */
    public void setEmptyView(View view)
    {
        this.emptyView = view;
        updateEmptyView();
    }

    public View getEmptyView()
    {
        return emptyView;
    }

    private void updateEmptyView()
    {
        if (emptyView == null)
            return;
        boolean empty = userAdapter == null || userAdapter.getItemCount() == 0;
        emptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
        // While the adapter is empty, the whole list is hidden in this stub, headers and footers
        // included, whereas the library can keep them shown beside the empty view.
        setVisibility(empty ? View.GONE : View.VISIBLE);
    }

    // ---- listeners ----

    public void setOnItemClickListener(OnItemClickListener listener)
    {
        this.onItemClickListener = listener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener listener)
    {
        this.onItemLongClickListener = listener;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener)
    {
        this.onLoadMoreListener = listener;
    }

    /** Ends a load-more, so reaching the end asks again. */
    public void refreshBootomComplete()
    {
        loadingMore = false;
    }

    private void checkLoadMore(int dy)
    {
        if (onLoadMoreListener == null || loadingMore || dy < 0)
            return;
        LayoutManager lm = getLayoutManager();
        if (!(lm instanceof LinearLayoutManager) || wrapAdapter == null)
            return;
        int last = ((LinearLayoutManager) lm).findLastVisibleItemPosition();
        if (last >= 0 && last >= wrapAdapter.getItemCount() - 1 - footerViews.size())
        {
            loadingMore = true;
            onLoadMoreListener.onLoadMore();
        }
    }

    // ---- touch state ----

    /** True after an item was long-clicked, until set back to false. */
    public boolean getItemViewHandLongClick()
    {
        return itemViewHandLongClick;
    }

    public void setItemViewHandLongClick(boolean value)
    {
        this.itemViewHandLongClick = value;
    }

    /** True while the current touch moves mostly vertically. */
    public boolean isVerSlide()
    {
        return verSlide;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev)
    {
        switch (ev.getActionMasked())
        {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                verSlide = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = Math.abs(ev.getX() - downX);
                float dy = Math.abs(ev.getY() - downY);
                if (dy > touchSlop && dy > dx)
                    verSlide = true;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                verSlide = false;
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    // ---- looks ----

    /** Background resource given to item views that have none. */
    public void setItemRippleResource(int resId)
    {
        this.itemRippleResource = resId;
    }

    public void setDividerHorizontal(Drawable divider)
    {
        this.dividerHorizontal = divider;
        if (!dividerAdded)
        {
            dividerAdded = true;
            addItemDecoration(new DividerDecoration());
        }
        invalidateItemDecorations();
    }

    public void setHeaderDividersEnabled(boolean enabled)
    {
        this.headerDividersEnabled = enabled;
        if (dividerAdded)
            invalidateItemDecorations();
    }

    public void setFooterDividersEnabled(boolean enabled)
    {
        this.footerDividersEnabled = enabled;
        if (dividerAdded)
            invalidateItemDecorations();
    }

    private boolean wantsDivider(int position)
    {
        if (position < 0)
            return false;
        int h = headerViews.size();
        int count = userAdapter == null ? 0 : userAdapter.getItemCount();
        if (position < h)
            return headerDividersEnabled;
        if (position >= h + count)
            return footerDividersEnabled;
        return true;
    }

    private class DividerDecoration extends ItemDecoration
    {
        private int height()
        {
            if (dividerHorizontal == null)
                return 0;
            int h = dividerHorizontal.getIntrinsicHeight();
            return h > 0 ? h : 1;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, State state)
        {
            int pos = parent.getChildAdapterPosition(view);
            outRect.set(0, 0, 0, wantsDivider(pos) ? height() : 0);
        }

        @Override
        public void onDraw(Canvas c, RecyclerView parent, State state)
        {
            if (dividerHorizontal == null)
                return;
            int h = height();
            for (int i = 0; i < parent.getChildCount(); i++)
            {
                View child = parent.getChildAt(i);
                if (!wantsDivider(parent.getChildAdapterPosition(child)))
                    continue;
                int top = child.getBottom();
                dividerHorizontal.setBounds(child.getLeft(), top, child.getRight(), top + h);
                dividerHorizontal.draw(c);
            }
        }
    }

    // ---- the wrapper adapter ----

    private static class FixedHolder extends ViewHolder
    {
        FixedHolder(View itemView)
        {
            super(itemView);
        }
    }

    private class WrapAdapter extends RecyclerView.Adapter<ViewHolder>
    {
        @Override
        public int getItemCount()
        {
            return headerViews.size() + (userAdapter == null ? 0 : userAdapter.getItemCount()) + footerViews.size();
        }

        @Override
        public int getItemViewType(int position)
        {
            int h = headerViews.size();
            int count = userAdapter == null ? 0 : userAdapter.getItemCount();
            if (position < h)
                return typeOf(headerViews.get(position));
            if (position >= h + count)
                return typeOf(footerViews.get(position - h - count));
            return userAdapter.getItemViewType(position - h);
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            View fixed = viewType <= -1000 ? fixedViews.get(viewType) : null;
            if (fixed != null)
            {
                if (fixed.getParent() instanceof ViewGroup)
                    ((ViewGroup) fixed.getParent()).removeView(fixed);
                if (fixed.getLayoutParams() == null)
                    fixed.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                return new FixedHolder(fixed);
            }
            return userAdapter.onCreateViewHolder(parent, viewType);
        }

        @SuppressWarnings("unchecked")
        @Override
        public void onBindViewHolder(ViewHolder holder, int position)
        {
            if (holder instanceof FixedHolder)
                return;
            userAdapter.onBindViewHolder(holder, position - headerViews.size());
            decorateItem(holder);
        }

        @SuppressWarnings("unchecked")
        @Override
        public void onBindViewHolder(ViewHolder holder, int position, List<Object> payloads)
        {
            if (holder instanceof FixedHolder)
                return;
            userAdapter.onBindViewHolder(holder, position - headerViews.size(), payloads);
            decorateItem(holder);
        }

        private void decorateItem(final ViewHolder holder)
        {
            View item = holder.itemView;
            if (itemRippleResource != 0 && item.getBackground() == null)
                item.setBackgroundResource(itemRippleResource);
            if (onItemClickListener != null)
            {
                item.setOnClickListener(new OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        int pos = holder.getAdapterPosition() - headerViews.size();
                        if (pos >= 0 && onItemClickListener != null)
                            onItemClickListener.onItemClick(FamiliarRecyclerView.this, v, pos);
                    }
                });
            }
            if (onItemLongClickListener != null)
            {
                item.setOnLongClickListener(new OnLongClickListener()
                {
                    @Override
                    public boolean onLongClick(View v)
                    {
                        int pos = holder.getAdapterPosition() - headerViews.size();
                        if (pos < 0 || onItemLongClickListener == null)
                            return false;
                        itemViewHandLongClick = true;
                        return onItemLongClickListener.onItemLongClick(FamiliarRecyclerView.this, v, pos);
                    }
                });
            }
        }

        @SuppressWarnings("unchecked")
        @Override
        public void onViewRecycled(ViewHolder holder)
        {
            if (!(holder instanceof FixedHolder))
                userAdapter.onViewRecycled(holder);
        }

        @SuppressWarnings("unchecked")
        @Override
        public void onViewAttachedToWindow(ViewHolder holder)
        {
            if (!(holder instanceof FixedHolder))
                userAdapter.onViewAttachedToWindow(holder);
        }

        @SuppressWarnings("unchecked")
        @Override
        public void onViewDetachedFromWindow(ViewHolder holder)
        {
            if (!(holder instanceof FixedHolder))
                userAdapter.onViewDetachedFromWindow(holder);
        }
    }
}
