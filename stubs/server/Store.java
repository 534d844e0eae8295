// Stand-in for the app's backend: the in-memory data store (accounts, catalogue, sign-in,
// balances, comments, progress, notes, uploads, configs) with a small seed catalogue.
package server;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

/**
 * All server data. Routes lock on the store while they read or change it.
 */
public class Store {

    static final TimeZone TZ = TimeZone.getTimeZone("GMT+8");

    // ------------------------------------------------------------ records

    /** An account. */
    public static class Account {
        public String id;
        public String loginName;
        public String password;
        public String nickName;
        public String tel = "";
        public String iconUrl = "";
        public String openId = "";
        public String unionId = "";
        public String idfa = "";
        public String prefId = "0";
        public String gender = "0";
        public String intro = "";
        public int gold;
        public int coupon;
        public long couponEndDate;
        public long vipEndTime;
        public int experience;
        public long created;
        /** A device's temporary user (ValidateUser with an empty name and password). */
        public boolean temp;
        public final List<String> categoryIds = new ArrayList<String>();
        public final Set<String> boughtChapters = new LinkedHashSet<String>();

        public boolean isVip(long now) {
            return vipEndTime > now;
        }
    }

    public static class Category {
        public String id;
        public String name;
        public String parentId;
        public boolean vip;
        /** A big category's reader group (hobby): 1 男生, 2 女生, 22 出版. */
        public int hobby;
        public final List<Category> children = new ArrayList<Category>();
    }

    public static class BookRec {
        public String id;
        public int numId;
        public String title;
        public String author;
        public String intro;
        public String categoryId;
        public final List<String> tags = new ArrayList<String>();
        public boolean vip;
        public boolean needBuyAll;
        /** Limited-time free (限免); discountGoldNum > 0: gold per chapter while a discount runs. */
        public boolean free;
        public int discountGoldNum;
        public int writeStatus; // 0 serialising, 1 finished
        public float score;
        public long updated;
        public int views;
        public final List<ChapterRec> chapters = new ArrayList<ChapterRec>();
        public String uploaderId = "";
        public String md5 = "";

        public int words() {
            int n = 0;
            for (ChapterRec c : chapters) {
                n += c.content.length();
            }
            return n;
        }
    }

    public static class ChapterRec {
        public String id;
        public String bookId;
        public int order;
        public String name;
        public int coin;
        public String content;
    }

    public static class SignRec {
        public String date;
        public int coupon;
        public boolean vip;
        public boolean repaired;
    }

    public static class CouponItem {
        public int amount;
        public String date;
        public long endDate;
        public String source;
    }

    /** A book comment (or a forum post when bookId is empty), with replies and praises. */
    public static class Comment {
        public String id;
        public String bookId = "";
        public String chapterId = "";
        public String userId;
        public String intro;
        public int point;
        public long time;
        public boolean good;
        public final Set<String> praises = new LinkedHashSet<String>();
        public final List<Reply> replies = new ArrayList<Reply>();
    }

    public static class Reply {
        public String id;
        public String parentId;
        public String replyToId = "";
        public String userId;
        public String intro;
        public long time;
    }

    public static class Order {
        public String id;
        public String userId;
        public String channel;
        public String configId;
        public float money;
        public int gold;
        public String status = "unpaid";
        public long time;
    }

    /** A book list (书单): its owner's account, its books and who collected it. */
    public static class Series {
        public String id;
        public String title;
        public String intro;
        public String userId;
        public String coverUrl;
        public final List<String> bookIds = new ArrayList<String>();
        public final Set<String> collectors = new LinkedHashSet<String>();
    }

    public static class Msg {
        public String id;
        public String userId;
        public String title;
        public String content;
        public long time;
        /** Where a tap leads (landType, param1...), or null. */
        public Map<String, Object> land;
    }

    // ------------------------------------------------------------ data

    private int seq = 1000;

    public final Map<String, Account> accounts = new LinkedHashMap<String, Account>();
    public final Map<String, String> validCodes = new HashMap<String, String>();
    /** Phone -> time until which it counts as verified (a code check passed). */
    public final Map<String, Long> verifiedTels = new HashMap<String, Long>();
    /** Web session id -> userId, signed in by QR code. */
    public final Map<String, String> webSessions = new HashMap<String, String>();
    public final List<Category> categories = new ArrayList<Category>();
    public final Map<String, BookRec> books = new LinkedHashMap<String, BookRec>();
    public final List<String> hotKeys = new ArrayList<String>();
    public final Map<String, List<SignRec>> signs = new HashMap<String, List<SignRec>>();
    public final Map<String, String> drawnPrizeWeek = new HashMap<String, String>();
    public final Map<String, List<CouponItem>> couponItems = new HashMap<String, List<CouponItem>>();
    /** userId -> bookId -> progress record as the client sent it (plus server fields). */
    public final Map<String, Map<String, Map<String, Object>>> progress = new HashMap<String, Map<String, Map<String, Object>>>();
    /** userId -> bookId -> notes as the client sent them. */
    public final Map<String, Map<String, List<Object>>> notes = new HashMap<String, Map<String, List<Object>>>();
    public final Map<String, byte[]> icons = new HashMap<String, byte[]>();
    public final List<Comment> comments = new ArrayList<Comment>();
    public final List<Comment> posts = new ArrayList<Comment>();
    public final List<Comment> discussions = new ArrayList<Comment>();
    public final List<Order> orders = new ArrayList<Order>();
    public final List<Msg> messages = new ArrayList<Msg>();
    public final List<Series> series = new ArrayList<Series>();
    /** userId -> date (yyyy-MM-dd) -> seconds read. */
    public final Map<String, Map<String, Integer>> readSeconds = new HashMap<String, Map<String, Integer>>();
    /** userId -> bookId -> seconds read. */
    public final Map<String, Map<String, Integer>> readSecondsByBook = new HashMap<String, Map<String, Integer>>();
    /** Rewards: {userId, bookId, gold}. */
    public final List<String[]> rewards = new ArrayList<String[]>();
    /** userId -> bookmarks as sent. */
    public final Map<String, List<Map<String, Object>>> bookmarks = new HashMap<String, List<Map<String, Object>>>();
    public final Set<String> readLogBatches = new LinkedHashSet<String>();
    public final Map<String, Integer> tagViews = new HashMap<String, Integer>();
    public final Map<String, String> deviceTokens = new HashMap<String, String>();
    /** userId -> reading seconds already exchanged for coupons. */
    public final Map<String, Integer> exchangedSeconds = new HashMap<String, Integer>();

    // configs the start and the screens read
    public final List<Map<String, Object>> screens = new ArrayList<Map<String, Object>>();
    public final List<Map<String, Object>> dialogActivities = new ArrayList<Map<String, Object>>();
    public final Map<String, String> appConfigs = new LinkedHashMap<String, String>();
    public final List<Map<String, Object>> focusItems = new ArrayList<Map<String, Object>>();
    public String focusVer = "2.0";
    public final List<Map<String, Object>> foundItems = new ArrayList<Map<String, Object>>();
    public final List<Map<String, Object>> fonts = new ArrayList<Map<String, Object>>();
    /** Latest hot-fix patch number per app version (none published unless a test adds one). */
    public final Map<String, Integer> patches = new HashMap<String, Integer>();
    public final List<Map<String, Object>> rechargeConfigs = new ArrayList<Map<String, Object>>();
    public final List<Map<String, Object>> prizes = new ArrayList<Map<String, Object>>();
    public int signCoupon = 10;
    public int repairGold = 25;
    public long configTime;

    public Store() {
        seed();
    }

    /** Test-only: ms added to the stand-in's clock (to reach another day of the week); normally 0. */
    public volatile long clockOffset;

    public long now() {
        return System.currentTimeMillis() + clockOffset;
    }

    public synchronized String nextId(String prefix) {
        return prefix + (++seq);
    }

    public static String day(long ms) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        f.setTimeZone(TZ);
        return f.format(new Date(ms));
    }

    /** In this machine's zone, the one the client reads such times in. */
    public static String dateTime(long ms) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        return f.format(new Date(ms));
    }

    // ------------------------------------------------------------ look-ups

    public synchronized Account account(String idOrName) {
        if (idOrName == null || idOrName.length() == 0) {
            return null;
        }
        Account a = accounts.get(idOrName);
        if (a != null) {
            return a;
        }
        for (Account x : accounts.values()) {
            if (idOrName.equalsIgnoreCase(x.loginName) || idOrName.equals(x.tel) && x.tel.length() > 0) {
                return x;
            }
        }
        return null;
    }

    public synchronized Account accountByTel(String tel) {
        for (Account x : accounts.values()) {
            if (tel != null && tel.length() > 0 && tel.equals(x.tel)) {
                return x;
            }
        }
        return null;
    }

    public synchronized Account accountByOpenId(String openId) {
        for (Account x : accounts.values()) {
            if (openId != null && openId.length() > 0 && openId.equals(x.openId)) {
                return x;
            }
        }
        return null;
    }

    public synchronized Account newAccount(String loginName, String password, String nickName) {
        Account a = new Account();
        a.id = nextId("");
        a.loginName = loginName;
        a.password = password;
        a.nickName = nickName == null || nickName.length() == 0 ? "书友" + a.id : nickName;
        a.created = now();
        accounts.put(a.id, a);
        return a;
    }

    public synchronized Category category(String id) {
        for (Category big : categories) {
            if (big.id.equals(id)) {
                return big;
            }
            for (Category small : big.children) {
                if (small.id.equals(id)) {
                    return small;
                }
            }
        }
        return null;
    }

    /** The big categories of a reader group (hobby 1 男生, 2 女生, 22 出版). */
    public synchronized List<Category> categoriesOf(int hobby) {
        List<Category> out = new ArrayList<Category>();
        for (Category big : categories) {
            if (big.hobby == hobby) {
                out.add(big);
            }
        }
        return out;
    }

    public synchronized ChapterRec chapter(String bookId, String chapterId) {
        BookRec b = books.get(bookId);
        if (b == null) {
            return null;
        }
        for (ChapterRec c : b.chapters) {
            if (c.id.equalsIgnoreCase(chapterId)) {
                return c;
            }
        }
        return null;
    }

    public synchronized List<SignRec> signsOf(String userId) {
        return signs.computeIfAbsent(userId, k -> new ArrayList<SignRec>());
    }

    public synchronized List<CouponItem> couponsOf(String userId) {
        return couponItems.computeIfAbsent(userId, k -> new ArrayList<CouponItem>());
    }

    // ------------------------------------------------------------ seed

    private void seed() {
        configTime = now();
        String[][] cats = {
                {"1", "玄幻", "11:东方玄幻", "12:异世大陆"},
                {"2", "都市", "21:都市生活", "22:商战职场"},
                {"3", "言情", "31:古代言情", "32:现代言情"},
                {"4", "出版", "41:文学经典", "42:历史传记"},
        };
        for (String[] c : cats) {
            Category big = new Category();
            big.id = c[0];
            big.name = c[1];
            big.vip = "4".equals(c[0]);
            big.hobby = "3".equals(c[0]) ? 2 : big.vip ? 22 : 1;
            for (int i = 2; i < c.length; i++) {
                Category small = new Category();
                small.id = c[i].substring(0, c[i].indexOf(':'));
                small.name = c[i].substring(c[i].indexOf(':') + 1);
                small.parentId = big.id;
                small.vip = big.vip;
                big.children.add(small);
            }
            categories.add(big);
        }
        Object[][] bks = {
                {"星海浮沉", "云中客", "11", "热血,修炼", false, 0},
                {"剑起青云", "墨无尘", "12", "热血,剑修", false, 1},
                {"城南旧事新编", "林小满", "21", "温情,成长", false, 1},
                {"逆风而行", "周北", "22", "职场,励志", true, 0},
                {"长安月下", "苏晚晴", "31", "古风,宫廷", false, 1},
                {"微光之城", "叶知秋", "32", "甜宠,校园", true, 0},
                {"山河故人", "陈默", "41", "经典,乡土", true, 1},
                {"大国工匠传", "王启明", "42", "传记,匠心", false, 1},
                {"晨光限免录", "白沐", "11", "热血,修炼", false, 0},
                {"折扣江湖", "楚歌", "12", "热血,剑修", false, 0},
                {"清风小札", "方溪", "21", "温情,成长", false, 1},
                {"全本人间", "方舟", "22", "职场,励志", false, 1},
        };
        long t = now();
        int n = 0;
        for (Object[] b : bks) {
            BookRec r = new BookRec();
            r.numId = ++n;
            r.id = "b" + (100 + n);
            r.title = (String) b[0];
            r.author = (String) b[1];
            r.categoryId = (String) b[2];
            for (String tag : ((String) b[3]).split(",")) {
                r.tags.add(tag);
            }
            r.vip = (Boolean) b[4];
            r.writeStatus = (Integer) b[5];
            r.score = 7.5f + (n % 5) * 0.4f;
            r.updated = t - n * 3600_000L;
            Category cat = category(r.categoryId);
            r.intro = "《" + r.title + "》是" + r.author + "创作的" + (cat == null ? "" : cat.name)
                    + "作品，讲述" + r.tags.get(0) + "与" + r.tags.get(r.tags.size() - 1) + "交织的故事。";
            for (int c = 1; c <= 6; c++) {
                ChapterRec ch = new ChapterRec();
                ch.id = r.id + "c" + c;
                ch.bookId = r.id;
                ch.order = c;
                ch.name = "第" + c + "章";
                ch.coin = c <= 3 ? 0 : (r.vip ? 20 : 10);
                StringBuilder sb = new StringBuilder();
                for (int p = 1; p <= 8; p++) {
                    sb.append("　　").append(r.title).append("，").append(ch.name).append("，第").append(p)
                            .append("段。").append(r.author).append("笔下的故事在这里继续展开。\n");
                }
                ch.content = sb.toString();
                r.chapters.add(ch);
            }
            books.put(r.id, r);
        }
        // books under other price rules, scored low so they list last: 限免, a discount, a free
        // book (score 0, no paid chapters) and one sold only whole (50 gold)
        books.get("b109").free = true;
        books.get("b110").discountGoldNum = 5;
        books.get("b112").needBuyAll = true;
        for (String id : new String[]{"b109", "b110", "b111", "b112"}) {
            books.get(id).score = "b111".equals(id) ? 0 : 0.5f;
        }
        for (ChapterRec ch : books.get("b111").chapters) {
            ch.coin = 0;
        }
        hotKeys.add("星海浮沉");
        hotKeys.add("长安月下");
        hotKeys.add("云中客");
        hotKeys.add("玄幻");

        screens.add(BackendServer.obj("id", "s1", "imgUrl", "/static/screen/s1.jpg", "startTime", t - 86400_000L,
                "endTime", t + 30 * 86400_000L, "showTime", 3,
                "land", BackendServer.obj("landType", 1, "param1", "b101", "paramCount", 1, "from", 1)));
        dialogActivities.add(BackendServer.obj("id", "a1", "title", "新书推荐", "imgUrl", "/static/promo/a1.jpg", "intro", "新书上架，限时免费阅读",
                "startTime", t - 86400_000L, "endTime", t + 7 * 86400_000L,
                "land", BackendServer.obj("landType", 1, "param1", "b103", "paramCount", 1, "from", 2)));
        appConfigs.put("pay_types", "pp,wx,zfb,qq,union,credit");
        appConfigs.put("is_open_share_smssdk", "0");
        appConfigs.put("sign_repair_gold", String.valueOf(repairGold));
        appConfigs.put("qr_login", "1");
        appConfigs.put("A12", "1");
        focusItems.add(BackendServer.obj("id", "f1", "coverUrl", "/static/focus/f1.jpg", "clickUrl", "/book/b101",
                "width", 720, "height", 240, "title", "星海浮沉"));
        focusItems.add(BackendServer.obj("id", "f2", "coverUrl", "/static/focus/f2.jpg", "clickUrl", "/book/b105",
                "width", 720, "height", 240, "title", "长安月下"));
        // weburl: a bare word names an entry the app opens itself, a path a web page of this server
        foundItems.add(BackendServer.obj("title", "书单", "desIntro", "编辑精选书单", "imgurl", "/static/found/list.png",
                "weburl", "BookSeries"));
        foundItems.add(BackendServer.obj("title", "VIP专区", "desIntro", "VIP书籍免费读", "imgurl", "/static/found/vip.png",
                "weburl", "VIP"));
        foundItems.add(BackendServer.obj("title", "精彩书评", "desIntro", "看看大家怎么说", "imgurl", "/static/found/comments.png",
                "weburl", "BookComments"));
        foundItems.add(BackendServer.obj("title", "书荒互助区", "desIntro", "求书、荐书", "imgurl", "/static/found/post.png",
                "weburl", "BookPost"));
        foundItems.add(BackendServer.obj("title", "活动", "desIntro", "本周阅读活动", "imgurl", "/static/found/event.png",
                "weburl", "/WebResource/page/event.html"));
        foundItems.add(BackendServer.obj("title", "扫一扫", "desIntro", "扫码登录电脑端", "imgurl", "/static/found/sweep.png",
                "weburl", "Sweep"));
        fonts.add(BackendServer.obj("id", "font1", "name", "kaiti", "nameCN", "楷体", "img", "/static/font/kaiti.png",
                "url", "/static/font/kaiti.ttf", "size", 3_145_728L));
        fonts.add(BackendServer.obj("id", "font2", "name", "songti", "nameCN", "宋体", "img", "/static/font/songti.png",
                "url", "/static/font/songti.ttf", "size", 4_194_304L));
        int[][] tiers = {{6, 600, 0}, {30, 3000, 300}, {50, 5000, 800}, {100, 10000, 2000}};
        for (int[] tier : tiers) {
            rechargeConfigs.add(BackendServer.obj("id", "rc" + tier[0], "money", (float) tier[0], "coin", tier[1],
                    "presentCoupon", tier[2], "priceUnit", 0, "sendVip", 0, "isActivity", 0,
                    "activityTitle", "", "firstRechargeCoupon", tier[2], "imgUrl", "",
                    "supportPayMethods", "alipay,wxpay,qq_pay,union_pay,paypal"));
        }
        prizes.add(BackendServer.obj("id", "p1", "prizeName", "50阅点", "coupon", 50, "createTime", ""));
        prizes.add(BackendServer.obj("id", "p2", "prizeName", "100阅点", "coupon", 100, "createTime", ""));
        prizes.add(BackendServer.obj("id", "p3", "prizeName", "VIP体验1天", "coupon", 0, "createTime", ""));

        Account editor = newAccount("editor", "", "编辑部");
        // a book a reader uploaded: its details page has a reward board (打赏榜)
        books.get("b111").uploaderId = newAccount("uploader", "", "书友阿青").id;
        Comment c = new Comment();
        c.id = nextId("");
        c.bookId = "b101";
        c.userId = editor.id;
        c.intro = "开篇很吸引人。";
        c.point = 5;
        c.time = t - 7200_000L;
        c.good = true;
        comments.add(c);
        // the editors' book lists: one per big category
        for (Category big : categories) {
            Series list = new Series();
            list.id = "sl" + big.id;
            list.title = big.name + "书单";
            list.intro = big.name + "精选";
            list.userId = editor.id;
            list.coverUrl = "/static/category/" + big.id + ".png";
            for (BookRec b : books.values()) {
                if (big.id.equals(category(b.categoryId).parentId)) {
                    list.bookIds.add(b.id);
                }
            }
            series.add(list);
        }
    }
}
