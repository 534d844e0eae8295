package com.pelverix.adapter;

import android.content.Context;
import android.content.Intent;

import com.pelverix.activity.NewBookListActivity;
import com.pelverix.enums.VIPReqType;
import com.pelverix.model.Book;
import com.pelverix.model.VipCard;

import java.util.List;

/**
 * Cards of the VIP zone: the card's title and the titles of its books; a tap opens the card's
 * list (NewBookListActivity), a channel card's 排行 its ranking.
 */
public class VipCardAdapter extends BaseRecyclerAdapter<VipCard, Object> {

    public VipCardAdapter(Context context) {
        super(context);
    }

    @Override
    public void bindRow(RowHolder<VipCard, Object> row, VipCard data, Object state, int position) {
        row.title.setText(data.getTitle() != null ? data.getTitle() : data.getName());
        StringBuilder sb = new StringBuilder();
        List<Book> books = data.getBooks();
        if (books != null) {
            for (Book b : books) {
                if (sb.length() > 0) sb.append("、");
                sb.append("《").append(b.getBookTitle()).append("》");
            }
        }
        RowHolder.show(row.subtitle, sb.toString());
        // a card named by a VIPReqType is that VIP list; another card is a channel, with more and rank
        VIPReqType reqType = null;
        for (VIPReqType t : VIPReqType.values()) {
            reqType = t.name().equals(data.getName()) ? t : reqType;
        }
        final Intent open = reqType != null
                ? NewBookListActivity.vipZoneIntent(context, reqType.getValue(), data.getName(), data.getTitle())
                : NewBookListActivity.vipChannelMoreIntent(context, data.getName(), data.getTitle());
        row.getRootView().setOnClickListener(v -> context.startActivity(open));
        RowHolder.show(row.right, reqType == null ? "排行" : null);
        row.right.setOnClickListener(v -> context.startActivity(
                NewBookListActivity.vipChannelRankIntent(context, data.getName(), data.getTitle() + "排行")));
    }
}
