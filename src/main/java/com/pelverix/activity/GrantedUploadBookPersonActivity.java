/*
 * Shows the reward ranking for one book and lets the signed-in user reward it with gold. The book
 * arrives in the launching intent and is read back while the action bar is built. onCreate then
 * wires up the list, footer and buttons and starts three separate requests: page 1 of the grant
 * list, the footer totals and the user's current balance. goldBalance is the shared figure that
 * the click checks read and that the reward and user requests overwrite. A successful reward
 * lowers it locally, announces a balance change, then repeats the list, totals and user loads.
 */
package com.pelverix.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import grant.GrantListTask;

import com.core.sdk.core.ActionBarMenu;
import com.core.sdk.core.BaseEvent;
import com.core.sdk.core.Location;
import com.core.sdk.utils.StringUtil;
import com.core.sdk.utils.ToastUtil;
import com.pelverix.R;
import com.pelverix.adapter.GrantAdapter;
import com.pelverix.base.SupperActivity;
import com.pelverix.base.SupperApplication;
import com.pelverix.model.Book;
import com.pelverix.model.Grant;
import com.pelverix.model.SpecialBookExtraInfo;
import com.pelverix.model.User;
import com.pelverix.service.SettingService;
import com.pelverix.task.ExtraInfoTask;
import com.pelverix.task.RewardTask;
import com.pelverix.task.UserInfoTask;
import com.pelverix.util.EventTracker;
import com.pelverix.util.UserManager;

import java.util.HashMap;
import java.util.List;
import java.util.Random;

import roboguice.inject.InjectView;

public class GrantedUploadBookPersonActivity extends SupperActivity implements View.OnClickListener {

    @InjectView(R.id.act_special_bla_listView)
    ListView listView;

    @InjectView(R.id.layout_special_for_dialog_editNum)
    EditText editNum;

    @InjectView(R.id.layout_special_for_dialog_dice)
    View diceButton;

    @InjectView(R.id.layout_special_for_dialog_cancel)
    TextView rewardButton;

    @InjectView(R.id.layout_special_for_dialog_balance)
    TextView balanceText;

    @InjectView(R.id.layout_special_for_dialog_balance_layout)
    View balanceLayout;

    private TextView totalPeopleText;

    private TextView totalGoldText;

    private GrantAdapter adapter;

    private Book book;

    /**
     * Whole-gold balance used to validate typed amounts. It starts from the stored user, then is
     * replaced by the server figure or reduced after a reward.
     */
    private int goldBalance;

    private View footerView;

    /**
     * Set while a grant page request runs, so a second loadGrants call returns at once instead of
     * overlapping it.
     */
    private boolean loading = false;

    /**
     * The same kind of guard for the balance request in loadUser.
     */
    private boolean userLoading = false;

    public static Intent createIntent(Context context, Book book) {
        Intent intent = new Intent(context, GrantedUploadBookPersonActivity.class);
        // Carries the book in the intent; getBookExtra reads it back in onActionBarCreate.
        putBookExtra(intent, book);
        return intent;
    }

    @Override
    protected int getContentView() {
        return R.layout.act_special_book_granted;
    }

    @Override
    protected ActionBarMenu onActionBarCreate() {
        // This is the only place book is assigned, so the null check in onCreate depends on this
        // having run.
        book = (Book)getBookExtra();
        return new ActionBarMenu("打赏榜");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without a book there is no ID to query, so nothing is wired up.
        if (book == null) {
            return;
        }
        initBookData();
        // The footer is added before setAdapter, which ListView required on platform versions
        // before API 19.
        initFooter();
        adapter = new GrantAdapter(this);
        listView.setAdapter(adapter);
        rewardButton.setOnClickListener(this);
        diceButton.setOnClickListener(this);
        balanceLayout.setOnClickListener(this);
        loadGrants(1, true);
        loadExtraInfo();

        User user = UserManager.getCurrentUser();
        if (user != null) {
            // Shows "N 金币" only for a positive balance; zero or less shows the recharge prompt
            // instead.
            goldBalance = (int)user.getAndroidGoldNum();
            if (goldBalance > 0) {
                balanceText.setText(goldBalance + " 金币");
            } else {
                balanceText.setText("无可用金币，请充值");
            }
            loadUser(user.getUserID());
        } else {
            // With no signed-in user the label is blank and goldBalance stays 0, so every positive
            // amount fails the balance check.
            balanceText.setText("");
        }

    }

    private void sendRewardClickEvent(String where) {
        HashMap<String, String> eventParam = new HashMap<>();
        eventParam.put("Reward_Click", where);
        EventTracker.trackEvent(this, "Reward_Click", eventParam);
    }

    @Override
    public void onClick(View v) {
        if (v == diceButton) {
            // nextInt(191) yields 0..190, so the suggested amount is 10..200; for example, 57
            // becomes 67.
            int num = new Random().nextInt(191) + 10;
            editNum.setText(String.valueOf(num));
            sendRewardClickEvent("书籍-随机金额");
        } else if (v == rewardButton) {
            String inputNum = editNum.getText().toString().trim();
            if (StringUtil.isEmpty(inputNum)) {
                ToastUtil.show(this, "请输入打赏金额");
                return;
            }
            int num = 0;
            try {
                // Non-numeric text, or a value beyond int range such as 99999999999, throws and is
                // rejected.
                num = Integer.parseInt(inputNum);
            } catch (Exception e) {
                ToastUtil.show(this, "输入不合法");
                return;
            }
            if (num <= 0) {
                ToastUtil.show(this, "打赏金币数必须>0");
                return;
            }
            // Example: with goldBalance 50, typing 80 shows "余额不足" and sends nothing.
            if (num > goldBalance) {
                ToastUtil.show(this, "余额不足");
                return;
            }
            reward(num);
        } else if (v == balanceLayout) {
            startActivity(R1Activity.createIntent(this, "打赏"));
            sendRewardClickEvent("书籍-随机金额");
        }
    }

    private void initFooter() {
        footerView = layoutInflater.inflate(R.layout.layout_granted_footer, null);
        totalPeopleText = (TextView)footerView.findViewById(R.id.layout_granted_footer_total_pnumber);
        totalGoldText = (TextView)footerView.findViewById(R.id.layout_granted_footer_total_gnumber);
        listView.addFooterView(footerView);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (adapter != null) {
            adapter.release();
        }
    }

    /**
     * pageNo 1 replaces the list; higher pages append to it.
     */
    private void loadGrants(final int pageNo, final boolean showLoading) {
        if (loading) {
            return;
        }
        if (showLoading) {
            showProgressDialog("加载中...");
        }
        new GrantListTask(this, book.getBookID(), pageNo, 1) {

            @Override
            protected void onPreExecute() throws Exception {
                super.onPreExecute();
                loading = true;
            }

            @Override
            protected void onSuccess(List<Grant> grants) throws Exception {
                super.onSuccess(grants);
                // Clearing only when the result arrives keeps the old rows visible during a
                // refresh.
                if (getPageNo() == 1) {
                    adapter.clear();
                }
                if (grants != null && grants.size() > 0) {
                    for (Grant grant : grants) {
                        adapter.addGrant(grant, null);
                    }
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            protected void onFinally() throws RuntimeException {
                super.onFinally();
                loading = false;
                closeProgressDialog();
                // Notifying here as well refreshes the view after an empty first page, where the
                // clear above ran but the add loop did not.
                adapter.notifyDataSetChanged();
            }
        }.execute();
    }

    private void reward(final int num) {
        User currentUser = UserManager.getCurrentUser();
        // A second check, made against the stored user's gold rather than goldBalance.
        if (currentUser != null && currentUser.getAndroidGoldNum() < num) {
            showInsufficientBalance();
            return;
        }
        // Disabled until onFinally so a second tap cannot start another reward while this one is
        // in flight.
        rewardButton.setEnabled(false);
        new RewardTask(this, book.getBookID(), currentUser.getUserID(), num) {
            @Override
            protected void onSuccess(Boolean rewarded) throws Exception {
                super.onSuccess(rewarded);
                ToastUtil.show(SupperApplication.getAppContext(), "打赏成功");
                // tracked once the server has taken the reward
                HashMap<String, String> eventParam = new HashMap<>();
                eventParam.put("Reward_Done", "书籍-打赏金额 = " + num);
                EventTracker.trackEvent(GrantedUploadBookPersonActivity.this, "Reward_Done", eventParam);
                editNum.setText("");
                // Local update for immediate feedback, e.g. 120 - 30 = 90; loadUser below then
                // replaces it with the server value.
                goldBalance = goldBalance - num;
                balanceText.setText(goldBalance + " 金币");
                BaseEvent event = new BaseEvent(Location.any, SettingService.EVENT_BALANCE_CHANGED);
                // Announces the new balance to any listener of EVENT_BALANCE_CHANGED.
                sendEvent(event);
                // Reloads page 1 and the footer totals so the new reward appears.
                reload();
                User user = UserManager.getCurrentUser();
                if (user != null) {
                    // If the first balance request is still running, userLoading makes this call
                    // return without fetching.
                    loadUser(user.getUserID());
                }
            }

            @Override
            protected void onFinally() throws RuntimeException {
                super.onFinally();
                // Re-enabled in onFinally so a failed reward also frees the button.
                rewardButton.setEnabled(true);
            }
        }.execute();
    }

    private void reload() {
        loadGrants(1, true);
        loadExtraInfo();
    }

    private void loadExtraInfo() {
        new ExtraInfoTask(this,book.getBookID()) {
            @Override
            protected void onSuccess(SpecialBookExtraInfo specialBookExtraInfo) throws Exception {
                super.onSuccess(specialBookExtraInfo);
                if (specialBookExtraInfo != null) {
                    // Example: 500 gold from 3 people shows "共3人打赏" and "获得 500金币"; a null result
                    // leaves the footer text unchanged.
                    int goldNum = specialBookExtraInfo.getExceptionalGoldNum();
                    int peopleNum = specialBookExtraInfo.getExceptionalPepleNum();
                    totalPeopleText.setText("共" + peopleNum + "人打赏");
                    totalGoldText.setText("获得 " + goldNum + "金币");
                }
            }
        }.execute();
    }

    private void loadUser(String userID) {
        if (userLoading) {
            return;
        }
        // Set before the task starts and cleared in onFinally.
        userLoading = true;
        new UserInfoTask(this, userID) {
            @Override
            protected void onSuccess(User user) throws Exception {
                // The server's balance replaces the stored one shown when the screen opened.
                if (user != null) {
                    goldBalance = (int) user.getAndroidGoldNum();
                    balanceText.setText(goldBalance > 0 ? goldBalance + " 金币" : "无可用金币，请充值");
                }
            }

            @Override
            protected void onException(Exception e) throws RuntimeException {
                super.onException(e);
            }

            @Override
            protected void onFinally() throws RuntimeException {
                super.onFinally();
                userLoading = false;
            }
        }.execute();
    }
}
