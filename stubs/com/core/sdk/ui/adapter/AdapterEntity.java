// Stand-in for the maker's SDK: marks a model that can be a row's data in an adapter.
package com.core.sdk.ui.adapter;

public interface AdapterEntity
{
}
