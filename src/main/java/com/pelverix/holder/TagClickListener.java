package com.pelverix.holder;

import android.view.View;

import com.pelverix.model.HotModelByTag;

/**
 * Told when a tag button of a featured-page row is tapped.
 */
public interface TagClickListener {

    void onTagClick(View view, int index, HotModelByTag item);
}
