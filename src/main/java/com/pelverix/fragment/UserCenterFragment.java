/*
 * Builds the side-menu user panel from the current user: the icon, the name and balance, then a
 * column of rows. refreshUser runs on view creation, on each resume and on either of two settings
 * events, and it rebuilds every row whenever the views exist. onClick tells taps apart by identity
 * (icon, name, change-phone row) or by tag. A SourceType tag opens a book list, and an Integer tag
 * picks a ROW_NAMES entry. The messages entry marks messages read, tells the bookshelf, loads the
 * list in the background and shows it in a dialog.
 */
package com.pelverix.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.core.sdk.core.BaseApplication;
import com.core.sdk.core.BaseEvent;
import com.core.sdk.core.BaseFragment;
import com.core.sdk.core.UITask;
import com.core.sdk.ui.adapter.AdapterItem;
import com.core.sdk.ui.dialog.LightAlertDialog;
import com.core.sdk.utils.StringUtil;
import com.pelverix.R;
import com.pelverix.activity.AboutActivity;
import com.pelverix.activity.BindTelDialogThemeActivity;
import com.pelverix.activity.FeedbackActivity;
import com.pelverix.activity.FollowMoreActivity;
import com.pelverix.activity.LoginActivityNew;
import com.pelverix.activity.MyVouchersActivity;
import com.pelverix.activity.R1Activity;
import com.pelverix.activity.SpecialBookListActivity;
import com.pelverix.activity.UserCloudBookShelfCategoryActivity;
import com.pelverix.activity.UserNotesActivity;
import com.pelverix.activity.UserUploadActivity;
import com.pelverix.base.BaseTask;
import com.pelverix.base.SuperFragment;
import com.pelverix.enums.SourceType;
import com.pelverix.holder.SettingItemHolder;
import com.pelverix.holder.UserCenterVipHolder;
import com.pelverix.model.MsgItem;
import com.pelverix.model.SettingItem;
import com.pelverix.model.User;
import com.pelverix.model.UserCenterItemLine;
import com.pelverix.service.SettingService;
import com.pelverix.util.ImageLoader;
import com.pelverix.util.LandUtil;
import com.pelverix.util.UserManager;

import java.util.ArrayList;
import java.util.List;

import api.BaseApi;
import api.UserApi;
import roboguice.inject.InjectView;

/**
 * 个人中心（侧滑菜单）：头像、昵称、余额，VIP 行和各功能入口
 */
public class UserCenterFragment extends SuperFragment implements View.OnClickListener {

    @InjectView(R.id.fg_user_center_icon)
    ImageView userIcon;

    @InjectView(R.id.fg_user_center_name)
    TextView nameText;

    @InjectView(R.id.fg_user_center_balance)
    TextView balanceText;

    @InjectView(R.id.fg_user_center_rows)
    LinearLayout rowsLayout;

    /**
     * Holds the change-phone row, or null when it is not shown. It is reset on each refresh, and
     * onClick matches it by identity.
     */
    private View changeTelRow;

    /**
     * Index i is both the row's tag and its case in onClick's switch, so reordering these names
     * means reordering the cases. Index 8 opens the messages dialog instead of an activity.
     */
    private static final String[] ROW_NAMES = {"充值", "我的阅点券", "云书架", "我的上传", "我的关注", "意见反馈", "关于", "我的笔记", "消息"};

    /**
     * 没有可用头像（未登录、临时用户或没有头像地址）时显示默认头像
     *
     * @return 已显示默认头像时为 true，否则调用者去加载头像地址
     */
    public static boolean bindUserIcon(User user, ImageView iconView) {
        // Because of short-circuit order, the icon URL is read only for a non-null user who is not
        // temporary.
        if (user == null || user.isTempUser() || StringUtil.isEmpty(user.getUserIconURL())) {
            if (iconView != null) {
                iconView.setImageResource(R.drawable.ic_user_default);
            }
            return true;
        }
        return false;
    }

    /**
     * Gives the same result and effect as bindUserIcon: true means the default image was set.
     */
    public static boolean showDefaultUserIcon(User user, ImageView iconView) {
        return bindUserIcon(user, iconView);
    }

    @Override
    protected int getContentView() {
        return R.layout.fg_user_center;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        userIcon.setOnClickListener(this);
        nameText.setOnClickListener(this);
        refreshUser();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshing on each resume shows changes made to the current user while the fragment was
        // paused.
        refreshUser();
    }

    @Override
    public void executeEvent(BaseEvent event) {
        super.executeEvent(event);
        // Both events lead to the same update, and any other event goes only to the superclass.
        if (event.getWhat() == SettingService.EVENT_USER_CENTER
                || event.getWhat() == SettingService.EVENT_REFRESH_USER_CENTER) {
            // 绑定手机后带来新号码：存入当前用户
            final String tel = event.getExtra() == null ? null : event.getExtra().get("tel");
            // The tel value is read before posting, and the view work then runs as a UI task.
            postRunOnUi(new UITask() {
                @Override
                public void run() {
                    User user = UserManager.getCurrentUser();
                    // When tel is empty or there is no current user, nothing is saved, but the
                    // panel still refreshes.
                    if (StringUtil.isNotEmpty(tel) && user != null) {
                        user.setTel(tel);
                        UserManager.saveLoginUser(user);
                    }
                    refreshUser();
                }
            });
        }
    }

    /**
     * 按当前用户刷新头像、昵称、余额和功能行
     */
    private void refreshUser() {
        // Returns early without injected views or an attached activity, so a late event or resume
        // does nothing.
        if (userIcon == null || getActivity() == null)
            return;
        User user = UserManager.getCurrentUser();
        // A false result from bindUserIcon means user is non-null and has an icon URL, so it can
        // be dereferenced here.
        if (!bindUserIcon(user, userIcon)) {
            ImageLoader.loadUserIcon(BaseApi.getImageUrl(user.getUserIconURL()), user, userIcon);
        }
        if (user == null || user.isTempUser()) {
            nameText.setText("点击登录");
            balanceText.setText("");
        } else {
            nameText.setText(user.getTempNickNameBy());
            // For example, a gold count of 120 and a coupon count of 5 read as 余额：120阅点  5阅点券.
            balanceText.setText("余额：" + user.getAndroidGoldNum() + "阅点  " + user.getCoupon() + "阅点券");
        }
        // Every refresh clears the rows and rebuilds them in order: the VIP row, the fixed rows,
        // then the change-phone and book-list rows, which appear only for logged-in users.
        rowsLayout.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        // With attachToRoot false, the row takes rowsLayout's layout params, and addView below
        // appends it only once.
        View vipRow = inflater.inflate(R.layout.item_user_center_vip, rowsLayout, false);
        new UserCenterVipHolder(vipRow, getActivity()).bindItem(
                new AdapterItem<UserCenterItemLine, Object>(new UserCenterItemLine(0, "VIP会员", 0, false), null), 0);
        rowsLayout.addView(vipRow);
        for (int i = 0; i < ROW_NAMES.length; i++) {
            View row = inflater.inflate(R.layout.item_setting, rowsLayout, false);
            new SettingItemHolder(row, getActivity()).bind(new recycler.AdapterItem(new SettingItem(ROW_NAMES[i], i), null), i);
            // onClick switches on this Integer tag.
            row.setTag(i);
            row.setOnClickListener(this);
            rowsLayout.addView(row);
        }
        addChangeTelRow(user, inflater);
        addBookListRows(user, inflater);
    }

    /** 已登录用户：自己收藏的、创建的书单 */
    private void addBookListRows(User user, LayoutInflater inflater) {
        if (user == null || user.isTempUser())
            return;
        // One row per SourceType constant; the constant is the tag, so onClick opens that kind of
        // list.
        for (SourceType type : SourceType.values()) {
            View row = inflater.inflate(R.layout.item_setting, rowsLayout, false);
            new SettingItemHolder(row, getActivity()).bind(new recycler.AdapterItem(new SettingItem(SpecialBookListActivity.mineTitle(type), 0), null), 0);
            row.setTag(type);
            row.setOnClickListener(this);
            rowsLayout.addView(row);
        }
    }

    /** 已绑定手机的用户：更换手机号 */
    private void addChangeTelRow(User user, LayoutInflater inflater) {
        // Cleared first so that a row from an earlier refresh no longer matches in onClick.
        changeTelRow = null;
        if (user != null && !user.isTempUser() && StringUtil.isNotEmpty(user.getTel())) {
            View row = inflater.inflate(R.layout.item_setting, rowsLayout, false);
            // Its index is ROW_NAMES.length, just past the fixed rows. It has no tag, so onClick
            // finds it by identity.
            new SettingItemHolder(row, getActivity()).bind(new recycler.AdapterItem(new SettingItem("更换手机号", ROW_NAMES.length), null), ROW_NAMES.length);
            row.setOnClickListener(this);
            rowsLayout.addView(row);
            changeTelRow = row;
        }
    }

    @Override
    public void onClick(View v) {
        // An icon or name tap opens login only for guests and temporary users. For other users the
        // tap ends here with no action.
        if (v == userIcon || v == nameText) {
            User user = UserManager.getCurrentUser();
            if (user == null || user.isTempUser()) {
                startActivity(LoginActivityNew.createIntent(getActivity()));
            }
            return;
        }
        if (v == changeTelRow) {
            startActivity(BindTelDialogThemeActivity.createChangeIntent(getActivity()));
            return;
        }
        if (v.getTag() instanceof SourceType) {
            startActivity(SpecialBookListActivity.createIntent(getActivity(), (SourceType) v.getTag()));
            return;
        }
        // Views tagged with anything other than a SourceType or an Integer are ignored.
        if (!(v.getTag() instanceof Integer))
            return;
        Intent intent = null;
        switch ((Integer) v.getTag()) {
            case 0:
                intent = R1Activity.createIntent(getActivity(), "个人中心");
                break;
            case 1:
                intent = MyVouchersActivity.createIntent(getActivity());
                break;
            case 2:
                intent = UserCloudBookShelfCategoryActivity.createIntent(getActivity());
                break;
            case 3:
                intent = UserUploadActivity.createIntent(getActivity(), 0);
                break;
            case 4:
                intent = FollowMoreActivity.createIntent(getActivity());
                break;
            case 5:
                intent = FeedbackActivity.createIntent(getActivity());
                break;
            case 6:
                intent = AboutActivity.newIntent(getActivity());
                break;
            case 7:
                intent = UserNotesActivity.createIntent(getActivity(), null);
                break;
            case 8:
                // This case leaves intent null, so no activity starts below.
                showMessages();
                break;
        }
        if (intent != null) {
            startActivity(intent);
        }
    }

    /** 消息：列出用户的消息(标题、内容、时间)，点一条去它的落地页；打开即算已读，书架的红点随之隐藏 */
    private void showMessages() {
        final User user = UserManager.getCurrentUser();
        // Opening the messages counts as reading them: the flag is cleared and the bookshelf
        // fragment gets an unread-message event with data 0, before the list has even loaded.
        UserManager.setHasUnreadMessage(false);
        BaseEvent event = new BaseEvent(BaseFragment.findLocation(BookShelfFragment.class), SettingService.EVENT_UNREAD_MESSAGE);
        event.setData(0);
        BaseApplication.getDefaultMessageSender().sendEvent(event);
        new BaseTask<List<MsgItem>>(getActivity()) {
            @Override
            protected Object execute() throws Exception {
                // With no current user the task returns null, which onSuccess turns into an empty
                // list and the 暂无消息 message.
                return user == null ? null : UserApi.getInstance().getMessageListU(user.getUserID());
            }

            @Override
            protected void onSuccess(List<MsgItem> result) throws Exception {
                final List<MsgItem> msgs = result == null ? new ArrayList<MsgItem>() : result;
                // The fragment may have lost its activity while loading; in that case no dialog is
                // shown.
                if (getActivity() == null) return;
                LightAlertDialog.Builder builder = LightAlertDialog.Builder.create(getActivity());
                builder.setTitle("消息");
                String[] rows = new String[msgs.size()];
                for (int i = 0; i < rows.length; i++) {
                    // Each entry has three lines: title, content, creation time.
                    rows[i] = msgs.get(i).getTitle() + "\n" + msgs.get(i).getContent() + "\n" + msgs.get(i).getCreateTime();
                }
                if (rows.length == 0) {
                    builder.setMessage("暂无消息");
                } else {
                    builder.setItems(rows, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // which is the tapped row's index, and it matches msgs because rows
                            // was built from msgs in the same order.
                            LandUtil.handleLand(getActivity(), msgs.get(which).getLand());
                        }
                    });
                }
                builder.setNegativeButton("关闭", null);
                builder.show();
            }
        }.start();
    }
}
