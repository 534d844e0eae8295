/*
 * Builds the featured page as one ListView whose rows live in two parallel lists: rows holds each
 * row's data and rowTypes its type, which picks both the layout from LAYOUTS and the holder class.
 * loadFeatured fetches the optional layout model and the book list in a BaseTask. onSuccess then
 * rebuilds the rows, first the featured sections through addFeaturedRows and then the books in
 * cards of three. Clicks are resolved by the row object itself: tagsTitle, the titles mapped in
 * titleTags, books and notices each open a different screen, while tag holders call back into
 * onTagClick.
 */
package com.pelverix.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.core.sdk.utils.GsonUtil;
import com.core.sdk.utils.StringUtil;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.pelverix.R;
import com.pelverix.activity.BookDetailsActivity;
import com.pelverix.activity.BookListActivity;
import com.pelverix.activity.HotActivity;
import com.pelverix.activity.HotTagsActivity;
import com.pelverix.base.BaseTask;
import com.pelverix.base.SuperFragment;
import com.pelverix.holder.HotHolder0;
import com.pelverix.holder.HotHolder10;
import com.pelverix.holder.HotHolder11;
import com.pelverix.holder.HotHolder12;
import com.pelverix.holder.HotHolder2;
import com.pelverix.holder.HotHolder3;
import com.pelverix.holder.HotHolder6;
import com.pelverix.holder.HotHolderBase;
import com.pelverix.holder.TagClickListener;
import com.pelverix.model.Book;
import com.pelverix.model.BookTag;
import com.pelverix.model.HotModelByBag;
import com.pelverix.model.HotModelByCardTitle;
import com.pelverix.model.HotModelByTag;
import com.pelverix.model.JXBookBag;
import com.pelverix.model.JXBookTagInfo;
import com.pelverix.model.JXModel;
import com.pelverix.model.JXPlateInfo;
import com.pelverix.model.NoticeTmpModel;
import com.pelverix.task.BookListLoadTask;
import com.pelverix.util.EventTracker;
import com.pelverix.util.LandUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import api.BookCacheService;
import roboguice.inject.InjectView;

/**
 * 精选页：JXModel 的轮播图（HotHolder2）、各偏好的版块（HotHolder10，进 HotActivity）、小喇叭（HotHolder11）、
 * 标签书籍（标题 HotHolder3 + 书 HotHolder6）、热门标签（HotHolder3 + HotHolder10）、焦点图（HotHolder2）、
 * 书包（HotHolder12），下面每三本书一张卡片（HotHolder0）
 */
public class BookHotFragment extends SuperFragment implements TagClickListener, AdapterView.OnItemClickListener {

    /** 精选页的书单和版面在服务器上的键 */
    public static final String LIST_KEY = "hot";
    public static final String JX_KEY = "jx";

    /**
     * Each type is also the index of its layout in LAYOUTS and must stay below LAYOUTS.length,
     * which is the adapter's view type count.
     */
    private static final int TYPE_BANNER = 0;
    private static final int TYPE_CARD = 1;
    private static final int TYPE_TITLE = 2;
    private static final int TYPE_BOOK = 3;
    private static final int TYPE_TAGS = 4;
    private static final int TYPE_NOTICE = 5;
    private static final int TYPE_BAG = 6;
    private static final int TYPE_PLATES = 7;
    /**
     * Indexed by the TYPE_ constants; TYPE_TAGS and TYPE_PLATES share one layout but keep separate
     * types.
     */
    private static final int[] LAYOUTS = {R.layout.item_hot_2, R.layout.item_hot_0, R.layout.item_hot_3,
            R.layout.item_hot_6, R.layout.item_hot_10, R.layout.item_hot_11, R.layout.item_hot_12, R.layout.item_hot_10};
    private static final int TITLE_COLOR = 0xff529bff;

    @InjectView(R.id.fg_book_hot_list)
    ListView listView;

    /** 每一行的数据，类型见 rowTypes */
    private final List<Object> rows = new ArrayList<Object>();
    /**
     * Always the same length as rows: addRow appends to both and onSuccess clears both together.
     */
    private final List<Integer> rowTypes = new ArrayList<Integer>();
    /**
     * Every holder the adapter creates, kept so onDestroyView can stop each one.
     */
    private final List<HotHolderBase<?>> holders = new ArrayList<HotHolderBase<?>>();
    /** 各偏好的版块（点击进 HotActivity）；热门标签的标题（点击进 HotTagsActivity） */
    private List<HotModelByTag> plates;
    /**
     * Compared by identity in onItemClick to open the full tag list.
     */
    private HotModelByCardTitle tagsTitle;
    /**
     * Maps each tag section's title row to the tag it opens; bag titles are not put here.
     */
    private final Map<HotModelByCardTitle, HotModelByTag> titleTags = new HashMap<HotModelByCardTitle, HotModelByTag>();
    private HotAdapter adapter;

    /**
     * 记录卡片中书籍的点击
     */
    public static void reportCardClick(String tagName, String bookTitle) {
        // The label joins the two names with a dash, so tag A and book B give A-B.
        EventTracker.trackEventWithLabel("Hot_Card_Click", tagName + "-" + bookTitle);
    }

    /** 书单的键；子类按偏好取不同的书单 */
    protected String getListKey() {
        // Read inside loadFeatured's task each time the list loads.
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
        listView.setOnItemClickListener(this);
        // Rows stay empty, and the adapter shows nothing, until the task succeeds.
        loadFeatured();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Each holder that getView created is stopped when the views go away.
        for (HotHolderBase<?> holder : holders) {
            holder.stop();
        }
    }

    private void addRow(int type, Object data) {
        rows.add(data);
        rowTypes.add(type);
    }

    private static HotModelByTag tagModel(String title, String iconUrl, String tagId) {
        HotModelByTag tag = new HotModelByTag();
        tag.setTitle(title);
        tag.setIconUrl(iconUrl);
        tag.setTagId(tagId);
        return tag;
    }

    private static HotModelByCardTitle cardTitle(String title, String rightText) {
        HotModelByCardTitle cardTitle = new HotModelByCardTitle();
        cardTitle.setTitle(title);
        cardTitle.setRightText(rightText);
        cardTitle.setTextColor(TITLE_COLOR);
        return cardTitle;
    }

    /** JXModel 中除书籍卡片外的各部分，按其 holder 的行加入 */
    private void addFeaturedRows(JXModel jx) {
        // Sections are added in a fixed order: carousel, plates, notice, tag sections with the
        // hot-tags rows, focus banner, then bags; a null or empty part adds no rows.
        if (jx.getCarousels() != null && jx.getCarousels().size() > 0) {
            addRow(TYPE_BANNER, jx.getCarousels());
        }
        if (jx.getIcons() != null && jx.getIcons().size() > 0) {
            // Kept in a field because onTagClick uses membership in this list to tell a plate from
            // a tag.
            plates = new ArrayList<HotModelByTag>();
            for (JXPlateInfo plate : jx.getIcons()) {
                plates.add(tagModel(plate.getName(), plate.getIcon(), plate.getId()));
            }
            addRow(TYPE_PLATES, plates);
        }
        if (jx.getBuglets() != null && jx.getBuglets().size() > 0) {
            NoticeTmpModel notice = new NoticeTmpModel();
            notice.setLst(jx.getBuglets());
            addRow(TYPE_NOTICE, notice);
        }
        if (jx.getBookTags() != null && jx.getBookTags().size() > 0) {
            List<HotModelByTag> tags = new ArrayList<HotModelByTag>();
            for (JXBookTagInfo info : jx.getBookTags()) {
                // Each tag gives a title row followed by one row per book; a tag with 3 books and
                // one with 2 add 2 + 3 + 2 = 7 rows, and the hot-tags title and tag rows follow
                // after the loop.
                HotModelByCardTitle title = cardTitle(info.getTagName(), "更多");
                tags.add(tagModel(info.getTagName(), null, info.getTagId()));
                // The same title object that becomes the row is the key, so onItemClick later
                // finds this tag from the clicked row.
                titleTags.put(title, tags.get(tags.size() - 1));
                addRow(TYPE_TITLE, title);
                for (Book book : info.getBooks() == null ? new ArrayList<Book>() : info.getBooks()) {
                    addRow(TYPE_BOOK, book);
                }
            }
            // Built once after all tag sections, so the hot-tags row lists the same tags whose
            // sections appear above it.
            tagsTitle = cardTitle("热门标签", "更多");
            addRow(TYPE_TITLE, tagsTitle);
            addRow(TYPE_TAGS, tags);
        }
        if (jx.getFocus() != null && jx.getFocus().size() > 0) {
            addRow(TYPE_BANNER, jx.getFocus());
        }
        for (JXBookBag bag : jx.getBags() == null ? new ArrayList<JXBookBag>() : jx.getBags()) {
            HotModelByBag model = new HotModelByBag();
            model.setId(bag.getId());
            model.setTitle(bag.getTitle());
            model.setIntro(bag.getIntro());
            List<String> covers = new ArrayList<String>();
            // Only the cover URLs of the bag's books are kept for the bag row.
            for (Book book : bag.getBooks() == null ? new ArrayList<Book>() : bag.getBooks()) {
                covers.add(book.getBookCoverURL());
            }
            model.setCovers(covers);
            model.setOriginalCoin(bag.getOriginalCoin());
            model.setCurrentCoin(bag.getCurrentCoin());
            model.setEndTime(bag.getEndTime());
            // A bag title carries no right-hand text, unlike the tag section titles.
            addRow(TYPE_TITLE, cardTitle(bag.getTitle(), null));
            addRow(TYPE_BAG, model);
        }
    }

    /** 版块进该偏好的精选页，标签进该标签的书籍列表 */
    @Override
    public void onTagClick(View view, int index, HotModelByTag item) {
        if (plates != null && plates.contains(item)) {
            // Plate tag ids must be decimal integers, or Integer.parseInt throws
            // NumberFormatException.
            startActivity(HotActivity.createIntent(getActivity(), Integer.parseInt(item.getTagId()), item.getTitle()));
        } else {
            // Any item not in plates, including a tag reached through a section title, opens the
            // book list for a BookTag built from its id and title.
            BookTag tag = new BookTag();
            tag.setId(item.getTagId());
            tag.setTagName(item.getTitle());
            startActivity(BookListActivity.createIntent(getActivity(), tag));
        }
    }

    /** 标签书籍的标题进该标签的书籍列表，热门标签的标题进全部标签，书进书籍详情，小喇叭进它的落地页 */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The row object decides the target; position is used straight as an index into rows.
        Object row = rows.get(position);
        if (row == tagsTitle) {
            startActivity(HotTagsActivity.createIntent(getActivity()));
        } else if (titleTags.containsKey(row)) {
            onTagClick(view, position, titleTags.get(row));
        } else if (row instanceof Book) {
            startActivity(BookDetailsActivity.buildBookIntent(getActivity(), (Book) row, getClass().getSimpleName()));
        } else if (row instanceof NoticeTmpModel && ((NoticeTmpModel) row).getSelItem() != null) {
            // Only a notice row that has a selected item leads anywhere.
            LandUtil.handleLand(getActivity(), ((NoticeTmpModel) row).getSelItem().getLand());
        }
    }

    private void loadFeatured() {
        new BaseTask(getActivity()) {
            private JXModel jxModel;

            @Override
            protected Object execute() throws Exception {
                // The banner layout is optional: without it only the book cards show.
                try {
                    // Any load or parse failure is caught around this block so it cannot stop the
                    // book list load below.
                    String json = new BookCacheService().loadBookListJson(JX_KEY, "0");
                    // The text must trim to something starting with a brace, and its returnJSON
                    // member must be a JSON object; otherwise jxModel stays null.
                    JsonElement data = StringUtil.isNotEmpty(json) && json.trim().startsWith("{")
                            ? JsonParser.parseString(json).getAsJsonObject().get("returnJSON") : null;
                    if (data != null && data.isJsonObject()) {
                        jxModel = GsonUtil.getGson().fromJson(data, JXModel.class);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Failures of the book list load are not caught here and propagate out of execute.
                return new BookListLoadTask(getContext(), getListKey()).loadBookList();
            }

            @Override
            protected void onSuccess(Object result) throws Exception {
                // Clears the rows before rebuilding, so a reload does not append to the old page.
                rows.clear();
                rowTypes.clear();
                if (jxModel != null) {
                    addFeaturedRows(jxModel);
                }
                if (result instanceof List) {
                    List<?> books = (List<?>) result;
                    // Books are grouped three per card row, so 7 books give cards of books 0-2,
                    // 3-5 and 6.
                    for (int i = 0; i < books.size(); i += 3) {
                        List<Book> card = new ArrayList<Book>();
                        for (int j = i; j < Math.min(i + 3, books.size()); j++) {
                            card.add((Book) books.get(j));
                        }
                        addRow(TYPE_CARD, card);
                    }
                }
                // The empty view shows only when neither the layout model nor the book list added
                // any row.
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
            // Must cover every value getItemViewType returns, which is why the count comes from
            // LAYOUTS.
            return LAYOUTS.length;
        }

        @Override
        public int getItemViewType(int position) {
            return rowTypes.get(position);
        }

        private HotHolderBase<?> newHolder(int type) {
            switch (type) {
                case TYPE_BANNER: return new HotHolder2();
                case TYPE_CARD: return new HotHolder0();
                case TYPE_TITLE: return new HotHolder3();
                case TYPE_BOOK: return new HotHolder6();
                case TYPE_TAGS:
                case TYPE_PLATES:
                    HotHolder10 tags = new HotHolder10();
                    // Both tag rows and plate rows call back into onTagClick, which tells them
                    // apart.
                    tags.setListener(BookHotFragment.this);
                    return tags;
                case TYPE_NOTICE: return new HotHolder11();
                // Reached by TYPE_BAG, the only type without its own case.
                default: return new HotHolder12();
            }
        }

        @Override
        @SuppressWarnings({"unchecked", "rawtypes"})
        public View getView(int position, View convertView, ViewGroup parent) {
            int type = getItemViewType(position);
            HotHolderBase holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(LAYOUTS[type], parent, false);
                holder = newHolder(type);
                holder.initViews(convertView);
                convertView.setTag(holder);
                holders.add(holder);
            } else {
                // ListView hands back only a view made for the same view type, so the stored
                // holder matches this row's type.
                holder = (HotHolderBase) convertView.getTag();
            }
            // Every row is rebound on each call, with setData, bindData and bindCovers in that
            // order.
            holder.setData(rows.get(position));
            holder.bindData();
            holder.bindCovers();
            return convertView;
        }
    }
}
