// Stand-in for FamiliarRecyclerView: told when the list is scrolled to its end.
package cn.iwgang.familiarrecyclerview.refresh;

public interface OnLoadMoreListener
{
    void onLoadMore();
}
