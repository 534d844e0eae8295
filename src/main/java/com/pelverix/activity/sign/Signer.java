/*
 * Runs a weekly sign-in activity. It loads the week's records from the server, turns them into
 * seven day entries from Monday to Sunday, and works out how many days were signed, how many can
 * still be made up, and what the next action is. The sign, make-up and prize-draw actions each run
 * a network task whose success handler updates those counters and then calls refreshState. That
 * method picks the next action and rebinds the three views this class owns: the sign data manager,
 * the award overlay and the prize manager. Results reach the host through SignCallback, and after
 * release, task answers still update fields but no longer bind views.
 */
package com.pelverix.activity.sign;

import android.content.Context;
import android.content.Intent;

import com.core.sdk.utils.DateUtil;
import com.core.sdk.utils.NetworkUtil;
import com.core.sdk.utils.StringUtil;
import com.core.sdk.utils.ToastUtil;
import com.pelverix.base.SupperApplication;
import com.pelverix.model.Coupon;
import com.pelverix.model.Punch;
import com.pelverix.model.PunchPrize;
import com.pelverix.model.PunchWeek;
import com.pelverix.model.Result;
import com.pelverix.model.VipInfo;
import com.pelverix.service.SettingService;
import com.pelverix.task.PrizeDrawTask;
import com.pelverix.task.SignInfoTask;
import com.pelverix.task.BookCouponLoadTask;
import com.pelverix.task.UserCouponLoadTask;
import com.pelverix.util.UserManager;
import com.pelverix.util.EventTracker;

import java.io.InvalidObjectException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public class Signer {

    /**
     * These are the request codes the host passes back through onActivityResult. Only
     * REQUEST_CODE_PRIZE starts a draw; the other two rebind the prize manager.
     */
    public static final int REQUEST_CODE_LOGIN = 998;// 请求登陆的请求码
    public static final int REQUEST_CODE_PRIZE = 999;// 请求检测奖品代码
    public static final int REQUEST_CODE_RECHARGE = 997;// 请求充值代码

    /**
     * Records where the sign-in widget sits; trackSignClick picks the label prefix of its tracking
     * event from this value.
     */
    public enum BuriedPoint {
        BOOK_SHELF(0), TASK_CENTER(1);
        public int code;

        private BuriedPoint(int value) {
            this.code = value;
        }
    }

    /**
     * Both formats are pinned to GMT+8 in the constructor, so today and the end date are worked
     * out in that zone, not in the device's zone.
     */
    private final SimpleDateFormat dotDateFormat;// 服务器带有.号的时间格式2017.01.01
    private final SimpleDateFormat dashDateFormat;// 服务器带有-号的时间格式2017-01-01
    /**
     * These are the action codes passed to trackSignClick; they must stay distinct because they
     * serve as switch cases there.
     */
    private final int sourceSign = 0;// 处理签到
    private final int sourceRepair = 1;// 处理补签
    private final int sourceDraw = 2;// 处理抽奖
    private BuriedPoint buriedPoint = BuriedPoint.BOOK_SHELF;// 签到埋点位置

    public void setBuriedPoint(BuriedPoint buriedPoint) {
        this.buriedPoint = buriedPoint;
    }

    public static Signer create(Context context) {
        return new Signer(context);
    }

    /**
     * Set by refreshState and drawPrize. Once SHARE is set, refreshState keeps it until reset
     * restores SIGNING.
     */
    public static enum NextAction {
        SIGNING(0),// 立即签到
        SIGNED(1),// 已签到
        REPAIR(2),// 补签
        DRAWER(3),// 抽奖
        SHARE(4);// 分享

        final int code;

        NextAction(int code) {
            this.code = code;
        }
    }

    /**
     * Uses Calendar numbering, 1 Sunday to 7 Saturday. It starts as Monday and is overwritten by
     * every load of any instance, because it is static. convertWeekday turns it into Monday-first
     * numbering.
     */
    public static int currentWeekday = 2;// 本周的本日,1-7分别表示周日至周六

    private Context context;// 上下文对象
    private SignCallback callback;// 数据回调
    private SignAwardView awardView;// 签到奖励界面
    private SignPrizeManager prizeManager;// 签到奖品管理
    /**
     * Set from the number of records the server returned, raised by one on sign-in, and set to the
     * days elapsed so far on make-up. refreshState treats 7 as a full week.
     */
    private int signedDays;// 当周实际已签到的天数
    private String today;// 当前日期2017-01-23
    private int repairCount;// 需要补签的天数
    private int couponAmount;// 签到或补签获得阅点钱数
    private String prizeName;// 抽奖的奖品名称
    private boolean vip = false;// 是否是vip会员
    private boolean signedToday = false;// 是否当天已经签到
    /**
     * This is not always the opposite of vip: loading and make-up can set it to true while vip
     * stays true. getRepairTotalGold and the loading loop read only this flag.
     */
    private boolean notVip = false;// 标记是否为非vip
    /**
     * The price of one make-up day. The constructor replaces the default 25 with the configured
     * value when that value is positive.
     */
    private int repairGold = 25;// 补签需要的阅点

    private SignDataManager signData;
    private String endDate;// 阅点或优惠券等过期时间
    private NextAction nextAction = NextAction.SIGNING;// 下一个操作，默认今日签到

    public Context getContext() {
        return context;
    }

    public SignDataManager getSignData() {
        return signData;
    }

    /**
     * Returns the same manager as getSignData.
     */
    public SignDataManager getSignHeader() { return signData; }

    private Signer(Context context) {
        this.context = context;
        dashDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        dotDateFormat = new SimpleDateFormat("yyyy.MM.dd", Locale.CHINA);
        dashDateFormat.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        dotDateFormat.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        int configuredGold = UserManager.getSignConfig().getRepairGold();
        this.repairGold = configuredGold > 0 ? configuredGold : repairGold;
        // A first value from the device clock; the load started below replaces it with the
        // server's time when it can.
        this.today = dashDateFormat.format(new Date(System.currentTimeMillis()));
        VipInfo vipInfo = UserManager.getVipInfo();
        // No VIP info, or no remaining free time, counts as non-VIP; reset repeats this same test.
        if (vipInfo == null || vipInfo.getVipFreeTime() <= 0) {
            notVip = true;
            vip = false;
        } else {
            notVip = false;
            vip = true;
        }
        this.signData = SignDataManager.create(context);
        this.awardView = SignAwardView.create(context);
        this.prizeManager = SignPrizeManager.create(context);
        // The load begins at once and shows the loading state. Its answer goes to whatever
        // callback is set when it arrives, so setCallback belongs straight after create.
        loadSignInfo(false);
    }

    /**
     * 显示奖励界面
     */
    public void showAwardView() {
        if (awardView != null) {
            awardView.show();
        }
    }

    /**
     * 隐藏奖励界面
     */
    public void hideAwardView() {
        if (awardView != null) {
            awardView.hide();
        }
    }

    public SignAwardView getAwardView() {
        return awardView;
    }

    public SignPrizeManager getPrizeManager() {
        return prizeManager;
    }

    /**
     * 显示奖品界面
     */
    public void showPrizeView() {
        if (prizeManager != null) {
            prizeManager.show();
        }
    }

    /**
     * 隐藏奖品界面
     */
    public void hidePrizeView() {
        if (prizeManager != null) {
            prizeManager.hide();
        }
    }

    public void refreshSignData() {
        if (signData != null) {
            signData.refresh();
        }
    }

    /**
     * 获取当前下一个动作（为了前端显示不一样）
     *
     * @return
     */
    public NextAction getNextAction() {
        return nextAction;
    }

    public int getCouponAmount() {
        return couponAmount;
    }

    public String getToday() {
        return today;
    }

    // -------------------getter标注方法----------------

    public boolean isVip() {
        return vip;
    }

    public boolean isSignedToday() {
        return signedToday;
    }

    public boolean isNotVip() {
        return notVip;
    }

    public int getRepairGold() {
        return repairGold;
    }

    public int getSignedDays() {
        return signedDays;
    }

    public int getRepairCount() {
        return repairCount;
    }

    /**
     * The full price is the number of days to make up times the daily price, and an account still
     * flagged as VIP gets one day free. Example: 3 days at 25 cost 75, or 50 for a VIP.
     */
    public int getRepairTotalGold() {
        int totalGold = repairCount * this.repairGold;
        if (totalGold < 0)
            throw new IllegalStateException(
                    "Repair total gold number of less than 0.");
        if (!notVip) {// 如果是vip
            totalGold -= this.repairGold;// 补签金额-VIP用户免1天补签金额
        }
        return totalGold;
    }

    public String getPrizeName() {
        return prizeName;
    }

    public String getEndDate() {
        return endDate;
    }

    // --------------------------------

    private void notifyError(ESource source, Exception e) {
        if (callback != null) {
            callback.onError(source, e);
        }
    }

    public void setCallback(SignCallback callback) {
        this.callback = callback;
    }

    /**
     * 相当一个新生的对象状态重置
     */
    public void reset() {
        // Unlike the constructor, this does not reread repairGold. The value of today is replaced
        // only once the server answers.
        VipInfo vipInfo = UserManager.getVipInfo();
        if (vipInfo == null || vipInfo.getVipFreeTime() <= 0) {
            notVip = true;
            vip = false;
        } else {
            notVip = false;
            vip = true;
        }
        nextAction = NextAction.SIGNING;// 默认立即签到
        signedToday = false;// 未签到
        signedDays = 0;// 已签到天数
        repairCount = 0;// 补签次数
        couponAmount = 0;// 阅点数
        prizeName = "";// 奖品名字
        endDate = "";// 截止日期
        // Passing true skips the loading state, and the flag is passed on to onSignInfoLoaded.
        loadSignInfo(true);
    }

    /**
     * 签到信息
     * 
     * @param fromReset 是否从重置加载数据调用
     */
    public void loadSignInfo(final boolean fromReset) {
        // Only a load that is not from reset shows the loading indicator; reloads from reset keep
        // the current view until the answer arrives.
        if (!fromReset) {
            signData.showLoading();
        }
        new SignInfoTask(context) {
            @Override
            protected void onSuccess(Result<PunchWeek> result) throws Exception {
                handleSignInfo(result);
            }

            @Override
            protected void onException(Exception e) throws RuntimeException {
                // A failure is reported to the callback, and the data view switches to its error
                // state if it has not been released.
                notifyError(ESource.ERROR_FOR_SIGN_INFO, e);
                if (signData != null)
                    signData.showLoadError(Signer.this);
            }

            /**
             * 处理数据显示,属于成功处理回调<br>
             * <p>
             * 如果服务器返回的今天日期不能识别,则以系统时间为准
             *
             * @param result 后台返回的签到状态
             * @throws Exception
             */
            protected void handleSignInfo(Result<PunchWeek> result)
                    throws Exception {
                // The superclass handler runs first, before any check on the result.
                super.onSuccess(result);
                if (result == null) {
                    notifyError(ESource.ERROR_FOR_SIGN_INFO,
                            new InvalidObjectException(
                                    "Result<PunchWeek> is invalid."));
                    if (signData != null)
                        signData.showLoadError(Signer.this);
                    return;
                }
                PunchWeek punchWeek = result.getReturnJSON();
                try {
                    // The value of today comes from the server's clock, formatted in GMT+8. If
                    // that fails, the device clock is used instead.
                    today = dashDateFormat.format(new Date(result
                            .getSystemTime()));
                } catch (Exception e) {
                    today = dashDateFormat
                            .format(new Date(System.currentTimeMillis()));
                }
                // Sets the shared weekday from today. For example, a Wednesday gives 4, which
                // convertWeekday turns into 3.
                currentWeekday = getWeekdayOfDate(today);
                List<Punch> punchList = punchWeek.getSignDetails();
                List<Date> weekDates = getWeekDates(today);
                // Records are keyed by their date text, so only entries whose date matches one of
                // this week's dash-formatted dates are placed. A later record with the same date
                // replaces an earlier one.
                Map<String, Punch> punchMap = new HashMap<>(punchList.size());
                for (Punch punch : punchList) {
                    punchMap.put(punch.getSignDate(), punch);
                }
                // 生成对象
                String userId = getUserId();
                // Index i runs from 1 to 7, Monday to Sunday, matching getWeekDates and the
                // Monday-first weekday. On a Wednesday (3), days 4 to 7 become empty future
                // entries, and days 1 to 3 come from the server or become empty past entries.
                int maxRealWeek = 7;// 实际有效的下标从1开始
                int realCurrentWeekday = convertWeekday(currentWeekday);
                List<Punch> weekPunches = new ArrayList<>(maxRealWeek);
                for (int i = 1; i <= maxRealWeek; i++) {
                    String signDate = dashDateFormat.format(weekDates
                            .get(i - 1));// 这一天的日期
                    Punch punch;
                    if (i > realCurrentWeekday) {// 本周还没到的日子
                        punch = new Punch(userId, signDate, 0);
                        punch.setFuture(true);
                    } else {// 存在的数据
                        if (punchMap.containsKey(signDate)) {
                            punch = punchMap.get(signDate);
                            // Only a VIP flag can change here. Each matched record's vipSign value
                            // is copied in while the flag is still false, and once the flag turns
                            // true it stays true.
                            if (!notVip) {// 仅在标记为vip时更新
                                notVip = punch.isVipSign();
                            }
                            if (today.equals(punch.getSignDate())) {// 今天已经签到
                                signedToday = true;
                            }
                        } else {
                            punch = new Punch(userId, signDate, 0);
                        }
                        punch.setFuture(false);
                    }
                    weekPunches.add(punch);
                }
                // Counts every record returned, whether or not it matched a day of this week.
                signedDays = punchList.size();
                // 修复天数
                if (signedToday) {
                    repairCount = realCurrentWeekday - 1
                            - (signedDays - 1);
                } else {
                    repairCount = realCurrentWeekday - 1 - signedDays;
                }
                if (repairCount < 0) {
                    repairCount = 0;
                }
                // A prize already drawn this week moves straight to SHARE, and refreshState then
                // keeps it.
                if (punchWeek.isHasSignLuckDraw()) {// 有抽奖标记
                    nextAction = NextAction.SHARE;// 下个动作立即分享
                    prizeName = punchWeek.getPrizeName();
                }
                // The object handed to the callback carries the seven built entries in place of
                // the server's list.
                punchWeek.setSignDetails(weekPunches);// 一周七天的记录
                punchWeek.setSignToday(signedToday);// 设置今天是否签到
                punchWeek.setTodayDate(today);
                if (callback != null) {
                    callback.onSignInfoLoaded(punchWeek, fromReset);// 回调
                }
                // 刷新下一个动作信息
                refreshState();
            }
        }.execute();
    }

    /**
     * 今日签到
     *
     */
    public void signToday() {
        // Tracking runs before the request. With no network it only shows a toast, and the request
        // is still sent.
        trackSignClick(sourceSign);
        new UserCouponLoadTask(context) {
            @Override
            protected void onSuccess(Coupon coupon) throws Exception {
                handleSignCoupon(coupon);
            }

            @Override
            protected void onException(Exception e) throws RuntimeException {
                // A failed request changes no state, so the counters stay as they were.
                notifyError(ESource.ERROR_FOR_SIGNING, e);
            }

            /**
             * 处理签到活动物品回调<br>
             *
             * @param coupon 后台返回的优惠券
             * @throws Exception
             */
            protected void handleSignCoupon(Coupon coupon) throws Exception {
                super.onSuccess(coupon);
                if (coupon == null) {
                    notifyError(ESource.ERROR_FOR_SIGNING,
                            new InvalidObjectException("Coupon is invalid."));
                    return;
                }
                // The coupon's end time is formatted with dots for the award view.
                setEndDateMillis(coupon.getEndDate());// 日期转换
                // The local count is raised instead of reloading the week.
                signedDays++;// 当前已签天数
                signedToday = true;// 今天已签
                couponAmount = coupon.getCoupon();// 签到获取的阅点
                if (callback != null) {
                    callback.onSignSuccess(coupon);// 回调
                }
                // refreshState binds the award view with the new amount and end date, so it must
                // run before showAwardView.
                refreshState();// 更新下个动作与显示
                showAwardView();
                // Stores today's date for this user through UserManager once the UI has been
                // updated.
                UserManager.saveSignDate(getUserId(), today);
            }
        }.execute();
    }

    /**
     * 补签
     */
    public void repairSign() {
        trackSignClick(sourceRepair);
        new BookCouponLoadTask(context, null) {
            @Override
            protected void onSuccess(Coupon coupon) throws Exception {
                handleSignCoupon(coupon);
            }

            @Override
            protected void onException(Exception e) throws RuntimeException {
                notifyError(ESource.ERROR_FOR_SIGNING, e);
            }

            /**
             * 处理补签信息<br>
             *
             * @param coupon 后台返回的优惠券
             * @throws Exception
             */
            protected void handleSignCoupon(Coupon coupon) throws Exception {
                super.onSuccess(coupon);
                if (coupon == null) {
                    notifyError(ESource.ERROR_FOR_SIGNING,
                            new InvalidObjectException("Coupon is invalid."));
                    return;
                }
                setEndDateMillis(coupon.getEndDate());// 日期转换
                // A make-up uses up the VIP free day, so the flag becomes non-VIP and later totals
                // charge every day.
                if (!notVip) {
                    notVip = true;
                }
                int realCurrentWeekday = convertWeekday(currentWeekday);
                couponAmount = coupon.getCoupon();
                repairCount = 0;// 补签次数归零
                // All past days now count as signed, plus today if it was signed. Example for a
                // Thursday (4): the count is 4 if signed today, otherwise 3.
                if (signedToday) {
                    signedDays = realCurrentWeekday;
                } else {
                    signedDays = realCurrentWeekday - 1;
                }
                if (callback != null) {
                    callback.onSignSuccess(coupon);// 回调
                }
                refreshState();// 更新下个动作与显示
                // An open prize view is closed before the award overlay appears.
                if (prizeManager != null && prizeManager.isShowing()) {
                    hidePrizeView();
                }
                showAwardView();
            }
        }.execute();
    }

    /**
     * 立即抽奖
     */
    public void drawPrize() {
        // Once a prize is known (SHARE), no further draw request is sent and nothing is tracked.
        if (nextAction == NextAction.SHARE)
            return;
        trackSignClick(sourceDraw);
        new PrizeDrawTask(context) {
            @Override
            protected void onSuccess(PunchPrize prize) throws Exception {
                handlePrize(prize);
            }

            @Override
            protected void onException(Exception e) throws RuntimeException {
                notifyError(ESource.ERROR_FOR_PRIZE, e);
            }

            /**
             * 处理奖品<br>
             *
             * @param punchPrize 后台返回的奖品信息
             * @throws Exception
             */
            protected void handlePrize(PunchPrize punchPrize) throws Exception {
                super.onSuccess(punchPrize);
                if (punchPrize == null) {
                    notifyError(ESource.ERROR_FOR_PRIZE,
                            new InvalidObjectException(
                                    "PunchPrize is invalid."));
                    return;
                }
                prizeName = punchPrize.getPrizeName();
                if (callback != null) {
                    callback.onPrizeDrawn(punchPrize);// 回调
                }
                // An empty prize name leaves the next action as it was and skips the refresh,
                // although the callback has already been told.
                if (StringUtil.isNotEmpty(prizeName)) {// 抽奖成功
                    nextAction = NextAction.SHARE;// 下一个动作调整为立即分享
                    refreshState();// 刷新数据
                }
            }
        }.execute();
    }

    /**
     * 更新下一个动作并刷新数据
     */
    private void refreshState() {
        // The decision runs in this order. SHARE is kept. If signed today with all 7 days, the
        // result is DRAWER. If signed today otherwise, it is SIGNED when nothing is left to make
        // up, else REPAIR. If not signed today, it is SIGNING.
        if (nextAction != NextAction.SHARE) {// 不是分享的情况
            if (signedToday) {// 已经签到了
                if (signedDays == 7) {// 7天签到完成
                    nextAction = NextAction.DRAWER;
                } else {
                    nextAction = repairCount == 0 ? NextAction.SIGNED
                            : NextAction.REPAIR;
                }
            } else {
                nextAction = NextAction.SIGNING;
            }
        }
        // An answer that arrives after release() finds no views to bind.
        if (signData == null)
            return;
        // release clears signData, awardView and prizeManager together, so the check on signData
        // covers the other two.
        signData.bind(this);// 刷新数据
        awardView.bind(this);
        prizeManager.bind(this);
    }

    /**
     * 传达点击事件到Activity上去
     *
     * @param event
     */
    public void notifyClick(ClickEvent event) {
        // Events raised by the views, such as EVENT_COUPON from the award overlay, go to the host;
        // with no callback set they are dropped.
        if (callback != null) {
            callback.onClickEvent(event);
        }
    }

    // --------------------------------------------------

    /**
     * 设置结束日期
     *
     * @param endDate
     */
    private void setEndDateMillis(long endDate) {
        // On failure, today's date is used with its dashes turned into dots, to match the dot
        // format.
        try {
            this.endDate = dotDateFormat.format(new Date(endDate));
        } catch (Exception e) {
            this.endDate = today.replaceAll("-", ".");
        }
    }

    // --------------------------------------------------

    /**
     * 释放相关资源
     */
    public void release() {
        // After this, refreshState no longer binds views, and the show and hide methods for the
        // award and prize views do nothing.
        if (signData != null) {
            signData.release();
            signData = null;
        }
        if (awardView != null) {
            awardView.release();
            awardView = null;
        }
        if (prizeManager != null) {
            prizeManager.release();
            prizeManager = null;
        }
        if (context != null) {
            context = null;
        }
    }

    /**
     * 关闭奖励界面
     */
    public void onAwardDismiss() {
        // Called by the award overlay on a tap and by its timer; both the overlay and the prize
        // manager are told.
        if (awardView != null) {
            awardView.dismiss();
        }
        if (prizeManager != null) {
            prizeManager.onAwardDismiss();
        }
    }

    /**
     * Intent回调
     *
     * @param requestCode 三种请求代码<br>
     * @see Signer#REQUEST_CODE_LOGIN
     * @see Signer#REQUEST_CODE_PRIZE
     * @see Signer#REQUEST_CODE_RECHARGE
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the request code is read; resultCode and data are not used.
        switch (requestCode) {
            case REQUEST_CODE_PRIZE:// 检测抽奖返回值就是抽奖
                drawPrize();
                break;
            case REQUEST_CODE_LOGIN:// 登陆后继续抽奖
            case REQUEST_CODE_RECHARGE:// 充值成功后继续抽奖，没有检测充值成功
                if (prizeManager != null) {
                    prizeManager.bind(this);
                }
                break;
            default:
                break;
        }
    }

    /**
     * 埋点用户签到行为
     * 
     * @param action 行为<br>
     */
    private void trackSignClick(int action) {
        // Without a network, only the toast is shown and no event is tracked.
        if (!NetworkUtil.isAvailable(context)) {
            ToastUtil.show(context, "网络未链接，请检测");
        } else {
            Map<String, String> args = new HashMap<>();
            // The repair label includes repairCount as it is at click time.
            switch (action) {
                case sourceSign:
                    if (buriedPoint == BuriedPoint.BOOK_SHELF)
                        args.put("Sign_Click", "书架-今日签到");
                    else if (buriedPoint == BuriedPoint.TASK_CENTER)
                        args.put("Sign_Click", "任务中心-今日签到");
                    break;
                case sourceRepair:
                    if (buriedPoint == BuriedPoint.BOOK_SHELF)
                        args.put("Sign_Click", "书架-补签" + repairCount + "天");
                    else if (buriedPoint == BuriedPoint.TASK_CENTER)
                        args.put("Sign_Click", "任务中心-补签" + repairCount + "天");
                    break;
                case sourceDraw:
                    if (buriedPoint == BuriedPoint.BOOK_SHELF)
                        args.put("Sign_Click", "书架-立即抽奖");
                    else if (buriedPoint == BuriedPoint.TASK_CENTER)
                        args.put("Sign_Click", "任务中心-立即抽奖");
                    break;
            }
            // The event is sent with whatever label was chosen. An action or placement that
            // matches no case sends an empty map.
            if (context != null)
                EventTracker.onEvent(context, "Sign_Click", args);
        }
    }

    // ----------------------Tips-------------------------

    /**
     * 获取基于某天所在周的开始和结束日期
     *
     * @param date 某天
     * @return
     */
    private List<Date> getWeekDates(String date) {
        // An unparsable date falls back to the current time.
        Date d;
        try {
            long millis = DateUtil.getMillonsByDateStr(date);
            d = new Date(millis);
        } catch (Exception e) {
            d = new Date(System.currentTimeMillis());
        }
        // getDay is 0 for Sunday, in the default time zone. Both branches produce Monday to
        // Sunday. On a Sunday, the list is the six days before plus that day. Otherwise, it steps
        // back to the previous Sunday and then forward 1 to 7 days. Example for a Wednesday (3):
        // it goes back 3 days, then forward 1 to 7 days, giving that week's Monday to Sunday.
        int day = d.getDay();
        List<Date> dates = new ArrayList<>();
        if (day == 0) {
            long time = d.getTime();
            for (int i = 6; i >= 0; i--) {
                Date weekDate = new Date();
                // Day steps are whole 24-hour spans in int arithmetic. The largest, 7 days, is
                // 604,800,000 ms, which is within int range.
                long millis = time - (i * 24 * 60 * 60 * 1000);
                weekDate.setTime(millis);
                dates.add(weekDate);
            }
        } else {
            long sundayTime = d.getTime() - day * 24 * 60 * 60 * 1000;
            for (int i = 1; i <= 7; i++) {
                Date weekDate = new Date();
                long millis = sundayTime + (i * 24 * 60 * 60 * 1000);
                weekDate.setTime(millis);
                dates.add(weekDate);
            }
        }
        return dates;
    }

    /**
     * 根据日期获取星期日
     *
     * @param date 时间字符串例如2017-01-23
     *             </p>
     *             1-7分别表示周日至周六
     * @return
     */
    private int getWeekdayOfDate(String date) {
        // Returns Calendar numbering, 1 Sunday to 7 Saturday. An empty or unparsable date gives 1,
        // which is Sunday.
        if (StringUtil.isNotEmpty(date)) {
            Calendar cal = Calendar.getInstance();
            long millis;
            try {
                millis = DateUtil.getMillonsByDateStr(date);
                cal.setTimeInMillis(millis);
                return cal.get(Calendar.DAY_OF_WEEK);
            } catch (Exception e) {
            }
        }
        return 1;
    }

    /**
     * 将星期日转换为1-7(周一至周日)
     * 
     * @param weekday
     * @return
     */
    private int convertWeekday(int weekday) {
        // Sunday (1) becomes 7, and every other day shifts down by one, so Monday (2) becomes 1.
        // Any value outside 1 to 7 returns 0, which makes the loading loop treat every day as a
        // future day.
        int realCurrentWeekday = 0;
        switch (weekday) {
            case 1:
                realCurrentWeekday = 7;
                break;
            case 2:
                realCurrentWeekday = 1;
                break;
            case 3:
                realCurrentWeekday = 2;
                break;
            case 4:
                realCurrentWeekday = 3;
                break;
            case 5:
                realCurrentWeekday = 4;
                break;
            case 6:
                realCurrentWeekday = 5;
                break;
            case 7:
                realCurrentWeekday = 6;
                break;
        }
        return realCurrentWeekday;
    }

    /**
     * 获取奖品分享页面链接
     * 
     * @return
     */
    public String getPrizeShareUrl() {
        // The query carries the device id, the platform, the channel id and today's date, appended
        // as they are.
        StringBuilder url = new StringBuilder();
        String idfa = SettingService.getDeviceId();
        String deviceType = "Android";
        String channelID = SupperApplication.getChannelId();
        String requestTime = getToday();
        url.append(
                "https://d.lemonsite.example/WebResource/page/weekendPrize/weekendPrize.html?")
                .append("idfa=").append(idfa).append("&deviceType=")
                .append(deviceType).append("&channelID=").append(channelID)
                .append("&requestTime=").append(requestTime);
        return url.toString();
    }

    /**
     * 获取分享文字
     * 
     * @return
     */
    public String getShareText() {
        // Uses the prize name from the last load or draw; after reset, that name is empty.
        return "我通过青柠小站签到抽奖，获得了：" + prizeName + "，赶快来试试吧！";
    }
}
