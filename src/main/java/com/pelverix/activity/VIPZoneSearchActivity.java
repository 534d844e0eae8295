/*
 * Searches VIP books by keyword and pages the results in a pull-to-refresh list. A text watcher
 * keeps the typed keyword and the clear buttons in step with the edit box. The search button, the
 * keyboard action and the list's refresh gestures all end in search(), which runs one keyword
 * search task at a time. The task's callbacks fill or clear the adapter, switch between the list
 * and the no-data layout, and reset the refresh indicators and the busy flag. Tapping a result
 * opens its book details.
 */
package com.pelverix.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.core.sdk.ui.listview.PullToRefreshListView;
import com.core.sdk.utils.StringUtil;
import com.core.sdk.utils.ToastUtil;
import com.pelverix.R;
import com.pelverix.adapter.BookListAdapter2;
import com.pelverix.base.SupperActivity;
import com.pelverix.enums.VIPReqType;
import com.pelverix.model.bookdetail.BookItem;
import com.pelverix.task.KeyWordSearchTask;
import com.pelverix.util.KeyBoardManager;

import java.util.List;

import roboguice.inject.InjectView;

/**
 * 关键字搜索结果
 */
public class VIPZoneSearchActivity extends SupperActivity implements View.OnClickListener, AdapterView.OnItemClickListener, PullToRefreshListView.OnRefreshListener
{

    @InjectView(R.id.act_vip_zone_search_back_new)
    View backView;

    @InjectView(R.id.layout_actionbar_search_txt_new)
    EditText searchEdit;

    @InjectView(R.id.layout_actionbar_delete_search_img_new)
    View clearView;

    @InjectView(R.id.layout_actionbar_delete_search_word)
    View clearWord;

    @InjectView(R.id.layout_actionbar_search_iv)
    View searchButton;

    @InjectView(R.id.tv_without_root_layout)
    View noDataLayout;

    @InjectView(R.id.tv_without_data_msg)
    TextView noDataMessage;

    @InjectView(R.id.tv_with_out_data_desc)
    TextView noDataDesc;

    @InjectView(R.id.tv_without_data_img)
    ImageView noDataImage;

    @InjectView(R.id.act_vip_zone_list)
    PullToRefreshListView resultList;

    private BookListAdapter2 resultAdapter;

    /**
     * The text currently in the edit box, updated on every change; a new first-page search reads
     * it.
     */
    private String keyword = "";

    /** The keyword of the results shown; later pages go on with it. */
    private String searchedKeyword = "";

    private TextWatcher textWatcher = new TextWatcher()
    {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after)
        {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count)
        {

        }

        @Override
        public void afterTextChanged(Editable s)
        {
            // Empty text hides both clear views and empties the keyword, so a search then shows
            // the prompt toast.
            if (s == null || s.length() == 0)
            {
                clearView.setVisibility(View.INVISIBLE);
                clearWord.setVisibility(View.INVISIBLE);
                keyword = "";
                return;
            }

            clearView.setVisibility(View.VISIBLE);
            clearWord.setVisibility(View.VISIBLE);
            keyword = s.toString();
        }
    };

    /**
     * True while a search task runs. search() returns without starting another until onFinally
     * resets it.
     */
    private boolean searching = false;

    /**
     * The page of the last successful search, taken from the task; a bottom refresh asks for the
     * page after it.
     */
    private int pageIndex = 1;

    public static Intent createIntent(Context context)
    {
        return new Intent(context, VIPZoneSearchActivity.class);
    }


    @Override
    protected int getContentView()
    {
        return R.layout.act_vip_zone_seach;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        resultAdapter = new BookListAdapter2(this);
        resultList.setAdapter(resultAdapter);
        backView.setOnClickListener(this);
        clearView.setOnClickListener(this);
        searchButton.setOnClickListener(this);
        resultList.setOnRefreshListener(this);
        resultList.setOnItemClickListener(this);
        searchEdit.addTextChangedListener(textWatcher);
        // The no-data layout starts with a prompt to enter a book title, until a search replaces
        // its text.
        noDataMessage.setText("输入书名，搜索你喜欢的书吧");
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener()
        {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
            {
                // Any editor action, such as the keyboard's search or enter key, takes the same
                // path as tapping the search button, and returning true consumes it.
                searchButton.performClick();
                return true;
            }
        });
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        if (resultAdapter != null)
        {
            resultAdapter.destroy();
        }
    }

    @Override
    public void onClick(View v)
    {
        if (v == backView)
        {
            finish();
        }
        else if (v == clearView)
        {
            // Clearing the text goes through the watcher, which hides the clear views and empties
            // the keyword.
            searchEdit.setText("");
        }
        else if (v == searchButton)
        {
            search(true, 1);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // List positions include header views, so their count is subtracted. A tap on a header
        // gives a negative index and is ignored.
        int index = position - resultList.getHeaderViewsCount();
        if (index >= 0)
        {
            KeyBoardManager.getInstance(this).hideSoftInputFromView(searchEdit);
            Object obj = resultAdapter.getAdapterItem(index).getData();
            if (obj instanceof BookItem)
            {
                BookItem bookItem = (BookItem) obj;
                startActivity(BookDetailsActivity.buildViewIntent(this, bookItem.getId(), bookItem.getTitle(), getClass().getSimpleName()));
            }
        }
    }

    @Override
    public void onTopRefresh()
    {
        // Pulling down re-runs the first page with the current keyword, without the progress
        // dialog.
        search(false, 1);
    }

    @Override
    public boolean onBottomRefresh()
    {
        boolean more = false;
        // Another page is requested only when the item count is a non-zero multiple of 25. For
        // example, 50 items asks for pageIndex + 1, while 37 means the last page came back short
        // and nothing more is loaded.
        if (resultAdapter != null && resultAdapter.getCount() >= 25 && resultAdapter.getCount() % 25 == 0)
        {
            search(false, pageIndex + 1);
            more = true;
        }
        return more;
    }

    private void search(final boolean showProgress, final int page)
    {
        // Page 1 takes the text in the box, and later pages reuse the keyword of the results
        // shown, so editing the box without searching does not mix results from two keywords.
        final String word = page == 1 ? keyword : searchedKeyword;
        // An empty keyword shows a prompt toast and stops both refresh indicators, since a pull
        // gesture may have started them.
        if (StringUtil.isEmpty(word))
        {
            ToastUtil.show(VIPZoneSearchActivity.this, "请输入关键字");
            resultList.setTopRefreshComplete();
            resultList.setBottomRefreshComplete();
            return;
        }
        if (searching)
        {
            return;
        }
        searching = true;
        searchedKeyword = word;
        KeyBoardManager.getInstance(VIPZoneSearchActivity.this).hideSoftInputFromView(searchEdit);
        if (showProgress)
        {
            showProgressDialog("");
        }
        new KeyWordSearchTask(this, VIPReqType.KeyWords, word, page)
        {
            @Override
            protected void onSuccess(Object result) throws Exception
            {
                showResults((List<BookItem>) result);
            }

            protected void showResults(List<BookItem> bookItems) throws Exception
            {
                super.onSuccess(bookItems);
                if (resultAdapter == null) return;
                // pageIndex is taken from the task here, so it advances only once a page has
                // arrived.
                pageIndex = getPageIndex();
                // A first page replaces the results; later pages are appended.
                if (pageIndex == 1)
                {
                    resultAdapter.clearItems();
                }
                if (bookItems == null || bookItems.size() == 0)
                {
                    // An empty first page shows the no-data layout, because the adapter was just
                    // cleared. An empty later page leaves the existing results shown.
                    if (resultAdapter.getCount() == 0)
                    {
                        resultList.setVisibility(View.GONE);
                        noDataLayout.setVisibility(View.VISIBLE);
                        noDataImage.setImageResource(R.drawable.without_icon_all_search);
                        noDataMessage.setText("该关键词没有相关书籍哦");
                        noDataDesc.setText("试试修改关键词");
                    }
                    return;
                }
                for (BookItem bookItem : bookItems)
                {
                    resultAdapter.addItem(bookItem, null);
                }
                resultAdapter.notifyDataSetChanged();
                noDataLayout.setVisibility(View.GONE);
                resultList.setVisibility(View.VISIBLE);
            }

            @Override
            protected void onFinally() throws RuntimeException
            {
                super.onFinally();
                closeProgressDialog();
                resultList.setTopRefreshComplete();
                resultList.setBottomRefreshComplete();
                // The flag is cleared last, after the dialog and refresh indicators, so a new
                // search can start whether this one succeeded or failed.
                searching = false;
            }

            @Override
            protected void onException(Exception e) throws RuntimeException
            {
                super.onException(e);
                // a later page failing leaves the results shown
                if (getPageIndex() > 1)
                    return;
                // A failed first page hides the list and shows the server error text with an empty
                // description.
                resultList.setVisibility(View.GONE);
                noDataLayout.setVisibility(View.VISIBLE);
                noDataMessage.setText("服务器打盹了，稍后再试吧！");
                noDataDesc.setText("");
            }
        }.execute();
    }

}
