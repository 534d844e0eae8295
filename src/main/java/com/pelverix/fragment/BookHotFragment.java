package com.pelverix.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.core.sdk.utils.GsonUtil;
import com.core.sdk.utils.StringUtil;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.pelverix.R;
import com.pelverix.base.BaseTask;
import com.pelverix.base.SuperFragment;
import com.pelverix.holder.HotHolder0;
import com.pelverix.holder.HotHolder2;
import com.pelverix.holder.HotHolderBase;
import com.pelverix.model.Book;
import com.pelverix.model.JXImageItem;
import com.pelverix.model.JXModel;
import com.pelverix.task.BookListLoadTask;
import com.pelverix.util.EventTracker;

import java.util.ArrayList;
import java.util.List;

import api.BookCacheService;
import roboguice.inject.InjectView;

/**
 * 精选页：顶部图片横幅（JXModel 的轮播图，HotHolder2），下面每三本书一张卡片（HotHolder0）
 */
public class BookHotFragment extends SuperFragment {

    /** 精选页的书单和版面在服务器上的键 */
    public static final String LIST_KEY = "hot";
    public static final String JX_KEY = "jx";

    private static final int TYPE_BANNER = 0;
    private static final int TYPE_CARD = 1;

    @InjectView(R.id.fg_book_hot_list)
    ListView listView;

    /** 每一行：轮播图列表或三本书的列表 */
    private final List<Object> rows = new ArrayList<Object>();
    private final List<Integer> rowTypes = new ArrayList<Integer>();
    private HotAdapter adapter;

    /**
     * 记录卡片中书籍的点击
     */
    public static void reportCardClick(String tagName, String bookTitle) {
        EventTracker.trackEventWithLabel("Hot_Card_Click", tagName + "-" + bookTitle);
    }

    /** 书单的键；子类按偏好取不同的书单 */
    protected String getListKey() {
        return LIST_KEY;
    }

    @Override
    protected int getContentView() {
        return R.layout.fg_book_hot;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        adapter = new HotAdapter();
        listView.setAdapter(adapter);
        loadFeatured();
    }

    private void loadFeatured() {
        new BaseTask(getActivity()) {
            private JXModel jxModel;

            @Override
            protected Object execute() throws Exception {
                // The banner layout is optional: without it only the book cards show.
                try {
                    String json = new BookCacheService().loadBookListJson(JX_KEY, "0");
                    JsonElement data = StringUtil.isNotEmpty(json) && json.trim().startsWith("{")
                            ? JsonParser.parseString(json).getAsJsonObject().get("returnJSON") : null;
                    if (data != null && data.isJsonObject()) {
                        jxModel = GsonUtil.getGson().fromJson(data, JXModel.class);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return new BookListLoadTask(getContext(), getListKey()).loadBookList();
            }

            @Override
            protected void onSuccess(Object result) throws Exception {
                rows.clear();
                rowTypes.clear();
                if (jxModel != null && jxModel.getCarousels() != null && jxModel.getCarousels().size() > 0) {
                    rows.add(jxModel.getCarousels());
                    rowTypes.add(TYPE_BANNER);
                }
                if (result instanceof List) {
                    List<?> books = (List<?>) result;
                    for (int i = 0; i < books.size(); i += 3) {
                        List<Book> card = new ArrayList<Book>();
                        for (int j = i; j < Math.min(i + 3, books.size()); j++) {
                            card.add((Book) books.get(j));
                        }
                        rows.add(card);
                        rowTypes.add(TYPE_CARD);
                    }
                }
                if (rows.isEmpty()) {
                    setEmptyInfo(R.drawable.ic_book_default, "暂无精选内容", "请稍后再试", false);
                    showEmptyView();
                } else {
                    hideEmptyView();
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            protected void onException(Exception e) throws RuntimeException {
                showErrorView(e);
            }
        }.start();
    }

    private class HotAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return rows.size();
        }

        @Override
        public Object getItem(int position) {
            return rows.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            return rowTypes.get(position);
        }

        @Override
        @SuppressWarnings("unchecked")
        public View getView(int position, View convertView, ViewGroup parent) {
            boolean banner = getItemViewType(position) == TYPE_BANNER;
            HotHolderBase holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext())
                        .inflate(banner ? R.layout.item_hot_2 : R.layout.item_hot_0, parent, false);
                holder = banner ? new HotHolder2() : new HotHolder0();
                holder.initViews(convertView);
                convertView.setTag(holder);
            } else {
                holder = (HotHolderBase) convertView.getTag();
            }
            if (banner) {
                ((HotHolder2) holder).setData((List<JXImageItem>) rows.get(position));
            } else {
                ((HotHolder0) holder).setData((List<Book>) rows.get(position));
            }
            holder.bindData();
            holder.bindCovers();
            return convertView;
        }
    }
}
