/*
 * Chooses the featured page's list key from the hobby id argument.
 */
package com.pelverix.fragment;

/**
 * 某一阅读偏好的精选页（HotActivity 中），书单按参数 CURRENT_BOOK_HOBBY_ID 选取
 */
public class BookHotFragmentCopy extends BookHotFragment {

    public BookHotFragmentCopy() {
    }

    @Override
    protected String getListKey() {
        int hobbyId = getArguments() == null ? 0 : getArguments().getInt("CURRENT_BOOK_HOBBY_ID", 0);
        // Id 3 gives LIST_KEY + "_3"; with no arguments, or id 0, the key is plain LIST_KEY.
        return hobbyId > 0 ? LIST_KEY + "_" + hobbyId : LIST_KEY;
    }
}
