/*
 * Binds one recharge option tile from a RechargeItem and an optional HobbyItemState: price, coin
 * count, bonus coupon text, a VIP badge, an icon and the selected styling. onBindItem sets the
 * price and loads the icon, while onRefreshView repeats only bindPrice. Because bindPrice also
 * applies the selection colors and background, changing the selection needs only a refresh. A null
 * state shows the tile as unselected.
 */
package com.pelverix.holder;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.core.sdk.ui.holder.BaseViewHolder;
import com.core.sdk.utils.StringUtil;
import com.pelverix.R;
import com.pelverix.model.RechargeItem;
import com.pelverix.util.ImageLoader;

public class RechargeItemHolder extends BaseViewHolder<RechargeItem, HobbyItemState> {

    ImageView icon;
    TextView priceText;
    TextView goldNumText;
    TextView descText;
    ImageView vipBadge;

    public RechargeItemHolder(View rootView, Context context) {
        super(rootView, context);
    }

    @Override
    protected void onInitViews(View itemView) {

        goldNumText = find(R.id.tmp_act_goldcoin_rechrage_gold_numer);
        priceText = find(R.id.tmp_act_goldcoin_rechrage_gold_price);
        descText = find(R.id.tmp_act_goldcoin_rechrage_gold_desc);
        vipBadge = find(R.id.tmp_act_goldcoin_rechrage_vip_ze_song);
        icon = find(R.id.tmp_act_goldcoin_rechrage_right_icon);

        View view = find(R.id.item_recharge_septor_line);

        view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

    @Override
    protected void onBindItem() {
        bindPrice();
        loadIcon();
    }

    private void loadIcon() {
        RechargeItem item = getItem().getData();
        String imgUrl = item.getImgUrl();
        if (StringUtil.isNotEmpty(imgUrl)) {
            // The icon is shown only when the URL is not empty; otherwise the row hides it.
            ImageLoader.loadImage(imgUrl, icon);
            icon.setVisibility(View.VISIBLE);
        } else {
            icon.setVisibility(View.GONE);
        }
    }

    private void bindPrice() {
        priceText.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        RechargeItem item = getItem().getData();

        // Whole amounts drop the decimal part: 30.0 shows as "30", while 30.5 goes through
        // String.valueOf and shows as "30.5".
        float money = item.getMoney();
        int moneyInt = (int) money;
        String moneyStr = moneyInt + "";
        if (money != moneyInt) {
            moneyStr = String.valueOf(money);
        }

        // A price unit of 1 gives a dollar prefix; any other value gives the yuan suffix.
        if (item.getPriceUnit() == 1) {
            priceText.setText("$ " + moneyStr);
        } else {
            priceText.setText(moneyStr + "元");
        }

        // The bonus coupon count works as follows: an item with isActivity 1 uses its present
        // coupon, otherwise a positive first-recharge coupon is used, and otherwise the present
        // coupon stays. For example, isActivity 0, present 10 and first-recharge 20 give 20.
        int present = item.getPresentCoupon();
        if (1 == item.getIsActivity() || item.getFirstRechargeCoupon() > 0) {
            if (1 == item.getIsActivity()) {
                present = item.getPresentCoupon();
            } else {
                present = item.getFirstRechargeCoupon();
            }
        }

        String goldNumStr = item.getCoin() + "金币";
        String descStr = "";
        // Only a positive bonus adds the "+" and the coupon text. Coin 600 with a bonus of 60
        // reads "600金币+" and "60代金券"; with no bonus the description is empty.
        if (present > 0) {
            goldNumStr += "+";
            descStr = present + "代金券";
        }
        goldNumText.setText(goldNumStr);
        descText.setText(descStr);
        if (1 == item.getSendVip()) {
            vipBadge.setVisibility(View.VISIBLE);
        } else {
            vipBadge.setVisibility(View.GONE);
        }
        // Any exception in the selection styling is printed, and the remaining styling steps are
        // skipped, so the tile keeps its earlier colors.
        try {
            HobbyItemState state = getItem().getState();
            boolean isSelect = false;

            if (state != null) {
                isSelect = state.isSelected();
            }
            // When selected, all three texts share one color; when unselected, each text uses its
            // own color.
            int selectedColor = Color.parseColor("#fe9a2d");


            goldNumText.setSelected(isSelect);
            goldNumText.setTextColor(isSelect ? selectedColor : Color.parseColor("#545454"));

            priceText.setSelected(isSelect);
            priceText.setTextColor(isSelect ? selectedColor : Color.parseColor("#1e1e1e"));

            descText.setSelected(isSelect);
            descText.setTextColor(isSelect ? selectedColor : Color.parseColor("#EB5960"));

            getRootView().setBackgroundResource(!isSelect ? R.drawable.sh_layout_recharge_border_only : R.drawable.sh_layout_recharge_border_only_selected);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    @Override
    protected void onResetViews() {

    }

    @Override
    protected void onRecycleItem() {

    }

    @Override
    protected void onRefreshView() {
        bindPrice();
    }

    @Override
    protected void onDestroy() {

    }

}
