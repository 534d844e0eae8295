// Stand-in for the maker's SDK: a side drawer (menu on the left, content on the right) built in code.
package com.core.sdk.ui.menu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class MenuDrawer extends FrameLayout
{
    public static final int STATE_CLOSED = 0;
    public static final int STATE_CLOSING = 1;
    public static final int STATE_DRAGGING = 2;
    public static final int STATE_OPENING = 4;
    public static final int STATE_OPEN = 8;

    public interface OnDrawerStateChangeListener
    {
        void onDrawerStateChange(int oldState, int newState);

        void onDrawerSlide(float openRatio, int offsetPixels);
    }

    public interface OnInterceptMoveEventListener
    {
        boolean isViewDraggable(View v, int dx, int x, int y);
    }

    private final FrameLayout menuContainer;
    private final FrameLayout contentContainer;
    private int state = STATE_CLOSED;
    private OnDrawerStateChangeListener stateListener;
    private OnInterceptMoveEventListener interceptListener;

    public MenuDrawer(Context context)
    {
        super(context);
        menuContainer = new FrameLayout(context);
        contentContainer = new FrameLayout(context);
        addView(menuContainer, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        addView(contentContainer, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        menuContainer.setVisibility(View.INVISIBLE);
    }

    public void setMenuView(int layoutResId)
    {
        menuContainer.removeAllViews();
        LayoutInflater.from(getContext()).inflate(layoutResId, menuContainer, true);
    }

    public void setMenuView(View view)
    {
        menuContainer.removeAllViews();
        menuContainer.addView(view);
    }

    public void setContentView(View view)
    {
        contentContainer.removeAllViews();
        contentContainer.addView(view, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public View getMenuContainer()
    {
        return menuContainer;
    }

    public ViewGroup getContentContainer()
    {
        return contentContainer;
    }

    public int getDrawerState()
    {
        return state;
    }

    public boolean isMenuVisible()
    {
        return state == STATE_OPEN || state == STATE_OPENING;
    }

    public void openMenu()
    {
        openMenu(true);
    }

    public void openMenu(boolean animate)
    {
        if (state == STATE_OPEN)
            return;
        menuContainer.setVisibility(View.VISIBLE);
        int offset = menuWidth();
        contentContainer.setTranslationX(offset);
        if (stateListener != null)
            stateListener.onDrawerSlide(1f, offset);
        setState(STATE_OPEN);
    }

    public void closeMenu()
    {
        closeMenu(true);
    }

    public void closeMenu(boolean animate)
    {
        if (state == STATE_CLOSED)
            return;
        contentContainer.setTranslationX(0);
        menuContainer.setVisibility(View.INVISIBLE);
        if (stateListener != null)
            stateListener.onDrawerSlide(0f, 0);
        setState(STATE_CLOSED);
    }

    public void toggleMenu()
    {
        if (isMenuVisible())
            closeMenu(true);
        else
            openMenu(true);
    }

    private int menuWidth()
    {
        int w = getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
        return (int) (w * 0.8f);
    }

    private void setState(int newState)
    {
        int old = state;
        state = newState;
        if (old != newState && stateListener != null)
            stateListener.onDrawerStateChange(old, newState);
    }

    public void setOnDrawerStateChangeListener(OnDrawerStateChangeListener listener)
    {
        this.stateListener = listener;
    }

    public void setOnInterceptMoveEventListener(OnInterceptMoveEventListener listener)
    {
        this.interceptListener = listener;
    }

    /** Asks the listener whether a view may be dragged (the drawer itself is opened by calls only). */
    public boolean isViewDraggable(View v, int dx, int x, int y)
    {
        return interceptListener != null && interceptListener.isViewDraggable(v, dx, x, y);
    }
}
