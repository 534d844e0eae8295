// Stand-in for the app's backend: catalogue endpoints (book lists, categories, search,
// chapters and their purchase, reading progress, notes, uploads, read time).
package server;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import server.BackendServer.Reply;
import server.BackendServer.Req;

import static server.BackendServer.GSON;
import static server.BackendServer.fail;
import static server.BackendServer.model;
import static server.BackendServer.obj;
import static server.BackendServer.ok;
import static server.BackendServer.route;

final class CatalogueRoutes {

    private CatalogueRoutes() {
    }

    static void register() {
        route("/Api/Book/BookList", CatalogueRoutes::bookList);
        route("/Api/Book/ChapterIds", CatalogueRoutes::chapterIds);
        route("/Api/Book/ChapterList", CatalogueRoutes::chapterList);
        route("/Api/Book/BookDetail", CatalogueRoutes::bookDetail);
        route("/Api/Book/BuyChapter", CatalogueRoutes::buyChapter);
        route("/Api/Book/BuyChapters", CatalogueRoutes::buyChapters);
        route("/Api/Search/SearchBookName", CatalogueRoutes::searchBookName);
        route("/Api/Book/Search", CatalogueRoutes::searchBooks);
        route("/Api/Book/CategoryBooks", CatalogueRoutes::categoryBooks);
        route("/Api/Book/Categories", r -> ok(categoryList()));
        route("/c/main/GetCategorys", r -> model(obj("results", groupList())));
        route("/Service/GetAllCategoryByUserID", CatalogueRoutes::userCloudCategories);
        route("/WebApi/User/FindUserCategories", CatalogueRoutes::userCategories);
        route("/WebApi/User/SaveUserCategory", CatalogueRoutes::saveUserCategory);
        route("/WebApi/User/FindUserCategoryBooks", CatalogueRoutes::userCategoryBooks);
        route("/WebApi/User/FindBookProgressList", CatalogueRoutes::bookProgressList);
        route("/c/main/GetBookProgressList", CatalogueRoutes::bookProgressListModel);
        route("/Service/UpdateProgress", CatalogueRoutes::updateProgress);
        route("/Service/GetProgressBookByUserID", CatalogueRoutes::progressByUser);
        route("/Service/getProgrossBookByCategoryID", CatalogueRoutes::progressByCategory);
        route("/Service/DeleteBookProgressByID", CatalogueRoutes::deleteProgress);
        route("/Service/GetProgrossBooksByKeyWords", CatalogueRoutes::progressByKeyWords);
        route("/Service/UpdateUserNoteProgress", CatalogueRoutes::updateNotes);
        route("/Service/getUserNoteBookIDForUserID", CatalogueRoutes::noteBooks);
        route("/Service/getUserNoteProgressByBookID", CatalogueRoutes::notesOfBook);
        route("/Service/GetMD5ByUserID", CatalogueRoutes::uploadsOfUser);
        route("/Api/User/UploadReadLog", CatalogueRoutes::uploadReadLog);
        route("/Api/User/FindUserExperience", CatalogueRoutes::experience);
        route("/Api/User/FindUserFavoriteCategories", CatalogueRoutes::favoriteCategories);
        route("/Api/User/FindUserReadTimes", CatalogueRoutes::readTimes);
        route("/u/main/GetUserWeekReadTimes", CatalogueRoutes::weekReadTimes);
        route("/u/main/GetTimeExchangeCoupon", CatalogueRoutes::timeExchangeCoupon);
    }

    private static Store store() {
        return BackendServer.store();
    }

    /** Version of the catalogue: the latest book update. */
    static String catalogueVersion() {
        long v = 0;
        for (Store.BookRec b : store().books.values()) {
            v = Math.max(v, b.updated);
        }
        return String.valueOf(v);
    }

    /** Books for a list key: a category or book list id, "vip", "free", "new", "finish", "hot_" and a hobby, or anything else (hot). */
    static List<Store.BookRec> listBooks(String key) {
        Store s = store();
        List<Store.BookRec> out = new ArrayList<Store.BookRec>();
        Store.Category cat = s.category(key);
        Store.Series series = null;
        for (Store.Series x : s.series) {
            series = x.id.equals(key) ? x : series;
        }
        for (Store.BookRec b : s.books.values()) {
            boolean in;
            if (series != null) {
                in = series.bookIds.contains(b.id);
            } else if (cat != null) {
                in = Views.inCategory(b, cat.id);
            } else if ("vip".equalsIgnoreCase(key)) {
                in = b.vip;
            } else if ("free".equalsIgnoreCase(key)) {
                in = !b.vip;
            } else if ("finish".equalsIgnoreCase(key)) {
                in = b.writeStatus == 1;
            } else if (key.startsWith("hot_")) {
                in = inHobby(b, key.substring(4));
            } else {
                in = true;
            }
            if (in) {
                out.add(b);
            }
        }
        if ("new".equalsIgnoreCase(key)) {
            out.sort(Comparator.comparingLong((Store.BookRec b) -> b.updated).reversed());
        } else {
            out.sort(Comparator.comparingInt((Store.BookRec b) -> b.views).reversed()
                    .thenComparing(Comparator.comparingDouble((Store.BookRec b) -> b.score).reversed()));
        }
        return out;
    }

    /** True when the book sits in one of the categories of the reader group (hobby); any book for an unknown hobby. */
    static boolean inHobby(Store.BookRec b, String hobby) {
        List<Store.Category> cats = store().categoriesOf(hobby.matches("\\d+") ? Integer.parseInt(hobby) : 0);
        for (Store.Category c : cats) {
            if (Views.inCategory(b, c.id)) {
                return true;
            }
        }
        return cats.isEmpty();
    }

    static Reply bookList(Req r) {
        synchronized (store()) {
            String ver = catalogueVersion();
            if (ver.equals(r.param("version"))) {
                return Reply.text("1");
            }
            Object data = "jx".equals(r.param("listKey")) ? featured() : Views.books(listBooks(r.param("listKey")));
            Map<String, Object> env = BackendServer.envelope("1", "success", data, null);
            env.put("ver", ver);
            return Reply.json(env);
        }
    }

    static Map<String, Object> land(String path) {
        return obj("landType", 1, "paramCount", 1, "param1", Views.url(path));
    }

    /**
     * The featured page (JXModel): carousels and focus images, the first three tags with their
     * books, notices, a finished-book bag at half price for two days and one plate per reader group.
     */
    static Map<String, Object> featured() {
        Store s = store();
        List<Map<String, Object>> images = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> f : s.focusItems) {
            images.add(obj("id", f.get("id"), "img", Views.url((String) f.get("coverUrl")), "title", f.get("title"),
                    "land", land((String) f.get("clickUrl"))));
        }
        List<Map<String, Object>> tags = new ArrayList<Map<String, Object>>();
        List<Map<String, Object>> buglets = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> t : TaskRoutes.tags(null).subList(0, 3)) {
            List<Store.BookRec> l = TaskRoutes.filter("", (String) t.get("id"), "", "");
            tags.add(obj("tagId", t.get("id"), "tagName", t.get("name"), "books", Views.books(l)));
            buglets.add(obj("id", "n" + tags.size(), "title", "【" + t.get("name") + "】新书《" + l.get(0).title + "》上架",
                    "land", land("/book/" + l.get(0).id)));
        }
        List<Store.BookRec> bag = listBooks("finish").subList(0, 3);
        int coins = 0;
        for (Store.BookRec b : bag) {
            coins += Math.round(b.score * 100);
        }
        List<Map<String, Object>> plates = new ArrayList<Map<String, Object>>();
        for (int hobby : new int[]{1, 2, 22}) {
            plates.add(obj("id", String.valueOf(hobby), "name", Views.groupName(hobby),
                    "icon", Views.url("/static/category/" + s.categoriesOf(hobby).get(0).id + ".png")));
        }
        return obj("carousels", images, "focus", images, "bookTags", tags, "buglets", buglets,
                "bags", List.of(obj("id", "bag1", "title", "完本礼包", "intro", "三本完本好书一起读", "books", Views.books(bag),
                        "originalCoin", coins, "currentCoin", coins / 2, "endTime", s.now() + 2 * 86400_000L)),
                "icons", plates);
    }

    static Reply bookDetail(Req r) {
        synchronized (store()) {
            Store.BookRec b = store().books.get(r.param("bookId"));
            return b == null ? fail("书籍不存在") : ok(Views.book(b));
        }
    }

    static Reply chapterIds(Req r) {
        synchronized (store()) {
            Store.BookRec b = store().books.get(r.param("bookId"));
            if (b == null) {
                return fail("书籍不存在");
            }
            int start = Math.max(0, r.intParam("start", 0));
            List<String> ids = new ArrayList<String>();
            for (int i = start; i < b.chapters.size(); i++) {
                ids.add(b.chapters.get(i).id);
            }
            return ok(ids);
        }
    }

    static Reply chapterList(Req r) {
        synchronized (store()) {
            Store.BookRec b = store().books.get(r.param("bookId"));
            if (b == null) {
                return fail("书籍不存在");
            }
            Store.Account a = store().account(r.param("account").length() > 0 ? r.param("account") : r.param("userId"));
            List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
            for (Store.ChapterRec c : b.chapters) {
                Map<String, Object> m = Views.chapterInfo(c);
                m.put("isBought", a != null && a.boughtChapters.contains(c.id));
                out.add(m);
            }
            return ok(out);
        }
    }

    /**
     * Takes the price of the chapters not yet owned: coupons first, then gold. Prices follow the
     * client's rules: a VIP book for a VIP account and a 限免 book cost nothing, a discount
     * replaces each chapter's price, otherwise a VIP account pays 80% (a chapter rounded up, a
     * whole book rounded); a whole book costs its score x 100. Owned and free chapters cost
     * nothing. Returns null when the balance is short (nothing is taken then).
     */
    static List<Store.ChapterRec> charge(Store.Account a, Store.BookRec b, List<Store.ChapterRec> wanted, boolean whole) {
        long now = store().now();
        int price = 0;
        for (Store.ChapterRec c : wanted) {
            if (c.coin > 0 && !a.boughtChapters.contains(c.id)) {
                price += b.discountGoldNum > 0 ? b.discountGoldNum : c.coin;
            }
        }
        if (whole && price > 0) {
            price = Math.round(b.score * 100);
        }
        if (b.free || b.vip && a.isVip(now)) {
            price = 0;
        } else if (a.isVip(now) && b.discountGoldNum <= 0) {
            // VIP users pay 80% of other books: chapters rounded up, a whole book rounded as the reader shows it
            price = whole ? Math.round(price * 0.8f) : (int) Math.ceil(price * 0.8);
        }
        if (a.coupon + a.gold < price) {
            return null;
        }
        int fromCoupon = Math.min(a.coupon, price);
        a.coupon -= fromCoupon;
        a.gold -= price - fromCoupon;
        for (Store.ChapterRec c : wanted) {
            a.boughtChapters.add(c.id);
        }
        return wanted;
    }

    static Reply buyChapter(Req r) {
        Store s = store();
        synchronized (s) {
            Store.Account a = s.account(r.param("account"));
            Store.BookRec b = s.books.get(r.param("bookId"));
            Store.ChapterRec c = s.chapter(r.param("bookId"), r.param("chapterId"));
            if (a == null) {
                return fail("请先登录");
            }
            if (b == null || c == null) {
                return fail("章节不存在");
            }
            List<Store.ChapterRec> l = new ArrayList<Store.ChapterRec>();
            l.add(c);
            if (charge(a, b, l, false) == null) {
                return fail("余额不足");
            }
            return ok(Views.chapterContent(c));
        }
    }

    static Reply buyChapters(Req r) {
        Store s = store();
        synchronized (s) {
            Store.Account a = s.account(r.param("account"));
            Store.BookRec b = s.books.get(r.param("bookId"));
            if (a == null) {
                return fail("请先登录");
            }
            if (b == null) {
                return fail("书籍不存在");
            }
            List<Store.ChapterRec> wanted = new ArrayList<Store.ChapterRec>();
            boolean whole = "true".equalsIgnoreCase(r.param("isWhole"));
            if (whole) {
                wanted.addAll(b.chapters);
            } else {
                for (String id : r.param("chapterIds").split(",")) {
                    Store.ChapterRec c = s.chapter(b.id, id.trim());
                    if (c != null) {
                        wanted.add(c);
                    }
                }
            }
            if (wanted.isEmpty()) {
                return fail("章节不存在");
            }
            if (charge(a, b, wanted, whole) == null) {
                return fail("余额不足");
            }
            List<Map<String, Object>> contents = new ArrayList<Map<String, Object>>();
            for (Store.ChapterRec c : wanted) {
                contents.add(Views.chapterContent(c));
            }
            return ok(obj("contentlist", contents, "balance", a.gold + a.coupon));
        }
    }

    static boolean matches(Store.BookRec b, String kw) {
        return kw.length() > 0 && (b.title.contains(kw) || b.author.contains(kw) || b.tags.contains(kw));
    }

    static Reply searchBookName(Req r) {
        synchronized (store()) {
            List<String> out = new ArrayList<String>();
            for (Store.BookRec b : store().books.values()) {
                if (matches(b, r.param("keyword"))) {
                    out.add(b.title);
                }
            }
            return ok(out);
        }
    }

    static Reply searchBooks(Req r) {
        synchronized (store()) {
            String kw = r.param("keyword").length() > 0 ? r.param("keyword") : r.param("keywords");
            List<Store.BookRec> out = new ArrayList<Store.BookRec>();
            for (Store.BookRec b : store().books.values()) {
                if (matches(b, kw)) {
                    out.add(b);
                }
            }
            return ok(Views.books(Views.page(out, r.intParam("page", 1), r.intParam("pageSize", 20))));
        }
    }

    static Reply categoryBooks(Req r) {
        synchronized (store()) {
            List<Store.BookRec> l = listBooks(r.param("categoryId"));
            return ok(Views.books(Views.page(l, r.intParam("page", 1), r.intParam("pageSize", 20))));
        }
    }

    static List<Map<String, Object>> categoryList() {
        synchronized (store()) {
            List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
            for (Store.Category c : store().categories) {
                out.add(Views.category(c));
            }
            return out;
        }
    }

    /** The big categories holding the user's cloud books, each with how many of them it holds. */
    static Reply userCloudCategories(Req r) {
        synchronized (store()) {
            List<Store.BookRec> mine = progressBooks(r.param("userID"));
            List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
            for (Store.Category c : store().categories) {
                int n = 0;
                for (Store.BookRec b : mine) {
                    n += Views.inCategory(b, c.id) ? 1 : 0;
                }
                if (n > 0) {
                    Map<String, Object> m = Views.category(c);
                    m.put("bookNum", n);
                    out.add(m);
                }
            }
            return Reply.text(GSON.toJson(out));
        }
    }

    /** One big category per reader group (男生, 女生, 出版) holding that group's categories. */
    static List<Map<String, Object>> groupList() {
        synchronized (store()) {
            List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
            for (int hobby : new int[]{1, 2, 22}) {
                List<Map<String, Object>> kids = new ArrayList<Map<String, Object>>();
                for (Store.Category c : store().categoriesOf(hobby)) {
                    kids.add(Views.category(c));
                }
                String name = Views.groupName(hobby);
                out.add(obj("name", name, "typeName", name, "typename", name, "categorys", kids));
            }
            return out;
        }
    }

    static Reply userCategories(Req r) {
        Store s = store();
        synchronized (s) {
            Store.Account a = s.account(r.param("userId"));
            return a == null ? fail("用户不存在") : ok(new ArrayList<String>(a.categoryIds));
        }
    }

    static Reply saveUserCategory(Req r) {
        Store s = store();
        synchronized (s) {
            Store.Account a = s.account(r.param("userId"));
            if (a == null) {
                return Reply.json(obj("isSuccess", false));
            }
            a.categoryIds.clear();
            for (String id : r.param("CategoryIds").split(",")) {
                if (s.category(id.trim()) != null && !a.categoryIds.contains(id.trim())) {
                    a.categoryIds.add(id.trim());
                }
            }
            return Reply.json(obj("isSuccess", true));
        }
    }

    static Reply userCategoryBooks(Req r) {
        Store s = store();
        synchronized (s) {
            Store.Account a = s.account(r.param("userId"));
            if (a == null) {
                return fail("用户不存在");
            }
            List<Store.BookRec> out = new ArrayList<Store.BookRec>();
            for (String id : a.categoryIds) {
                for (Store.BookRec b : listBooks(id)) {
                    if (!out.contains(b)) {
                        out.add(b);
                    }
                }
            }
            return ok(Views.books(out));
        }
    }

    // ------------------------------------------------------------ progress

    static Map<String, Map<String, Object>> progressOf(String userId) {
        return store().progress.computeIfAbsent(userId, k -> new LinkedHashMap<String, Map<String, Object>>());
    }

    static String bookIdOf(Map<String, Object> rec) {
        for (String k : new String[]{"bookID", "bookId", "BookID", "bookid", "id"}) {
            Object v = rec.get(k);
            if (v != null && String.valueOf(v).length() > 0) {
                return String.valueOf(v);
            }
        }
        return "";
    }

    /** A book's reading progress: books of this user's progress, newest first. */
    static List<Store.BookRec> progressBooks(String userId) {
        List<Map<String, Object>> recs = new ArrayList<Map<String, Object>>(progressOf(userId).values());
        recs.sort((x, y) -> Long.compare(((Number) y.get("serverTime")).longValue(),
                ((Number) x.get("serverTime")).longValue()));
        List<Store.BookRec> out = new ArrayList<Store.BookRec>();
        for (Map<String, Object> rec : recs) {
            Store.BookRec b = store().books.get(bookIdOf(rec));
            if (b != null) {
                out.add(b);
            }
        }
        return out;
    }

    static Reply bookProgressList(Req r) {
        synchronized (store()) {
            if (store().account(r.param("userId")) == null) {
                return fail("用户不存在");
            }
            return ok(Views.books(Views.page(progressBooks(r.param("userId")), r.intParam("page", 1), 20)));
        }
    }

    static Reply bookProgressListModel(Req r) {
        synchronized (store()) {
            List<Store.BookRec> all = progressBooks(r.param("OtherUserId"));
            int page = r.intParam("PageIndex", 1);
            int size = r.intParam("PageSize", 15);
            List<Map<String, Object>> books = Views.books(Views.page(all, page, size));
            for (Map<String, Object> b : books) {
                b.put("id", b.get("bookID")); // BookItem's id is the book id
            }
            boolean end = Views.isEnd(all.size(), page, size);
            return model(obj("books", books, "end", end, "isEnd", end));
        }
    }

    static Store.Account checkUser(Req r, String idKey) {
        Store.Account a = store().account(r.param(idKey));
        if (a == null) {
            return null;
        }
        String pwd = r.params.get("password");
        if (pwd != null && a.password.length() > 0 && !pwd.equals(a.password)) {
            return null;
        }
        return a;
    }

    static Reply updateProgress(Req r) {
        Store s = store();
        synchronized (s) {
            Store.Account a = checkUser(r, "userid");
            if (a == null) {
                return Reply.text("error:user");
            }
            List<Map<String, Object>> sent;
            try {
                sent = GSON.fromJson(r.param("jsonData"), new TypeToken<List<Map<String, Object>>>() {}.getType());
            } catch (Exception e) {
                return fail("jsonData invalid");
            }
            long since;
            try {
                since = Long.parseLong(r.param("lastUpdateDate"));
            } catch (NumberFormatException e) {
                since = 0;
            }
            Map<String, Map<String, Object>> mine = progressOf(a.id);
            long now = s.now();
            if (sent != null) {
                for (Map<String, Object> rec : sent) {
                    String id = bookIdOf(rec);
                    if (id.length() > 0) {
                        Map<String, Object> copy = new LinkedHashMap<String, Object>(rec);
                        copy.put("serverTime", now);
                        mine.put(id, copy);
                    }
                }
            }
            List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
            boolean withBook = "1".equals(r.param("returnBookInfo"));
            for (Map<String, Object> rec : mine.values()) {
                if (((Number) rec.get("serverTime")).longValue() > since || since == 0) {
                    Map<String, Object> m = withBook(rec);
                    if (!withBook) {
                        m.remove("book");
                    }
                    out.add(m);
                }
            }
            return ok(out);
        }
    }

    /** A progress record with its catalogue book under "book" (and its title). */
    static Map<String, Object> withBook(Map<String, Object> rec) {
        Map<String, Object> m = new LinkedHashMap<String, Object>(rec);
        m.remove("serverTime");
        Store.BookRec b = store().books.get(bookIdOf(rec));
        if (b != null) {
            m.put("book", Views.book(b));
            m.put("bookTitle", b.title);
        }
        return m;
    }

    static Reply progressByUser(Req r) {
        synchronized (store()) {
            Store.Account a = checkUser(r, "userid");
            if (a == null) {
                return fail("用户验证失败");
            }
            List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
            for (Map<String, Object> rec : progressOf(a.id).values()) {
                out.add(withBook(rec));
            }
            return ok(out);
        }
    }

    static Reply progressByCategory(Req r) {
        synchronized (store()) {
            Store.Account a = checkUser(r, "userid");
            if (a == null) {
                return fail("用户验证失败");
            }
            String cat = r.param("categoryID");
            List<Map<String, Object>> all = new ArrayList<Map<String, Object>>();
            for (Map<String, Object> rec : progressOf(a.id).values()) {
                Store.BookRec b = store().books.get(bookIdOf(rec));
                if (cat.length() == 0 || b != null && Views.inCategory(b, cat)) {
                    all.add(withBook(rec));
                }
            }
            return ok(Views.page(all, r.intParam("pageNumber", 1), 20));
        }
    }

    static Reply deleteProgress(Req r) {
        synchronized (store()) {
            Store.Account a = store().account(r.param("userID"));
            if (a == null) {
                return fail("用户不存在");
            }
            String id = r.param("bookID");
            if (progressOf(a.id).remove(id) == null) {
                return fail("记录不存在");
            }
            return ok(new String[]{id});
        }
    }

    static Reply progressByKeyWords(Req r) {
        Store s = store();
        synchronized (s) {
            Store.Account a = s.account(r.param("userID"));
            if (a == null) {
                return fail("用户不存在");
            }
            String kw = r.param("keywords");
            if ("upload".equalsIgnoreCase(r.param("type"))) {
                List<Store.BookRec> out = new ArrayList<Store.BookRec>();
                for (Store.BookRec b : s.books.values()) {
                    if (a.id.equals(b.uploaderId) && (kw.length() == 0 || b.title.contains(kw))) {
                        out.add(b);
                    }
                }
                return ok(Views.books(out));
            }
            List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
            for (Map<String, Object> rec : progressOf(a.id).values()) {
                Map<String, Object> m = withBook(rec);
                Object title = m.get("bookTitle");
                if (kw.length() == 0 || title != null && String.valueOf(title).contains(kw)) {
                    out.add(m);
                }
            }
            return ok(out);
        }
    }

    // ------------------------------------------------------------ notes

    static Reply updateNotes(Req r) {
        Store s = store();
        synchronized (s) {
            Store.Account a = s.account(r.param("userID"));
            if (a == null) {
                return fail("用户不存在");
            }
            List<Map<String, Object>> sent;
            try {
                sent = GSON.fromJson(r.param("jsonData"), new TypeToken<List<Map<String, Object>>>() {}.getType());
            } catch (Exception e) {
                return fail("jsonData invalid");
            }
            Map<String, List<Object>> mine = s.notes.computeIfAbsent(a.id, k -> new LinkedHashMap<String, List<Object>>());
            int n = 0;
            if (sent != null) {
                for (Map<String, Object> note : sent) {
                    String id = bookIdOf(note);
                    if (id.length() > 0) {
                        // a note sent again replaces the one of its createTime; opState 2 deletes it
                        Object key = noteKey(note);
                        List<Object> l = mine.computeIfAbsent(id, k -> new ArrayList<Object>());
                        l.removeIf(o -> key != null && key.equals(noteKey((Map<String, Object>) o)));
                        if (!(note.get("opState") instanceof Number && ((Number) note.get("opState")).intValue() == 2)) {
                            l.add(note);
                        }
                        if (l.isEmpty()) {
                            mine.remove(id);
                        }
                        n++;
                    }
                }
            }
            return ok(new String[]{String.valueOf(n)});
        }
    }

    /** The createTime of the client's record in a note's noteJson, or null. */
    static Object noteKey(Map<String, Object> note) {
        try {
            Map<String, Object> rec = GSON.fromJson(String.valueOf(note.get("noteJson")), new TypeToken<Map<String, Object>>() {}.getType());
            return rec == null ? null : rec.get("createTime");
        } catch (Exception e) {
            return null;
        }
    }

    static Reply noteBooks(Req r) {
        Store s = store();
        synchronized (s) {
            Map<String, List<Object>> mine = s.notes.getOrDefault(r.param("userID"), Collections.emptyMap());
            List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
            for (Map.Entry<String, List<Object>> e : mine.entrySet()) {
                Store.BookRec b = s.books.get(e.getKey());
                out.add(obj("bookID", e.getKey(), "bookTitle", b == null ? "" : b.title,
                        "noteCount", e.getValue().size()));
            }
            return ok(out);
        }
    }

    static Reply notesOfBook(Req r) {
        Store s = store();
        synchronized (s) {
            Map<String, List<Object>> mine = s.notes.getOrDefault(r.param("userID"), Collections.emptyMap());
            List<Object> l = mine.get(r.param("bookID"));
            return l == null || l.isEmpty() ? fail("没有笔记") : ok(l);
        }
    }

    static Reply uploadsOfUser(Req r) {
        Store s = store();
        synchronized (s) {
            String user = r.param("userId");
            if (s.account(user) == null) {
                return fail("用户不存在");
            }
            List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
            for (Store.BookRec b : s.books.values()) {
                if (user.equals(b.uploaderId)) {
                    out.add(obj("bookId", b.id, "md5", b.md5, "fileName", b.title));
                }
            }
            return ok(out);
        }
    }

    // ------------------------------------------------------------ read time

    static int totalSeconds(String userId) {
        int n = 0;
        for (int v : store().readSeconds.getOrDefault(userId, Collections.emptyMap()).values()) {
            n += v;
        }
        return n;
    }

    static Reply uploadReadLog(Req r) {
        Store s = store();
        synchronized (s) {
            Store.Account a = s.account(r.param("userId"));
            if (a == null) {
                return fail("用户不存在");
            }
            String uuid = r.param("uuid");
            if (uuid.length() > 0 && !s.readLogBatches.add(uuid)) {
                return ok("duplicate");
            }
            List<Map<String, Object>> items;
            try {
                items = GSON.fromJson(r.param("jsonData"), new TypeToken<List<Map<String, Object>>>() {}.getType());
            } catch (Exception e) {
                return fail("jsonData invalid");
            }
            Map<String, Integer> days = s.readSeconds.computeIfAbsent(a.id, k -> new LinkedHashMap<String, Integer>());
            String today = Store.day(s.now());
            if (items != null) {
                for (Map<String, Object> it : items) {
                    Object t = it.get("readTime");
                    int secs = t instanceof Number ? ((Number) t).intValue() : 0;
                    Object st = it.get("startTime");
                    String day = st != null && String.valueOf(st).length() >= 10 ? String.valueOf(st).substring(0, 10) : today;
                    if (!day.matches("\\d{4}-\\d{2}-\\d{2}")) {
                        day = today;
                    }
                    days.merge(day, secs, Integer::sum);
                    Object bookId = it.get("bookId");
                    if (bookId != null) {
                        s.readSecondsByBook.computeIfAbsent(a.id, k -> new LinkedHashMap<String, Integer>())
                                .merge(String.valueOf(bookId), secs, Integer::sum);
                    }
                    a.experience += secs / 60;
                }
            }
            return ok("success");
        }
    }

    /** Reading time per big category (ExperienceCategoryInfo: categoryName, readTime, percent). */
    static List<Map<String, Object>> categoryTimes(String userId) {
        Store s = store();
        Map<String, Integer> secs = new LinkedHashMap<String, Integer>();
        int total = 0;
        for (Map.Entry<String, Integer> e : s.readSecondsByBook.getOrDefault(userId, Collections.emptyMap()).entrySet()) {
            Store.BookRec b = s.books.get(e.getKey());
            String parent = b == null ? "" : Views.parentOf(b.categoryId);
            Store.Category c = s.category(parent);
            secs.merge(c == null ? "其他" : c.name, e.getValue(), Integer::sum);
            total += e.getValue();
        }
        List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
        for (Map.Entry<String, Integer> e : secs.entrySet()) {
            out.add(obj("categoryName", e.getKey(), "readTime", e.getValue(),
                    "percent", total == 0 ? 0 : e.getValue() * 100 / total));
        }
        return out;
    }

    static List<Map<String, Object>> dayTimes(String userId) {
        List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
        for (Map.Entry<String, Integer> e : store().readSeconds.getOrDefault(userId, Collections.emptyMap()).entrySet()) {
            out.add(obj("date", e.getKey(), "readTime", e.getValue()));
        }
        return out;
    }

    static Reply experience(Req r) {
        Store s = store();
        synchronized (s) {
            Store.Account a = s.account(r.param("UserId"));
            if (a == null) {
                return fail("用户不存在");
            }
            return ok(obj("totalReadTime", totalSeconds(a.id), "bookCount", progressOf(a.id).size(),
                    "categorys", categoryTimes(a.id), "readTimes", dayTimes(a.id)));
        }
    }

    static Reply favoriteCategories(Req r) {
        synchronized (store()) {
            Store.Account a = store().account(r.param("UserId"));
            return a == null ? fail("用户不存在") : ok(categoryTimes(a.id));
        }
    }

    static Reply readTimes(Req r) {
        synchronized (store()) {
            Store.Account a = store().account(r.param("UserId"));
            return a == null ? fail("用户不存在") : ok(dayTimes(a.id));
        }
    }

    static Reply weekReadTimes(Req r) {
        Store s = store();
        synchronized (s) {
            String user = r.ircUser();
            if (s.account(user) == null) {
                return model(401, null);
            }
            List<Map<String, Object>> days = new ArrayList<Map<String, Object>>();
            int total = 0;
            for (String d : SignRoutes.weekDays(s.now())) {
                int secs = s.readSeconds.getOrDefault(user, Collections.emptyMap()).getOrDefault(d, 0);
                total += secs;
                days.add(obj("date", d, "readTime", secs));
            }
            return model(obj("readTimes", days, "totalReadTime", total));
        }
    }

    /** Every 30 minutes of reading not yet exchanged gives 5 coupons. */
    static Reply timeExchangeCoupon(Req r) {
        Store s = store();
        synchronized (s) {
            Store.Account a = s.account(r.ircUser());
            if (a == null) {
                return model(401, null);
            }
            int used = s.exchangedSeconds.getOrDefault(a.id, 0);
            int units = (totalSeconds(a.id) - used) / 1800;
            if (units <= 0) {
                return model(201, null);
            }
            s.exchangedSeconds.put(a.id, used + units * 1800);
            a.coupon += units * 5;
            return model(obj("coupon", units * 5));
        }
    }
}
