// Stand-in for the app's backend: daily sign-in, coupons, task rewards, and the payment
// endpoints (orders are created but stay unpaid; nothing here credits gold).
package server;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import server.BackendServer.Reply;
import server.BackendServer.Req;

import static server.BackendServer.ext;
import static server.BackendServer.fail;
import static server.BackendServer.obj;
import static server.BackendServer.ok;
import static server.BackendServer.result;
import static server.BackendServer.route;

final class SignRoutes {

    private SignRoutes() {
    }

    static void register() {
        route("/Api/User/FindSignDetails", SignRoutes::signDetails);
        route("/Api/User/Sign", SignRoutes::sign);
        route("/Api/User/RepairSign", SignRoutes::repairSign);
        route("/Api/User/FindSignLuckyDetail", SignRoutes::luckyDraw);
        route("/Service/getSignDetailForUser", SignRoutes::signDetailForUser);
        route("/Service/UserSignAction", SignRoutes::userSignAction);
        route("/Service/IsSupplementForVIP", SignRoutes::supplementForVip);
        route("/Service/getSignLuckyDetails", r -> ok(BackendServer.store().prizes));
        route("/Api/User/TaskSuccess", SignRoutes::taskSuccess);
        route("/Api/User/FindCouponList", SignRoutes::couponList);
        route("/Api/User/FindCouponItemList", SignRoutes::couponItemList);
        route("/Api/Config/FindRechargeConfigs", SignRoutes::rechargeConfigs);
        route("/Api/Order/CreateAlipayOrder", r -> createOrder(r, "alipay"));
        route("/Api/Order/CreateWechatOrder", r -> createOrder(r, "wxpay"));
        route("/Api/Order/CreateTenPayOrder", r -> createOrder(r, "qq_pay"));
        route("/Api/Order/CreateUnionPayOrder", r -> createOrder(r, "union_pay"));
        route("/Service/GetRechargeStatusByOrderID", SignRoutes::rechargeStatus);
        route("/PayPal/PaypalHandler.aspx", SignRoutes::payPal);
        route("/SmsForBaiDu/payRequestByZW.aspx", SignRoutes::smsOrder);
        route("/SmsForBaiDu/ValidateCodeByZW.aspx", SignRoutes::smsCode);
        route("/webapi/order/OtherPayByWechat", SignRoutes::wechatWeb);
        route("/Pay/Order", r -> Reply.text("订单未支付"));
        route("/Service/CheckUserFirstRecharge", SignRoutes::firstRecharge);
    }

    private static Store store() {
        return BackendServer.store();
    }

    /** The dates (yyyy-MM-dd, GMT+8) of the Monday-based week holding ms. */
    static List<String> weekDays(long ms) {
        Calendar c = Calendar.getInstance(Store.TZ);
        c.setTimeInMillis(ms);
        int dow = c.get(Calendar.DAY_OF_WEEK); // Sunday = 1
        int fromMonday = (dow + 5) % 7;
        c.add(Calendar.DAY_OF_MONTH, -fromMonday);
        List<String> out = new ArrayList<String>();
        for (int i = 0; i < 7; i++) {
            out.add(Store.day(c.getTimeInMillis()));
            c.add(Calendar.DAY_OF_MONTH, 1);
        }
        return out;
    }

    static List<Store.SignRec> thisWeek(String userId) {
        List<String> days = weekDays(store().now());
        List<Store.SignRec> out = new ArrayList<Store.SignRec>();
        for (Store.SignRec s : store().signsOf(userId)) {
            if (days.contains(s.date)) {
                out.add(s);
            }
        }
        return out;
    }

    /** This week's sign-ins of userId as the client's punch records. */
    static List<Map<String, Object>> punches(String userId) {
        List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
        for (Store.SignRec s : thisWeek(userId)) {
            out.add(obj("userID", userId, "userId", userId, "signDate", s.date, "coupon", s.coupon,
                    "vipSign", s.vip, "signType", s.repaired ? 1 : 0));
        }
        return out;
    }

    /** The prize userId drew this week, or null. */
    static String drawnPrize(String userId) {
        return store().drawnPrizeWeek.get(userId + "@" + weekDays(store().now()).get(0));
    }

    static boolean signedOn(String userId, String day) {
        for (Store.SignRec rec : store().signsOf(userId)) {
            if (rec.date.equals(day)) {
                return true;
            }
        }
        return false;
    }

    static Reply signDetails(Req r) {
        Store s = store();
        synchronized (s) {
            Store.Account a = s.account(r.param("userID"));
            if (a == null) {
                return fail("用户不存在");
            }
            String prize = drawnPrize(a.id);
            return ok(obj("signDetails", punches(a.id), "hasSignLuckDraw", prize != null,
                    "prizeName", prize == null ? "" : prize, "repairGold", s.repairGold,
                    "signCoupon", s.signCoupon));
        }
    }

    private static Map<String, Object> coupon(int n) {
        long end = store().now() + 30L * 86_400_000L;
        return obj("coupon", n, "endDate", end);
    }

    private static void addCoupon(Store.Account a, int n, String source) {
        Store s = store();
        a.coupon += n;
        a.couponEndDate = s.now() + 30L * 86_400_000L;
        Store.CouponItem it = new Store.CouponItem();
        it.amount = n;
        it.date = Store.day(s.now());
        it.endDate = a.couponEndDate;
        it.source = source;
        s.couponsOf(a.id).add(it);
    }

    static Reply sign(Req r) {
        Store s = store();
        synchronized (s) {
            Store.Account a = s.account(r.param("userID"));
            if (a == null) {
                return fail("用户不存在");
            }
            String today = Store.day(s.now());
            if (signedOn(a.id, today)) {
                return fail("今天已经签到");
            }
            boolean vip = a.isVip(s.now());
            Store.SignRec rec = new Store.SignRec();
            rec.date = today;
            rec.vip = vip;
            rec.coupon = vip ? s.signCoupon * 2 : s.signCoupon;
            s.signsOf(a.id).add(rec);
            addCoupon(a, rec.coupon, "签到");
            return ok(coupon(rec.coupon));
        }
    }

    /**
     * Repairs every missed day of this week before today, at repairGold gold a day (a VIP gets
     * one day free); the gold comes from the account's balance.
     */
    static Reply repairSign(Req r) {
        Store s = store();
        synchronized (s) {
            Store.Account a = s.account(r.param("userID"));
            if (a == null) {
                return fail("用户不存在");
            }
            String today = Store.day(s.now());
            List<String> missed = new ArrayList<String>();
            String only = r.param("RepairDate");
            for (String d : weekDays(s.now())) {
                if (d.compareTo(today) >= 0) {
                    break;
                }
                if (!signedOn(a.id, d) && (only.length() == 0 || only.equals(d))) {
                    missed.add(d);
                }
            }
            if (missed.isEmpty()) {
                return fail("没有需要补签的日期");
            }
            boolean vip = a.isVip(s.now());
            int cost = Math.max(0, missed.size() - (vip ? 1 : 0)) * s.repairGold;
            if (a.gold < cost) {
                return fail("金币不足");
            }
            a.gold -= cost;
            int total = 0;
            for (String d : missed) {
                Store.SignRec rec = new Store.SignRec();
                rec.date = d;
                rec.vip = vip;
                rec.repaired = true;
                rec.coupon = s.signCoupon;
                total += rec.coupon;
                s.signsOf(a.id).add(rec);
            }
            addCoupon(a, total, "补签");
            return ok(coupon(total));
        }
    }

    /** One draw a week, for an account that signed every day of the week so far. */
    static Reply luckyDraw(Req r) {
        Store s = store();
        synchronized (s) {
            Store.Account a = s.account(r.param("userID"));
            if (a == null) {
                return fail("用户不存在");
            }
            List<String> days = weekDays(s.now());
            String today = Store.day(s.now());
            int needed = days.indexOf(today) + 1;
            if (thisWeek(a.id).size() < needed) {
                return fail("本周签到未满，不能抽奖");
            }
            String key = a.id + "@" + days.get(0);
            if (s.drawnPrizeWeek.containsKey(key)) {
                return fail("本周已经抽过奖");
            }
            Map<String, Object> prize = s.prizes.get(Math.floorMod((a.id + days.get(0)).hashCode(), s.prizes.size()));
            String name = (String) prize.get("prizeName");
            s.drawnPrizeWeek.put(key, name);
            int c = ((Number) prize.get("coupon")).intValue();
            if (c > 0) {
                addCoupon(a, c, "抽奖");
            } else {
                a.vipEndTime = Math.max(a.vipEndTime, s.now()) + 86_400_000L;
            }
            return ok(obj("prizeName", name, "coupon", c, "id", prize.get("id")));
        }
    }

    static Reply signDetailForUser(Req r) {
        Store s = store();
        synchronized (s) {
            Store.Account a = s.account(r.param("userID"));
            if (a == null) {
                return fail("用户不存在");
            }
            String prize = drawnPrize(a.id);
            return result("1", "success", punches(a.id), ext("currentDate", Store.day(s.now()),
                    "isLuckyDraw", prize != null ? "1" : "0", "prizeName", prize == null ? "" : prize));
        }
    }

    /** Sign action: isSupplement "1" signs today, otherwise repairs with subGoldNum gold. */
    static Reply userSignAction(Req r) {
        Store s = store();
        synchronized (s) {
            Req inner = new Req();
            inner.params.putAll(r.params);
            Reply rep = "1".equals(r.param("isSupplement")) ? sign(inner) : repairSign(inner);
            String body = new String(rep.body, java.nio.charset.StandardCharsets.UTF_8);
            return body.contains("\"status\":\"1\"") ? result("1", "success", new ArrayList<Object>(), null)
                    : result("0", "failed", new ArrayList<Object>(), null);
        }
    }

    static Reply supplementForVip(Req r) {
        Store s = store();
        synchronized (s) {
            Store.Account a = s.account(r.param("userID"));
            if (a == null) {
                return fail("用户不存在");
            }
            int used = 0;
            for (Store.SignRec rec : thisWeek(a.id)) {
                if (rec.repaired && rec.vip) {
                    used++;
                }
            }
            int remain = a.isVip(s.now()) && used == 0 ? 1 : 0;
            return result("1", "success", null, ext("UserRemainNum", String.valueOf(remain)));
        }
    }

    /** A task reward: 5 coupons once a day for each source. */
    static Reply taskSuccess(Req r) {
        Store s = store();
        synchronized (s) {
            Store.Account a = s.account(r.param("userID"));
            String source = r.param("Source");
            if (a == null || source.length() == 0) {
                return fail("参数错误");
            }
            String today = Store.day(s.now());
            for (Store.CouponItem it : s.couponsOf(a.id)) {
                if (it.date.equals(today) && ("任务:" + source).equals(it.source)) {
                    return fail("今天已经领取");
                }
            }
            addCoupon(a, 5, "任务:" + source);
            return ok(obj("coupon", 5, "totalCoupon", a.coupon));
        }
    }

    static Reply couponList(Req r) {
        Store s = store();
        synchronized (s) {
            Store.Account a = s.account(r.param("UserId"));
            if (a == null) {
                return Reply.text("");
            }
            List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
            for (Store.CouponItem it : s.couponsOf(a.id)) {
                out.add(obj("coupon", it.amount, "date", it.date, "endDate", it.endDate, "source", it.source));
            }
            return Reply.json(obj("status", "1", "total", a.coupon, "list", out));
        }
    }

    static Reply couponItemList(Req r) {
        Store s = store();
        synchronized (s) {
            Store.Account a = s.account(r.param("UserId"));
            if (a == null) {
                return fail("用户不存在");
            }
            String date = r.param("Date");
            List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
            for (Store.CouponItem it : s.couponsOf(a.id)) {
                // vouchers of that day and earlier whose end has not passed
                if (date.length() == 0 || it.date.compareTo(date) <= 0 && it.endDate >= s.now()) {
                    out.add(obj("id", String.valueOf(out.size() + 1), "coupon", it.amount, "createTime", it.date,
                            "endDate", it.endDate, "source", it.source));
                }
            }
            return ok(out);
        }
    }

    static Reply rechargeConfigs(Req r) {
        Store s = store();
        synchronized (s) {
            Store.Account a = s.account(r.param("userID"));
            boolean first = a == null || !hasPaid(a.id);
            // with no tiers set up the reply carries no config list
            return ok(obj("configs", s.rechargeConfigs.isEmpty() ? null : s.rechargeConfigs, "isFirstRecharge", first, "lastUpdateTime", s.configTime));
        }
    }

    /** True when userId has a paid order. */
    static boolean hasPaid(String userId) {
        for (Store.Order o : store().orders) {
            if (o.userId.equals(userId) && "paid".equals(o.status)) {
                return true;
            }
        }
        return false;
    }

    static Map<String, Object> config(String id) {
        for (Map<String, Object> m : store().rechargeConfigs) {
            if (m.get("id").equals(id)) {
                return m;
            }
        }
        return null;
    }

    static Store.Order newOrder(String userId, String channel, String configId, float money, int gold) {
        Store s = store();
        Store.Order o = new Store.Order();
        o.id = s.nextId("O" + Store.day(s.now()).replace("-", ""));
        o.userId = userId;
        o.channel = channel;
        o.configId = configId;
        o.money = money;
        o.gold = gold;
        o.time = s.now();
        s.orders.add(o);
        return o;
    }

    /** Creates an unpaid order for a recharge tier; its pay page never completes. */
    static Reply createOrder(Req r, String channel) {
        Store s = store();
        synchronized (s) {
            Map<String, Object> cfg = config(r.param("RechargeConfigId"));
            String user = r.param("userID").length() > 0 ? r.param("userID") : r.param("UserId");
            if (cfg == null) {
                return fail("充值档位不存在");
            }
            if (s.account(user) == null) {
                return fail("用户不存在");
            }
            Store.Order o = newOrder(user, channel, (String) cfg.get("id"),
                    ((Number) cfg.get("money")).floatValue(), ((Number) cfg.get("coin")).intValue());
            return ok(ext("orderId", o.id, "orderID", o.id, "money", String.valueOf(o.money),
                    "goldNum", String.valueOf(o.gold), "status", o.status,
                    "payUrl", BackendServer.baseUrl() + "/Pay/Order?orderId=" + o.id));
        }
    }

    static Store.Order order(String id) {
        for (Store.Order o : store().orders) {
            if (o.id.equals(id)) {
                return o;
            }
        }
        return null;
    }

    static Reply rechargeStatus(Req r) {
        Store s = store();
        synchronized (s) {
            List<Map<String, String>> out = new ArrayList<Map<String, String>>();
            for (String id : r.param("orderIDStr").split(",")) {
                Store.Order o = order(id.trim());
                if (o != null) {
                    out.add(ext("orderID", o.id, "status", "paid".equals(o.status) ? "1" : "0",
                            "goldNum", String.valueOf(o.gold)));
                }
            }
            return ok(out);
        }
    }

    /** PayPal: the payment is recorded as pending and never approved here. */
    static Reply payPal(Req r) {
        Store s = store();
        synchronized (s) {
            if (s.account(r.param("userID")) == null) {
                return fail("用户不存在");
            }
            float money;
            try {
                money = Float.parseFloat(r.param("paymoney"));
            } catch (NumberFormatException e) {
                return fail("金额不正确");
            }
            Store.Order o = newOrder(r.param("userID"), "paypal", "", money, r.intParam("goldnum", 0));
            o.status = "pending";
            return result("1", "success", o.id, ext("orderstatus", "pending", "orderId", o.id));
        }
    }

    /** SMS payment order ("0" = order created); the code check never confirms a payment. */
    static Reply smsOrder(Req r) {
        Store s = store();
        synchronized (s) {
            if (s.account(r.param("userID")) == null) {
                return result("1", "用户不存在", null, null);
            }
            float money;
            try {
                money = Float.parseFloat(r.param("payMoney"));
            } catch (NumberFormatException e) {
                return result("1", "金额不正确", null, null);
            }
            Store.Order o = newOrder(r.param("userID"), "sms", "", money, r.intParam("goldNum", 0));
            return result("0", "success", o.id, ext("orderID", o.id, "mobile", r.param("mobile")));
        }
    }

    static Reply smsCode(Req r) {
        synchronized (store()) {
            Store.Order o = order(r.param("orderID"));
            return result("1", o == null ? "订单不存在" : "支付未完成", null, null);
        }
    }

    static Reply wechatWeb(Req r) {
        Store s = store();
        synchronized (s) {
            String user = r.param("userID").length() > 0 ? r.param("userID") : r.param("userId");
            if (s.account(user) == null) {
                return Reply.json(obj("status", 0, "data", ""));
            }
            Map<String, Object> cfg = config(r.param("RechargeConfigId"));
            Store.Order o = newOrder(user, "wxpay_web", cfg == null ? "" : (String) cfg.get("id"),
                    cfg == null ? 0 : ((Number) cfg.get("money")).floatValue(),
                    cfg == null ? 0 : ((Number) cfg.get("coin")).intValue());
            return Reply.json(obj("status", 1, "data", BackendServer.baseUrl() + "/Pay/Order?orderId=" + o.id));
        }
    }

    /** rechargestatus: 0 not completed, 1 completed not received, 2 received. */
    static Reply firstRecharge(Req r) {
        Store s = store();
        synchronized (s) {
            Store.Account a = s.account(r.param("userID"));
            if (a == null) {
                return result("0", "用户不存在", null, null);
            }
            return result("1", "success", new String[0], ext("rechargestatus", hasPaid(a.id) ? "1" : "0"));
        }
    }
}
