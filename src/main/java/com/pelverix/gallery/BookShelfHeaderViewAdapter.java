/*
 * Supplies a pager with one clickable advert image per page from a shared list of advert items.
 * getView maps each position onto the list by remainder, builds a fresh ImageView, loads the cover
 * into it and attaches an AdvertClickListener that passes the item and the adapter's context on to
 * AdvertFragment when tapped. setItems can swap the list, and getCount and getSize both report its
 * current size.
 */
package com.pelverix.gallery;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.pelverix.fragment.AdvertFragment;
import com.pelverix.model.AdvertLocationItem;
import com.pelverix.util.ImageLoader;

import java.io.Serializable;
import java.util.List;

public class BookShelfHeaderViewAdapter extends RecyclingPagerAdapter {

    /**
     * volatile, so a list set by setItems on one thread is seen by getView on another.
     */
    private volatile List<AdvertLocationItem> items = null;
    private Context  context;

    @Override
    public View getView(int position, View convertView, ViewGroup container) {
        // The remainder wraps positions at or past the size, e.g. position 7 with 5 items shows
        // item 2; an empty list makes this divide by zero and throw.
        position = position % items.size();
        // A negative position leaves a negative remainder (-3 % 5 is -3), which is reset to the
        // first item.
        if (position < 0)
            position = 0;
        AdvertLocationItem item = items.get(position);
        // convertView is not reused; each call returns a new view.
        ImageView im = new ImageView(container.getContext());
        ImageLoader.loadImage(item.getCoverUrl(),item, im);
        im.setOnClickListener(new AdvertClickListener(item,context));
        return im;
    }

    /**
     * Serializable click handler; setAdvert retargets an existing listener to another item without
     * building a new one.
     */
    public static class AdvertClickListener implements View.OnClickListener,Serializable{
        private static final long serialVersionUID = 1L;
        protected AdvertLocationItem advert;
        protected Context context;
        public AdvertClickListener(AdvertLocationItem advert,Context context){
            this.advert=advert;
            this.context=context;
        }
        public void setAdvert(AdvertLocationItem advert) {
            this.advert = advert;
        }
        @Override
        public void onClick(View v) {
            AdvertFragment.handleAdvertClick(this.advert,context);
        }
    }

    public BookShelfHeaderViewAdapter(List<AdvertLocationItem> items,Context context) {
        this.items = items;
        this.context=context;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    public int getSize() {
        return items.size();
    }

    public List<AdvertLocationItem> getItems() {
        return items;
    }

    public void setItems(List<AdvertLocationItem> items) {
        this.items = items;
    }
}
