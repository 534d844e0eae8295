// Stand-in for the app's backend: turns stored records into the JSON objects the client's
// models read (users, books, chapters, categories, comments).
package server;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * JSON views of stored records. Where the client's model may name a field in more than one
 * way, both names are sent (Gson leaves unknown names alone).
 */
final class Views {

    private Views() {
    }

    static String url(String path) {
        return path == null || path.length() == 0 || path.startsWith("http") ? path : BackendServer.baseUrl() + path;
    }

    static Map<String, Object> user(Store.Account a) {
        Store s = BackendServer.store();
        boolean vip = a.isVip(s.now());
        return BackendServer.obj(
                "userID", a.id, "userId", a.id,
                "userName", a.loginName, "loginName", a.loginName,
                "nickName", a.nickName, "nickname", a.nickName,
                "tel", a.tel,
                "userIconURL", url(a.iconUrl),
                "androidGoldNum", a.gold, "goldNum", a.gold,
                "coupon", a.coupon, "couponEndDate", a.couponEndDate,
                "isVip", vip, "vip", vip, "vipEndTime", a.vipEndTime,
                "gender", a.gender, "intro", a.intro,
                "experience", a.experience,
                "isOpenID", a.openId.length() > 0 ? 1 : 0,
                "isTempUser", a.temp, "tempUser", a.temp,
                "a2", a.temp ? 0 : 1, // registered users may open a rewarder's home page
                "createTime", Store.dateTime(a.created));
    }

    /** An author's name; a missing account shows as 书友. */
    static String nickName(Store.Account a) {
        return a == null ? "书友" : a.nickName;
    }

    static String iconUrl(Store.Account a) {
        return a == null ? "" : url(a.iconUrl);
    }

    static Map<String, Object> vipInfo(Store.Account a) {
        long now = BackendServer.store().now();
        long left = Math.max(0, a.vipEndTime - now);
        return BackendServer.obj("userID", a.id, "userId", a.id, "isVip", left > 0, "vip", left > 0,
                "vipEndTime", a.vipEndTime, "vipFreeTime", left, "vipEndDate", left > 0 ? Store.day(a.vipEndTime) : "");
    }

    static Map<String, Object> book(Store.BookRec b) {
        Store s = BackendServer.store();
        Store.Category cat = s.category(b.categoryId);
        String cover = "/static/cover/" + b.id + ".jpg";
        return BackendServer.obj(
                "bookID", b.id, "bookId", b.id, "id", b.numId, "ID", b.numId,
                "bookTitle", b.title, "bookName", b.title,
                "bookAuthor", b.author, "author", b.author,
                "bookDesc", b.intro, "bookIntre", b.intro, "intro", b.intro,
                "bookCoverURL", url(cover), "coverUrl", url(cover),
                "categoryID", b.categoryId, "categoryId", b.categoryId,
                "categoryName", cat == null ? "" : cat.name,
                "tags", String.join(",", b.tags),
                "bookFormat", "online",
                "bookScore", b.score, "bookAverageRating", b.score / 2,
                "isVip", b.vip, "vip", b.vip,
                "needBuyAll", b.needBuyAll, "isNeedBuyAll", b.needBuyAll,
                "free", b.free, "discount", b.discountGoldNum > 0, "discountGoldNum", b.discountGoldNum,
                "writestatus", b.writeStatus == 1 ? 102 : 101, // the client's Book.COMPLETED / Book.WRITING
                "wordCount", b.words(), "chapterCount", b.chapters.size(),
                "lastUpdateTimeForOnLine", Store.dateTime(b.updated),
                "lastUpdateTime", Store.dateTime(b.updated),
                "lastChapterName", b.chapters.isEmpty() ? "" : b.chapters.get(b.chapters.size() - 1).name,
                "uploaderId", b.uploaderId,
                "views", b.views);
    }

    static List<Map<String, Object>> books(List<Store.BookRec> l) {
        List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
        for (Store.BookRec b : l) {
            out.add(book(b));
        }
        return out;
    }

    static Map<String, Object> chapterInfo(Store.ChapterRec c) {
        Store.BookRec b = BackendServer.store().books.get(c.bookId);
        return BackendServer.obj("id", c.id, "bookId", c.bookId, "name", c.name, "order", c.order,
                "words", String.valueOf(c.content.length()), "coin", c.coin,
                "updateTime", b == null ? "" : Store.dateTime(b.updated));
    }

    static Map<String, Object> chapterContent(Store.ChapterRec c) {
        return BackendServer.obj("ID", c.id, "bookId", c.bookId, "title", c.name, "name", c.name,
                "order", c.order, "content", c.content);
    }

    static Map<String, Object> category(Store.Category c) {
        List<Map<String, Object>> kids = new ArrayList<Map<String, Object>>();
        for (Store.Category k : c.children) {
            kids.add(category(k));
        }
        int count = 0;
        for (Store.BookRec b : BackendServer.store().books.values()) {
            if (inCategory(b, c.id)) {
                count++;
            }
        }
        // a big category's type is its reader group (男生/女生/出版), which the VIP category page orders by
        String type = c.parentId != null ? c.name : groupName(c.hobby);
        return BackendServer.obj("id", c.id, "ID", c.id, "name", c.name, "typename", type, "typeName", type,
                "parentId", c.parentId == null ? "0" : c.parentId, "vip", c.vip,
                "imageurl", url("/static/category/" + c.id + ".png"), "imgUrl", url("/static/category/" + c.id + ".png"),
                "bookNum", count, "categorys", kids);
    }

    /** The name of a reader group (hobby 1, 2, 22). */
    static String groupName(int hobby) {
        return hobby == 2 ? "女生" : hobby == 22 ? "出版" : "男生";
    }

    static String parentOf(String categoryId) {
        Store.Category c = BackendServer.store().category(categoryId);
        return c == null || c.parentId == null ? "" : c.parentId;
    }

    /** True when the book sits in the category or in one of its sub-categories. */
    static boolean inCategory(Store.BookRec b, String categoryId) {
        return b.categoryId.equals(categoryId) || categoryId.equals(parentOf(b.categoryId));
    }

    static Map<String, Object> comment(Store.Comment c) {
        Store s = BackendServer.store();
        Store.Account a = s.account(c.userId);
        Store.BookRec b = s.books.get(c.bookId);
        return BackendServer.obj(
                "id", c.id, "ID", c.id, "commentId", c.id, "postId", c.id, "discussId", c.id,
                "bookId", c.bookId, "bookID", c.bookId, "bookTitle", b == null ? "" : b.title,
                "chapterId", c.chapterId,
                "userId", c.userId, "userID", c.userId,
                "nickName", nickName(a), "userIconUrl", iconUrl(a),
                "intro", c.intro, "content", c.intro,
                "point", c.point,
                "praiseCount", c.praises.size(), "replyCount", c.replies.size(),
                "isGood", c.good,
                "createTime", Store.dateTime(c.time), "time", c.time);
    }

    static Map<String, Object> reply(Store.Reply r) {
        Store.Account a = BackendServer.store().account(r.userId);
        return BackendServer.obj("id", r.id, "ID", r.id, "replyId", r.id, "parentId", r.parentId,
                "replyToId", r.replyToId, "userId", r.userId, "userID", r.userId,
                "nickName", nickName(a), "userIconUrl", iconUrl(a),
                "intro", r.intro, "content", r.intro,
                "createTime", Store.dateTime(r.time), "time", r.time);
    }

    /** A user as PersonHomePageUserInfo. */
    static Map<String, Object> person(Store.Account a) {
        return BackendServer.obj("userId", a.id, "nickName", a.nickName, "userIconUrl", url(a.iconUrl),
                "sign", a.intro, "sex", "1".equals(a.gender) ? 1 : "2".equals(a.gender) ? 2 : 0,
                "level", 1 + a.experience / 100, "followNum", 0, "fansNum", 0, "followed", false);
    }

    static <T> List<T> page(List<T> all, int page, int size) {
        if (page < 1) {
            page = 1;
        }
        if (size < 1) {
            size = 10;
        }
        int from = (page - 1) * size;
        if (from >= all.size()) {
            return new ArrayList<T>();
        }
        return new ArrayList<T>(all.subList(from, Math.min(all.size(), from + size)));
    }

    static boolean isEnd(int total, int page, int size) {
        return Math.max(page, 1) * Math.max(size, 1) >= total;
    }
}
