// Stand-in for the app's backend: the /Api endpoints the app's tasks call through
// com.pelverix.task.TaskApi (book details, lists, tags, chapters, purchases, rewards,
// versions, the licence check).
package server;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import server.BackendServer.Reply;
import server.BackendServer.Req;

import static server.BackendServer.ext;
import static server.BackendServer.fail;
import static server.BackendServer.obj;
import static server.BackendServer.ok;
import static server.BackendServer.result;
import static server.BackendServer.route;

/**
 * Registers a handler for each /Api path the app calls; each handler reads or changes the shared
 * Store while holding its lock and answers through ok, fail or result. Book lists come from the
 * Store's books, narrowed by category, tag, VIP and writing status and paged 20 to a page, while
 * purchases, rewards and bookmarks change the account and the Store in place. The licence check
 * always refuses, and translation always answers code 0 with no data.
 */
final class TaskRoutes {

    /** The newest app version the server knows: its version code (what the client saves and compares) and name. */
    static final int LATEST_VERSION = 5340;
    static final String LATEST_VERSION_NAME = "5.4.0";

    private TaskRoutes() {
    }

    static void register() {
        route("/Api/App/CheckLicense", TaskRoutes::licence);
        route("/Api/App/CheckVersion", TaskRoutes::checkVersion);
        route("/Api/User/GetUserInfo", TaskRoutes::userInfo);
        route("/Api/User/GetUploadBooks", TaskRoutes::uploadBooks);
        route("/Api/User/AddBookmark", TaskRoutes::addBookmark);
        route("/Api/Book/GetChapterList", TaskRoutes::chapterList);
        route("/Api/Book/GetChapterContent", TaskRoutes::chapterContent);
        route("/Api/Book/GetBuyedChapterList", TaskRoutes::boughtChapters);
        route("/Api/Book/GetBuyStatus", TaskRoutes::buyStatus);
        route("/Api/Book/BuyBook", TaskRoutes::buyBook);
        route("/Api/Book/Reward", TaskRoutes::reward);
        route("/Api/Book/GetGrantList", TaskRoutes::grantList);
        route("/Api/Book/GetBookExtraInfo", TaskRoutes::extraInfo);
        route("/Api/Book/GetHotTags", r -> ok(tags(null)));
        route("/Api/Book/GetCategoryTags", r -> ok(tags(r.param("categoryId"))));
        route("/Api/Book/GetCategoryBooks", TaskRoutes::categoryBooks);
        route("/Api/Book/SearchBooks", TaskRoutes::searchBooks);
        route("/Api/Book/SearchVipBooks", TaskRoutes::searchVipBooks);
        route("/Api/Book/GetBookList", TaskRoutes::bookList);
        route("/Api/Book/GetVipCards", TaskRoutes::vipCards);
        route("/Api/Book/GetBookSeries", TaskRoutes::bookSeries);
        route("/Api/Book/GetUpdateFlags", TaskRoutes::updateFlags);
        route("/Api/Book/GetBagBooks", TaskRoutes::bagBooks);
        route("/Api/Book/GetPrepareBooks", TaskRoutes::prepareBooks);
        route("/Api/Translate/Translate", r -> result("0", "暂不支持翻译", null, null));
    }

    private static Store store() {
        return BackendServer.store();
    }

    /** The licence check always refuses. */
    static Reply licence(Req r) {
        return result("0", "licence refused", false, ext("licensed", "false"));
    }

    static Reply checkVersion(Req r) {
        boolean newer = LATEST_VERSION > r.intParam("versionCode", 0);
        return ok(obj("exist", newer, "versionInfo", newer ? obj("version", LATEST_VERSION,
                "versionDesc", LATEST_VERSION_NAME, "intro", new String[]{"修复已知问题", "阅读更流畅"}, "type", 0,
                "url", Views.url("/App/Download")) : null));
    }

    static Reply userInfo(Req r) {
        synchronized (store()) {
            Store.Account a = store().account(r.param("userId"));
            return a == null ? fail("用户不存在") : ok(Views.user(a));
        }
    }

    static Reply uploadBooks(Req r) {
        synchronized (store()) {
            List<Store.BookRec> l = new ArrayList<Store.BookRec>();
            for (Store.BookRec b : store().books.values()) {
                if (r.param("userId").length() > 0 && r.param("userId").equals(b.uploaderId)) {
                    l.add(b);
                }
            }
            return ok(Views.books(Views.page(l, r.intParam("page", 1), r.intParam("pageSize", 20))));
        }
    }

    static Reply addBookmark(Req r) {
        Store s = store();
        synchronized (s) {
            Store.Account a = s.account(r.param("userId"));
            if (a == null || !s.books.containsKey(r.param("bookId"))) {
                return fail("参数错误");
            }
            Map<String, Object> mark = obj();
            mark.putAll(r.params);
            mark.put("time", s.now());
            s.bookmarks.computeIfAbsent(a.id, k -> new ArrayList<Map<String, Object>>()).add(mark);
            return ok(true);
        }
    }

    static Reply chapterList(Req r) {
        synchronized (store()) {
            Store.BookRec b = store().books.get(r.param("bookId"));
            if (b == null) {
                return fail("书籍不存在");
            }
            List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
            for (Store.ChapterRec c : b.chapters) {
                out.add(Views.chapterInfo(c));
            }
            return ok(out);
        }
    }

    /** Free chapters, 限免 books, bought chapters and (for a VIP account) VIP books; otherwise refused. */
    static Reply chapterContent(Req r) {
        Store s = store();
        synchronized (s) {
            Store.BookRec b = s.books.get(r.param("bookId"));
            Store.ChapterRec c = s.chapter(r.param("bookId"), r.param("chapterId"));
            if (b == null || c == null) {
                return fail("章节不存在");
            }
            Store.Account a = s.account(r.param("userId"));
            boolean open = c.coin == 0 || b.free || a != null && (a.boughtChapters.contains(c.id) || b.vip && a.isVip(s.now()));
            return open ? ok(Views.chapterContent(c)) : fail("请先购买本章");
        }
    }

    static Reply boughtChapters(Req r) {
        Store s = store();
        synchronized (s) {
            Store.Account a = s.account(r.param("userId"));
            Store.BookRec b = s.books.get(r.param("bookId"));
            if (a == null || b == null) {
                return fail("参数错误");
            }
            List<String> ids = new ArrayList<String>();
            for (Store.ChapterRec c : b.chapters) {
                if (a.boughtChapters.contains(c.id)) {
                    ids.add(c.id);
                }
            }
            return ok(ids);
        }
    }

    static Reply buyStatus(Req r) {
        Store s = store();
        synchronized (s) {
            Store.Account a = s.account(r.param("userId"));
            Store.BookRec b = s.books.get(r.param("bookId"));
            if (b == null) {
                return fail("书籍不存在");
            }
            boolean all = a != null;
            for (Store.ChapterRec c : b.chapters) {
                all &= a != null && (c.coin == 0 || a.boughtChapters.contains(c.id));
            }
            return ok(all);
        }
    }

    static Reply buyBook(Req r) {
        Store s = store();
        synchronized (s) {
            Store.Account a = s.account(r.param("userId"));
            Store.BookRec b = s.books.get(r.param("bookId"));
            if (a == null) {
                return fail("请先登录");
            }
            if (b == null) {
                return fail("书籍不存在");
            }
            if (CatalogueRoutes.charge(a, b, new ArrayList<Store.ChapterRec>(b.chapters), true) == null) {
                return fail("余额不足");
            }
            return ok(true);
        }
    }

    /** A reward: gold goes from the reader's balance to the book's reward list. */
    static Reply reward(Req r) {
        Store s = store();
        synchronized (s) {
            Store.Account a = s.account(r.param("userId"));
            int gold = r.intParam("goldNum", 0);
            if (a == null || !s.books.containsKey(r.param("bookId")) || gold <= 0) {
                return fail("参数错误");
            }
            if (a.gold < gold) {
                return fail("金币不足");
            }
            a.gold -= gold;
            s.rewards.add(new String[]{a.id, r.param("bookId"), String.valueOf(gold)});
            return ok(true);
        }
    }

    static Reply grantList(Req r) {
        Store s = store();
        synchronized (s) {
            List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
            for (int i = s.rewards.size() - 1; i >= 0; i--) {
                String[] rw = s.rewards.get(i);
                if (rw[1].equals(r.param("bookId"))) {
                    Store.Account a = s.account(rw[0]);
                    out.add(obj("userID", rw[0], "nickName", Views.nickName(a),
                            "userIconUrl", Views.iconUrl(a), "goldNum", rw[2]));
                }
            }
            return ok(Views.page(out, r.intParam("pageNo", 1), 20));
        }
    }

    static Reply extraInfo(Req r) {
        Store s = store();
        synchronized (s) {
            if (!s.books.containsKey(r.param("bookId"))) {
                return fail("书籍不存在");
            }
            int gold = 0;
            Set<String> people = new LinkedHashSet<String>();
            for (String[] rw : s.rewards) {
                if (rw[1].equals(r.param("bookId"))) {
                    gold += Integer.parseInt(rw[2]);
                    people.add(rw[0]);
                }
            }
            return ok(obj("id", r.param("bookId"), "exceptionalGoldNum", gold, "exceptionalPepleNum", people.size()));
        }
    }

    /** Tags of the books (of one category when categoryId is given). */
    static List<Map<String, Object>> tags(String categoryId) {
        synchronized (store()) {
            Set<String> tags = new LinkedHashSet<String>();
            for (Store.BookRec b : store().books.values()) {
                if (categoryId == null || categoryId.length() == 0 || Views.inCategory(b, categoryId)) {
                    tags.addAll(b.tags);
                }
            }
            List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
            for (String t : tags) {
                out.add(obj("id", t, "tagName", t, "name", t));
            }
            return out;
        }
    }

    static Map<String, Object> bookItem(Store.BookRec b) {
        Store.Category c = store().category(b.categoryId);
        return obj("id", b.id, "title", b.title, "author", b.author, "desc", b.intro,
                "img", Views.url("/static/cover/" + b.id + ".jpg"), "categoryName", c == null ? "" : c.name,
                "words", b.words());
    }

    static List<Map<String, Object>> bookItems(List<Store.BookRec> l) {
        List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
        for (Store.BookRec b : l) {
            out.add(bookItem(b));
        }
        return out;
    }

    /** Filters: category (or parent), tag, Free/Recharge/Vip, Finished/Serial (by name). */
    static List<Store.BookRec> filter(String categoryId, String tag, String recharge, String writing) {
        List<Store.BookRec> out = new ArrayList<Store.BookRec>();
        for (Store.BookRec b : CatalogueRoutes.listBooks(categoryId == null || "0".equals(categoryId) ? "" : categoryId)) {
            if (tag != null && tag.length() > 0 && !b.tags.contains(tag)) {
                continue;
            }
            if ("Free".equalsIgnoreCase(recharge) && b.vip || "Vip".equalsIgnoreCase(recharge) && !b.vip) {
                continue;
            }
            String w = writing == null ? "" : writing.toLowerCase();
            // WritingStatus Completed/Writing (older callers: finish/serial)
            if ((w.contains("finish") || w.contains("complet")) && b.writeStatus != 1
                    || (w.contains("serial") || w.contains("writ")) && b.writeStatus != 0) {
                continue;
            }
            out.add(b);
        }
        return out;
    }

    static Reply categoryBooks(Req r) {
        synchronized (store()) {
            List<Store.BookRec> all = filter(r.param("categoryId"), r.param("tagId"), r.param("rechargeType"), r.param("writingStatus"));
            if (r.param("order").toLowerCase().contains("new")) {
                all.sort((x, y) -> Long.compare(y.updated, x.updated));
            } else if (r.param("order").equalsIgnoreCase("Star")) {
                all.sort((x, y) -> Float.compare(y.score, x.score));
            }
            int page = r.intParam("pageIndex", 1);
            List<Map<String, Object>> tags = new ArrayList<Map<String, Object>>();
            for (Map<String, Object> t : tags(r.param("categoryId"))) {
                tags.add(obj("id", t.get("id"), "name", t.get("name")));
            }
            return ok(obj("books", bookItems(Views.page(all, page, 20)), "tags", tags,
                    "end", Views.isEnd(all.size(), page, 20)));
        }
    }

    static Reply searchBooks(Req r) {
        synchronized (store()) {
            String type = r.param("type");
            // search types: free/realfree = not VIP, paid = VIP, new = latest first
            List<Store.BookRec> all = filter(r.param("categoryId"), null, type.equals("realfree") ? "Free"
                    : type.equals("paid") ? "Vip" : type, type);
            if (type.equals("new")) {
                all.sort((x, y) -> Long.compare(y.updated, x.updated));
            }
            return ok(Views.books(Views.page(all, r.intParam("page", 1), 20)));
        }
    }

    static List<Store.BookRec> byKeyword(String kw, boolean vipOnly) {
        List<Store.BookRec> out = new ArrayList<Store.BookRec>();
        for (Store.BookRec b : store().books.values()) {
            if ((!vipOnly || b.vip) && (kw.length() == 0 || CatalogueRoutes.matches(b, kw))) {
                out.add(b);
            }
        }
        return out;
    }

    static Reply searchVipBooks(Req r) {
        synchronized (store()) {
            return ok(bookItems(Views.page(byKeyword(r.param("keyWord"), true), r.intParam("pageIndex", 1), 20)));
        }
    }

    /** A book list by source: a VIP channel, a keyword search when keyWord is given, else the list key in type/source. */
    static Reply bookList(Req r) {
        synchronized (store()) {
            // a VIP channel's more / rank list (NewBookListActivity.ListType) or a VIP card's list (its
            // keyWord is its VIPReqType): keyWord names the channel
            boolean channel = "ListType".equals(r.param("source"))
                    || "VIPReqType".equals(r.param("source")) && r.param("keyWord").equals(r.param("type"));
            List<Store.BookRec> all = channel ? vipChannel(r.param("keyWord"))
                    : r.param("keyWord").length() > 0 ? byKeyword(r.param("keyWord"), "VIPReqType".equals(r.param("source")))
                    : CatalogueRoutes.listBooks(r.param("type").length() > 0 ? r.param("type") : r.param("source"));
            // the request type narrows and orders a keyword list: New / Free / Finished
            String type = r.param("type");
            if (r.param("keyWord").length() > 0 && "New".equals(type)) {
                all.sort((x, y) -> Long.compare(y.updated, x.updated));
            } else if (r.param("keyWord").length() > 0 && ("Free".equals(type) || "Finished".equals(type))) {
                all.removeIf(b -> "Free".equals(type) ? b.vip : b.writeStatus != 1);
            }
            int page = r.intParam("pageIndex", 1);
            return ok(obj("books", bookItems(Views.page(all, page, 20)), "end", Views.isEnd(all.size(), page, 20)));
        }
    }

    /** The VIP books of a channel: a reader group (男生, 女生, 出版) or a list key (New, Hot). */
    static List<Store.BookRec> vipChannel(String channel) {
        List<Store.BookRec> l = new ArrayList<Store.BookRec>();
        for (int hobby : new int[]{1, 2, 22}) {
            channel = channel.equals(Views.groupName(hobby)) ? "hot_" + hobby : channel;
        }
        for (Store.BookRec b : CatalogueRoutes.listBooks(channel)) {
            if (b.vip) {
                l.add(b);
            }
        }
        return l;
    }

    /** VIP cards: type 0 (first screen) one per reader group, other types the newest and the hottest VIP books (named as VIPReqType). */
    static Reply vipCards(Req r) {
        Store s = store();
        synchronized (s) {
            List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
            String[][] cards = r.intParam("type", 0) == 0 ? new String[][]{{"男生", "男生·VIP"}, {"女生", "女生·VIP"}, {"出版", "出版·VIP"}}
                    : new String[][]{{"New", "VIP新书"}, {"Hot", "VIP热门"}};
            for (String[] card : cards) {
                List<Store.BookRec> l = vipChannel(card[0]);
                if (!l.isEmpty()) {
                    out.add(obj("name", card[0], "title", card[1], "books", Views.books(l)));
                }
            }
            return ok(out);
        }
    }

    /**
     * Book series: with no user every list; with a user, the lists it created (sourceType Create)
     * or collected (Collect).
     */
    static Reply bookSeries(Req r) {
        Store s = store();
        synchronized (s) {
            String user = r.param("userId");
            boolean create = "Create".equals(r.param("sourceType"));
            List<Map<String, Object>> all = new ArrayList<Map<String, Object>>();
            for (Store.Series x : s.series) {
                if (user.isEmpty() || (create ? user.equals(x.userId) : x.collectors.contains(user))) {
                    all.add(obj("id", x.id, "title", x.title, "intro", x.intro, "coverUrl", Views.url(x.coverUrl),
                            "bookNum", x.bookIds.size(), "userId", x.userId,
                            "collected", x.collectors.contains(user), "myPublish", user.equals(x.userId)));
                }
            }
            int page = r.intParam("page", 1);
            return ok(obj("seriess", Views.page(all, page, 20), "end", Views.isEnd(all.size(), page, 20)));
        }
    }

    static Reply updateFlags(Req r) {
        Store s = store();
        synchronized (s) {
            List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
            for (String id : r.param("bookIds").split("[\\[\\],;\\s]+")) {
                Store.BookRec b = s.books.get(id);
                if (b != null) {
                    // whole seconds, as the chapter time strings (Store.dateTime) keep them
                    out.add(obj("bookId", b.id, "chapterUpdateDate", b.updated, "lastUpdateDate", b.updated / 1000 * 1000));
                }
            }
            return ok(out);
        }
    }

    /** A bag (group) is a tag or category: its books. */
    static Reply bagBooks(Req r) {
        Store s = store();
        synchronized (s) {
            String bag = r.param("bagId");
            List<Store.BookRec> l = s.category(bag) != null ? CatalogueRoutes.listBooks(bag) : filter("", bag, "", "");
            return ok(Views.books(l));
        }
    }

    /** Starter books for a reading preference (hobby 1 = male-oriented, 2 = female-oriented). */
    static Reply prepareBooks(Req r) {
        synchronized (store()) {
            List<Store.BookRec> l = new ArrayList<Store.BookRec>();
            for (Store.BookRec b : CatalogueRoutes.listBooks("")) {
                if (CatalogueRoutes.inHobby(b, r.param("hobby")) && !b.vip && l.size() < 3) {
                    l.add(b);
                }
            }
            return ok(Views.books(l));
        }
    }
}
