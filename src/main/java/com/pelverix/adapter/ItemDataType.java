package com.pelverix.adapter;

/**
 * Kind of data a mixed list row holds, so an adapter can pick the row view.
 */
public enum ItemDataType {
    ADVERT
}
