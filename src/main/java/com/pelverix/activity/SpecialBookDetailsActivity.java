/*
 * Shows one book list, either a Special or a BookRelatedSeries passed under the "data" extra, as a
 * title, an intro line and its books. Both kinds of model are turned into a JSON tree and read by
 * field name through RowText, so the screen uses no getter of either type. The books load through
 * a BookListTask keyed by the model's "id" field and are appended to a BookListAdapter2. Tapping a
 * row opens that book's details.
 */
package com.pelverix.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.core.sdk.core.ActionBarMenu;
import com.core.sdk.utils.GsonUtil;
import com.google.gson.JsonObject;
import com.pelverix.R;
import com.pelverix.adapter.BookListAdapter2;
import com.pelverix.base.SupperActivity;
import com.pelverix.model.BookItemResult;
import com.pelverix.model.Special;
import com.pelverix.model.bookdetail.BookItem;
import com.pelverix.model.bookdetail.BookRelatedSeries;
import com.pelverix.task.BookListTask;

import java.io.Serializable;

import roboguice.inject.InjectView;

/**
 * 书单详情
 */
public class SpecialBookDetailsActivity extends SupperActivity implements AdapterView.OnItemClickListener {

    @InjectView(R.id.act_special_book_details_info)
    TextView infoText;

    @InjectView(R.id.act_special_book_details_list)
    ListView bookList;

    private BookListAdapter2 adapter;

    /**
     * Both factories store the model under the same "data" key, which onCreate reads back with
     * getSerializableExtra.
     */
    public static Intent getIntentForSpecial(Context context, Special special) {
        Intent intent = new Intent(context, SpecialBookDetailsActivity.class);
        intent.putExtra("data", special);
        return intent;
    }

    public static Intent getIntentForSeries(Context context, BookRelatedSeries series) {
        Intent intent = new Intent(context, SpecialBookDetailsActivity.class);
        intent.putExtra("data", series);
        return intent;
    }

    @Override
    protected int getContentView() {
        return R.layout.act_special_book_details;
    }

    @Override
    protected ActionBarMenu onActionBarCreate() {
        return new ActionBarMenu("书单详情");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the extra is missing, fields stays null and RowText.get returns "" for every key,
        // so the title and intro are blank and no loading starts.
        Serializable data = getIntent().getSerializableExtra("data");
        // 标题、简介，下面每本书一行，点开书的详情
        JsonObject fields = data == null ? null : GsonUtil.getGson().toJsonTree(data).getAsJsonObject();
        // Reads the field names the server sends, compared without case, so "Title" would also
        // match.
        infoText.setText(RowText.get(fields, "title"));
        // The intro is inserted as a plain TextView after building the info text, not taken from
        // the layout.
        addRow(RowText.get(fields, "intro"));
        adapter = new BookListAdapter2(this);
        bookList.setAdapter(adapter);
        bookList.setOnItemClickListener(this);
        // An empty id means the model has no usable "id" field, so the screen shows only its title
        // and intro.
        String id = RowText.get(fields, "id");
        if (id.length() == 0) {
            return;
        }
        // 书单的书：以书单 id 为类型取书
        new BookListTask(this, id, null, 1) {
            @Override
            protected void onSuccess(Object result) throws Exception {
                // Any other result type, or a null book list, leaves the list empty without a
                // message.
                if (result instanceof BookItemResult && ((BookItemResult) result).getBooks() != null) {
                    for (BookItem item : ((BookItemResult) result).getBooks()) {
                        adapter.addItem(item, null);
                    }
                    adapter.notifyDataSetChanged();
                }
            }
        }.execute();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The adapter item at the tapped position wraps the BookItem; its id and title are passed
        // on, with this class's simple name as the source.
        BookItem item = adapter.getItem(position).getData();
        startActivity(BookDetailsActivity.createIntent(this, item.getId(), item.getTitle(), getClass().getSimpleName()));
    }

    /**
     * Inserts the row at index 1 of the info text's parent, reusing the info text's left, right
     * and bottom padding with a top of 0 so the two lines sit close together.
     */
    private void addRow(String text) {
        TextView row = new TextView(this);
        row.setPadding(infoText.getPaddingLeft(), 0, infoText.getPaddingRight(), infoText.getPaddingBottom());
        row.setText(text);
        ((ViewGroup) infoText.getParent()).addView(row, 1);
    }
}
