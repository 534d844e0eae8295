// Stand-in for the app's backend: account endpoints (sign-in, registration, verification
// codes, password and phone changes, profile, VIP with gold).
package server;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import server.BackendServer.Reply;
import server.BackendServer.Req;

import static server.BackendServer.ext;
import static server.BackendServer.fail;
import static server.BackendServer.obj;
import static server.BackendServer.ok;
import static server.BackendServer.result;
import static server.BackendServer.route;

/**
 * Accounts. Passwords are kept as sent; a wrong password on ValidateUser answers "3".
 */
final class AccountRoutes {

    private static final SecureRandom RANDOM = new SecureRandom();

    /** The text of the last captcha image handed out. */
    private static String captcha = "";

    private AccountRoutes() {
    }

    static void register() {
        route("/Service/ValidateUser", AccountRoutes::validateUser);
        route("/Service/RegisterForOpenID", AccountRoutes::registerForOpenId);
        route("/Service/SendValidCode", AccountRoutes::sendValidCode);
        route("/Service/RegisterByTel", AccountRoutes::registerByTel);
        route("/CN/RegisterForAjax.aspx", AccountRoutes::registerByName);
        route("/JpegImage.aspx", AccountRoutes::captchaImage);
        route("/Service/ChangePwd", AccountRoutes::changePwd);
        route("/Service/ChangeTel", AccountRoutes::changeTel);
        route("/Service/ValidateCodeByShareSDK", AccountRoutes::validateCodeByShareSdk);
        route("/Service/ValidCodeByDaHan", AccountRoutes::validCodeByDaHan);
        route("/Service/getUsersByIdfa", AccountRoutes::usersByIdfa);
        route("/Service/ModifyUser", AccountRoutes::modifyUser);
        route("/Api/User/UpdateUserDetail", AccountRoutes::updateUserDetail);
        route("/Api/User/UserDetail", AccountRoutes::userDetail);
        route("/Api/User/GetUserVip", AccountRoutes::getUserVip);
        route("/Api/User/PayVip", AccountRoutes::payVip);
        route("/Api/User/FindBalance", AccountRoutes::findBalance);
        route("/UserLogin", AccountRoutes::qrLogin);
    }

    private static Store store() {
        return BackendServer.store();
    }

    static Reply validateUser(Req r) {
        Store s = store();
        synchronized (s) {
            String uid = r.param("BookStore_uID");
            boolean openId = "1".equals(r.param("isOpenID"));
            Store.Account a = openId ? s.accountByOpenId(uid) : s.account(uid);
            if (!openId && uid.isEmpty() && r.param("BookStore_pWD").isEmpty()) {
                a = tempUser(s, r.param("idfa").length() > 0 ? r.param("idfa") : r.param("UTDID"));
            }
            if (a == null) {
                return fail("账号不存在");
            }
            // SMS login: an empty password for a phone that has just passed a code check
            boolean byCode = !openId && r.param("BookStore_pWD").isEmpty() && a.tel.length() > 0 && takeVerified(a.tel);
            if (!openId && !a.temp && !byCode && (a.password.isEmpty() || !a.password.equals(r.params.getOrDefault("BookStore_pWD", "")))) {
                return Reply.text("3");
            }
            if (openId && r.param("unionid").length() > 0) {
                a.unionId = r.param("unionid");
            }
            if (r.param("idfa").length() > 0) {
                a.idfa = r.param("idfa");
            }
            if (r.param("perfID").length() > 0) {
                a.prefId = r.param("perfID");
            }
            Map<String, Object> env = BackendServer.envelope("1", "success", Views.user(a), null);
            env.put("isLogin", "1");
            env.put("isSuccess", "1");
            return Reply.json(env);
        }
    }

    /** The device's temporary user (an empty name and password log it in), made on its first call; null without a device id. */
    private static Store.Account tempUser(Store s, String device) {
        if (device.isEmpty()) {
            return null;
        }
        for (Store.Account x : s.accounts.values()) {
            if (x.temp && device.equals(x.idfa)) {
                return x;
            }
        }
        Store.Account a = s.newAccount("", "", "");
        a.temp = true;
        a.idfa = device;
        return a;
    }

    static Reply registerForOpenId(Req r) {
        Store s = store();
        synchronized (s) {
            String openId = r.param("username");
            if (openId.length() == 0) {
                return Reply.text("error:openid empty");
            }
            Store.Account a = s.accountByOpenId(openId);
            if (a != null) {
                return Reply.text("exists");
            }
            a = s.newAccount("open_" + openId, "", r.param("nickname"));
            a.openId = openId;
            a.iconUrl = r.param("iconurl");
            a.idfa = r.param("idfa");
            a.prefId = r.param("perfID").length() > 0 ? r.param("perfID") : "0";
            return Reply.text("success");
        }
    }

    static Reply sendValidCode(Req r) {
        String tel = r.param("tel");
        if (!tel.matches("\\+?[0-9]{5,20}")) {
            return ok(ext("msg", "手机号码格式不正确"));
        }
        String code = String.format("%06d", RANDOM.nextInt(1_000_000));
        synchronized (store()) {
            store().validCodes.put(tel, code);
        }
        return ok(ext("msg", "success"));
    }

    /** True when code is the one last sent to tel (the code is then used up). */
    static boolean takeCode(String tel, String code) {
        Store s = store();
        synchronized (s) {
            String c = s.validCodes.get(tel);
            if (c != null && c.equals(code)) {
                s.validCodes.remove(tel);
                return true;
            }
            return false;
        }
    }

    static Reply registerByTel(Req r) {
        Store s = store();
        synchronized (s) {
            String tel = r.param("tel");
            String pwd = r.params.getOrDefault("password", "");
            if (s.accountByTel(tel) != null || s.account(tel) != null) {
                return Reply.text("telexists");
            }
            if (!takeCode(tel, r.param("yzm"))) {
                return Reply.text("yzm error");
            }
            if (tel.length() == 0 || pwd.length() == 0) {
                return Reply.text("error:tel or password empty");
            }
            Store.Account a = s.newAccount(tel, pwd, "");
            a.tel = tel;
            return Reply.text("success");
        }
    }

    static Reply registerByName(Req r) {
        Store s = store();
        synchronized (s) {
            String name = r.param("username");
            String pwd = r.params.getOrDefault("password", "");
            if (name.length() == 0 || pwd.length() == 0) {
                return Reply.text("error:用户名或密码为空");
            }
            if (s.account(name) != null) {
                return Reply.text("用户名已存在");
            }
            if (captcha.length() == 0 || !captcha.equalsIgnoreCase(r.param("yzm"))) {
                return Reply.text("yzm error");
            }
            captcha = "";
            Store.Account a = s.newAccount(name, pwd, r.param("nickname"));
            a.tel = r.param("email");
            return Reply.text("success");
        }
    }

    static Reply captchaImage(Req r) throws Exception {
        String text = String.format("%04d", RANDOM.nextInt(10_000));
        synchronized (store()) {
            captcha = text;
        }
        BufferedImage img = new BufferedImage(80, 30, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 80, 30);
        g.setColor(Color.DARK_GRAY);
        g.setFont(new Font(Font.MONOSPACED, Font.BOLD, 20));
        g.drawString(text, 12, 22);
        g.dispose();
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        ImageIO.write(img, "jpg", bos);
        return Reply.bytes(bos.toByteArray(), "image/jpeg");
    }

    /** The captcha text last drawn (for tests). */
    static String lastCaptcha() {
        synchronized (store()) {
            return captcha;
        }
    }

    /**
     * Password and phone changes. Each needs the phone to have passed a code check
     * (ValidateCodeByShareSDK / ValidCodeByDaHan) in the last 30 minutes. Register creates the
     * phone's account, Set gives it a new password, Bind puts the phone on the account userID.
     */
    static Reply changePwd(Req r) {
        Store s = store();
        synchronized (s) {
            String type = r.param("type");
            String userId = r.param("userID");
            String phone = r.param("phone");
            String pwd = r.params.getOrDefault("newPwd", "");
            if ("Bind".equalsIgnoreCase(type)) {
                Store.Account a = s.account(userId);
                if (a == null || phone.length() == 0) {
                    return Reply.text("0");
                }
                Store.Account owner = s.accountByTel(phone);
                if (owner != null && owner != a) {
                    return Reply.text("phone exists");
                }
                if (a.tel.length() > 0 && !a.tel.equals(phone)) {
                    return Reply.text("user exists");
                }
                if (!takeVerified(phone)) {
                    return Reply.text("请先验证手机号");
                }
                a.tel = phone;
                if (pwd.length() > 0) {
                    a.password = pwd;
                }
                return Reply.text("1");
            }
            if (phone.length() == 0 || pwd.length() == 0) {
                return Reply.text("0");
            }
            Store.Account a = s.accountByTel(phone);
            if ("Register".equalsIgnoreCase(type)) {
                if (a != null || s.account(phone) != null) {
                    return Reply.text("该手机号已注册");
                }
                if (!takeVerified(phone)) {
                    return Reply.text("请先验证手机号");
                }
                a = s.newAccount(phone, pwd, "");
                a.tel = phone;
                return Reply.text("1");
            }
            if (a == null) {
                return Reply.text("0");
            }
            if (!takeVerified(phone)) {
                return Reply.text("请先验证手机号");
            }
            a.password = pwd;
            return Reply.text("1");
        }
    }

    static Reply changeTel(Req r) {
        Store s = store();
        synchronized (s) {
            String oldTel = r.param("oldphone");
            String newTel = r.param("newphone");
            if (oldTel.length() == 0 || newTel.length() == 0) {
                return result("99", "参数错误", null, null);
            }
            Store.Account a = s.accountByTel(oldTel);
            if (a == null) {
                return result("99", "原手机号未绑定", null, null);
            }
            if (s.accountByTel(newTel) != null) {
                return result("2", "该手机号已被使用", null, null);
            }
            if (!takeCode(newTel, r.param("code"))) {
                return result("3", "验证码错误", null, null);
            }
            a.tel = newTel;
            if (a.loginName.equals(oldTel)) {
                a.loginName = newTel;
            }
            return result("1", "success", new String[]{newTel}, null);
        }
    }

    /** A passed code check leaves the phone verified for 30 minutes (for ChangePwd). */
    static boolean verify(String tel, String code) {
        if (!takeCode(tel, code)) {
            return false;
        }
        synchronized (store()) {
            store().verifiedTels.put(tel, store().now() + 30 * 60_000L);
        }
        return true;
    }

    /** True when tel passed a code check lately (the mark is used up). */
    static boolean takeVerified(String tel) {
        Store s = store();
        synchronized (s) {
            Long until = s.verifiedTels.remove(tel);
            return until != null && until >= s.now();
        }
    }

    static Reply validateCodeByShareSdk(Req r) {
        boolean good = verify(r.param("phone"), r.param("code"));
        return good ? ok("success") : result("0", "验证码错误", "fail", null);
    }

    /** Takes code and phone in either field. */
    static Reply validCodeByDaHan(Req r) {
        boolean good = verify(r.param("phone"), r.param("code")) || verify(r.param("code"), r.param("phone"));
        return good ? ok("success") : result("0", "验证码错误", "fail", null);
    }

    static Reply usersByIdfa(Req r) {
        Store s = store();
        synchronized (s) {
            String idfa = r.param("idfa");
            List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
            if (idfa.length() > 0) {
                for (Store.Account a : s.accounts.values()) {
                    if (idfa.equals(a.idfa) && !a.temp) {
                        out.add(Views.user(a));
                    }
                }
            }
            return ok(out);
        }
    }

    static Reply modifyUser(Req r) {
        Store s = store();
        synchronized (s) {
            Store.Account a = s.account(r.param("userID"));
            String nick = r.param("nickName");
            if (a == null || nick.length() == 0) {
                return Reply.text("0");
            }
            a.nickName = nick;
            return Reply.text("1");
        }
    }

    static Reply updateUserDetail(Req r) {
        Store s = store();
        synchronized (s) {
            Store.Account a = s.account(r.param("userId"));
            if (a == null) {
                return fail("用户不存在");
            }
            if (r.param("NickName").length() > 0) {
                a.nickName = r.param("NickName");
            }
            if (r.param("Gender").length() > 0) {
                a.gender = r.param("Gender");
            }
            if (r.params.containsKey("Intro")) {
                a.intro = r.param("Intro");
            }
            byte[] icon = r.files.get("userIconFile");
            if (icon != null && icon.length > 0) {
                s.icons.put(a.id, icon);
                a.iconUrl = "/Upload/Icon?id=" + a.id;
            }
            return ok(Views.url(a.iconUrl));
        }
    }

    static Reply userDetail(Req r) {
        Store s = store();
        synchronized (s) {
            Store.Account a = s.account(r.param("userId"));
            if (a == null) {
                return fail("用户不存在");
            }
            return ok(Views.person(a));
        }
    }

    static Reply getUserVip(Req r) {
        Store s = store();
        synchronized (s) {
            Store.Account a = s.account(r.param("userId"));
            if (a == null) {
                return fail("用户不存在");
            }
            return ok(obj("vipInfo", Views.vipInfo(a), "coupon", a.coupon));
        }
    }

    /** Buys VIP months with the account's gold at the price the client shows: 1500 gold for 30 days; less buys nothing. */
    static Reply payVip(Req r) {
        Store s = store();
        synchronized (s) {
            Store.Account a = s.account(r.param("userId"));
            int months = r.intParam("gold", 0) / 1500;
            if (a == null) {
                return fail("用户不存在");
            }
            if (months <= 0) {
                return fail("金额不正确");
            }
            if (a.gold < months * 1500) {
                return fail("金币不足");
            }
            a.gold -= months * 1500;
            long days = months * 30L;
            long from = Math.max(a.vipEndTime, s.now());
            a.vipEndTime = from + days * 86_400_000L;
            return ok(Views.vipInfo(a));
        }
    }

    static Reply findBalance(Req r) {
        Store s = store();
        synchronized (s) {
            Store.Account a = s.account(r.param("userID"));
            if (a == null) {
                return fail("用户不存在");
            }
            return ok(obj("userID", a.id, "androidGoldNum", a.gold, "coupon", a.coupon));
        }
    }

    /**
     * QR-code sign-in of a web session: the app's user authorises the session sid (sent both in
     * the form field "param" and as the ASP.NET_SessionId cookie).
     */
    static Reply qrLogin(Req r) {
        Store s = store();
        synchronized (s) {
            Map<String, String> p = new java.util.HashMap<String, String>();
            BackendServer.parseQuery(r.param("param"), p);
            String sid = p.getOrDefault("sid", "");
            String cookie = r.headers.getOrDefault("Cookie", "");
            if (sid.length() == 0 || !cookie.contains("ASP.NET_SessionId=" + sid)) {
                return result("0", "会话无效", null, null);
            }
            Store.Account a = s.account(p.get("userId"));
            if (a == null) {
                return result("0", "用户不存在", null, null);
            }
            s.webSessions.put(sid, a.id);
            return ok(sid);
        }
    }
}
