/*
 * Builds a generic list row in code and binds it through a Binder the adapter supplies. buildRow
 * lays out, in order, an icon, a vertical text column holding the title and subtitle, and a
 * right-hand label. The constructor then finds each view by child index. onBindItem passes the
 * item's data, state and position to the binder. onResetViews hides the optional views and clears
 * the title and background.
 */
package com.pelverix.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.core.sdk.ui.holder.BaseViewHolder;

/**
 * Plain list row built in code for adapters without a row holder of their own: an icon, a title,
 * a second line and a right-hand label. The adapter fills it in {@link Binder#bindRow}.
 */
public class RowHolder<D, S> extends BaseViewHolder<D, S> {

    /** Fills a row from its item. */
    public interface Binder<D, S> {
        /**
         * Called on every bind with the item's data, its state (which may be null) and the row
         * position.
         */
        void bindRow(RowHolder<D, S> row, D data, S state, int position);
    }

    public final ImageView icon;
    public final TextView title;
    public final TextView subtitle;
    public final TextView right;
    private final Binder<D, S> binder;

    public RowHolder(Context context, Binder<D, S> binder) {
        this(context, binder, buildRow(context));
    }

    /**
     * The field lookups rely on buildRow's order: root children 0, 1 and 2 are icon, texts and
     * right; text children 0 and 1 are title and subtitle. CategoryAdapter keeps only those first
     * two children of the text column.
     */
    private RowHolder(Context context, Binder<D, S> binder, LinearLayout root) {
        super(root, context);
        this.binder = binder;
        icon = (ImageView) root.getChildAt(0);
        LinearLayout texts = (LinearLayout) root.getChildAt(1);
        title = (TextView) texts.getChildAt(0);
        subtitle = (TextView) texts.getChildAt(1);
        right = (TextView) root.getChildAt(2);
    }

    private static LinearLayout buildRow(Context context) {
        float d = context.getResources().getDisplayMetrics().density;
        int pad = (int) (12 * d);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.HORIZONTAL);
        root.setGravity(Gravity.CENTER_VERTICAL);
        root.setPadding(pad, pad, pad, pad);
        ImageView icon = new ImageView(context);
        icon.setVisibility(View.GONE);
        LinearLayout.LayoutParams iconLp = new LinearLayout.LayoutParams((int) (40 * d), (int) (40 * d));
        iconLp.rightMargin = pad;
        root.addView(icon, iconLp);
        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(context);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        title.setTextColor(0xff353c46);
        TextView sub = new TextView(context);
        sub.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        sub.setTextColor(0xff919191);
        sub.setVisibility(View.GONE);
        texts.addView(title);
        texts.addView(sub);
        // Weight 1 with zero width lets the text column take the space the icon and right label
        // leave.
        root.addView(texts, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        TextView right = new TextView(context);
        right.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        right.setTextColor(0xff529bff);
        right.setVisibility(View.GONE);
        root.addView(right);
        return root;
    }

    /** Sets a text and shows the view, or hides it for empty text. */
    public static void show(TextView view, CharSequence text) {
        // Null becomes "" so no stale text remains. Both null and "" hide the view.
        view.setText(text == null ? "" : text);
        view.setVisibility(text == null || text.length() == 0 ? View.GONE : View.VISIBLE);
    }

    public void setIcon(int resId) {
        // Resource 0 hides the icon but leaves the old image set.
        if (resId != 0) icon.setImageResource(resId);
        icon.setVisibility(resId == 0 ? View.GONE : View.VISIBLE);
    }

    @Override
    protected void onBindItem() {
        // With no binder or no item, the row stays as it was last reset or bound.
        if (binder != null && getItem() != null) {
            binder.bindRow(this, getItem().getData(), getItem().getState(), getPosIndex());
        }
    }

    @Override
    protected void onResetViews() {
        title.setText("");
        show(subtitle, null);
        show(right, null);
        icon.setVisibility(View.GONE);
        // Colour 0 is transparent, undoing a background that FontThemeAdapter set on a reused row.
        getRootView().setBackgroundColor(0);
    }
}
