package com.pelverix.adapter;

/**
 * Row data that tells a mixed-list adapter which kind of row it is.
 */
public interface ItemTypeProvider {

    ItemDataType getItemDataType();
}
