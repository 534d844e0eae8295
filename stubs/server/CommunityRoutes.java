// Stand-in for the app's backend: book comments, forum posts, chapter discussions, their
// replies and praises.
package server;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import server.BackendServer.Reply;
import server.BackendServer.Req;

import static server.BackendServer.fail;
import static server.BackendServer.model;
import static server.BackendServer.obj;
import static server.BackendServer.ok;
import static server.BackendServer.route;

final class CommunityRoutes {

    private CommunityRoutes() {
    }

    static void register() {
        route("/Api/Comment/TotalCount", CommunityRoutes::totalCount);
        route("/Api/Comment/CommentCountList", CommunityRoutes::commentCountList);
        route("/Api/Comment/CommentList", CommunityRoutes::commentList);
        route("/Api/Comment/GoodCommentList", CommunityRoutes::goodCommentList);
        route("/Api/Comment/FindReplyComment", r -> userComments(r, true));
        route("/Api/Comment/FindCommentByUserId", r -> userComments(r, false));
        route("/Api/Comment/FindCommentPraises", r -> praises(r, store().comments, "commentId"));
        route("/Api/Forum/FindPostPraises", r -> praises(r, store().posts, "postId"));
        route("/Api/Comment/AddComment", CommunityRoutes::addComment);
        route("/Api/Comment/ReplyComment", r -> reply(r, store().comments, "CommentId"));
        route("/Api/Comment/PraiseComment", r -> praise(r, store().comments, "CommentId"));
        route("/Api/Forum/AddPost", CommunityRoutes::addPost);
        route("/Api/Forum/ReplyPost", r -> reply(r, store().posts, "PostId"));
        route("/Api/Forum/PraisePost", r -> praise(r, store().posts, "PostId"));
        route("/c/main/GetBookPost", CommunityRoutes::bookPosts);
        route("/c/main/GetPostReply", r -> repliesModel(r, store().posts, "PostId"));
        route("/c/main/GetGoodCommentList", CommunityRoutes::goodCommentsModel);
        route("/c/main/GetBookCommentList", CommunityRoutes::bookCommentsModel);
        route("/c/main/GetBookCommentReplyList", r -> repliesModel(r, store().comments, "CommentId"));
        route("/u/main/GetMyIssueBookComment", CommunityRoutes::myComments);
        route("/u/main/GetMyReplyBookComment", CommunityRoutes::myReplies);
        route("/c/main/GetChapterDiscuss", CommunityRoutes::chapterDiscuss);
        route("/c/main/GetChapterDiscussReply", r -> repliesModel(r, store().discussions, "Id"));
        route("/u/main/CreateDiscuss", CommunityRoutes::createDiscuss);
        route("/u/main/PraiseDiscuss", CommunityRoutes::praiseDiscuss);
        route("/u/main/CreateDiscussReply", CommunityRoutes::createDiscussReply);
        route("/c/main/GetUserHomePage", CommunityRoutes::userHomePage);
        route("/c/main/GetUserDynamics", CommunityRoutes::userDynamics);
    }

    private static Store store() {
        return BackendServer.store();
    }

    static Store.Comment find(List<Store.Comment> l, String id) {
        for (Store.Comment c : l) {
            if (c.id.equals(id)) {
                return c;
            }
        }
        return null;
    }

    static List<Map<String, Object>> views(List<Store.Comment> l) {
        List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
        for (Store.Comment c : l) {
            out.add(Views.comment(c));
        }
        return out;
    }

    static List<Store.Comment> newestFirst(List<Store.Comment> l) {
        List<Store.Comment> out = new ArrayList<Store.Comment>(l);
        out.sort(Comparator.comparingLong((Store.Comment c) -> c.time).reversed());
        return out;
    }

    /** The entries of l written by userId, newest first. */
    static List<Store.Comment> byUser(List<Store.Comment> l, String userId) {
        List<Store.Comment> out = new ArrayList<Store.Comment>();
        for (Store.Comment c : newestFirst(l)) {
            if (c.userId.equals(userId)) {
                out.add(c);
            }
        }
        return out;
    }

    static Reply totalCount(Req r) {
        synchronized (store()) {
            int good = 0;
            for (Store.Comment c : store().comments) {
                good += c.good ? 1 : 0;
            }
            return ok(obj("total", store().comments.size(), "good", good, "post", store().posts.size()));
        }
    }

    static Reply commentCountList(Req r) {
        Store s = store();
        synchronized (s) {
            List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
            for (String id : r.param("bookIds").split(",")) {
                Store.BookRec b = s.books.get(id.trim());
                if (b == null) {
                    continue;
                }
                int n = 0;
                int mine = 0;
                for (Store.Comment c : s.comments) {
                    if (c.bookId.equals(b.id)) {
                        n++;
                        mine += c.userId.equals(r.param("userId")) ? 1 : 0;
                    }
                }
                out.add(obj("bookId", b.id, "bookTitle", b.title,
                        "bookCoverURL", Views.url("/static/cover/" + b.id + ".jpg"),
                        "commentCount", n, "myCommentCount", mine));
            }
            return ok(out);
        }
    }

    /** Comments of a book; order 2 (OrderType.Hot) = most praised first, otherwise newest first. */
    static List<Store.Comment> bookComments(String bookId, int order) {
        List<Store.Comment> l = new ArrayList<Store.Comment>();
        for (Store.Comment c : store().comments) {
            if (c.bookId.equals(bookId)) {
                l.add(c);
            }
        }
        l = newestFirst(l);
        if (order == 2) {
            l.sort(Comparator.comparingInt((Store.Comment c) -> c.praises.size()).reversed());
        }
        return l;
    }

    static Reply commentList(Req r) {
        synchronized (store()) {
            List<Store.Comment> l = bookComments(r.param("bookId"), r.intParam("order", 0));
            return ok(views(Views.page(l, r.intParam("page", 1), r.intParam("pageSize", 10))));
        }
    }

    static List<Store.Comment> good() {
        List<Store.Comment> l = new ArrayList<Store.Comment>();
        for (Store.Comment c : newestFirst(store().comments)) {
            if (c.good || c.praises.size() >= 3) {
                l.add(c);
            }
        }
        return l;
    }

    static Reply goodCommentList(Req r) {
        synchronized (store()) {
            return ok(views(Views.page(good(), r.intParam("page", 1), r.intParam("pageSize", 10))));
        }
    }

    /** The entries of l that userId replied to, newest first. */
    static List<Store.Comment> repliedBy(List<Store.Comment> l, String userId) {
        List<Store.Comment> out = new ArrayList<Store.Comment>();
        for (Store.Comment c : newestFirst(l)) {
            for (Store.Reply rep : c.replies) {
                if (rep.userId.equals(userId)) {
                    out.add(c);
                    break;
                }
            }
        }
        return out;
    }

    static Reply userComments(Req r, boolean replied) {
        Store s = store();
        synchronized (s) {
            String user = r.param("userId");
            List<Store.Comment> l = replied ? repliedBy(s.comments, user) : byUser(s.comments, user);
            return ok(views(Views.page(l, r.intParam("page", 1), r.intParam("pageSize", 10))));
        }
    }

    static Reply praises(Req r, List<Store.Comment> where, String idKey) {
        synchronized (store()) {
            Store.Comment c = find(where, r.param(idKey));
            if (c == null) {
                return fail("不存在");
            }
            List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
            for (String u : c.praises) {
                Store.Account a = store().account(u);
                out.add(obj("userId", u, "targetId", c.id, "count", c.praises.size(), "praised", true,
                        "nickName", Views.nickName(a)));
            }
            return ok(Views.page(out, r.intParam("page", 1), 20));
        }
    }

    static Store.Comment newComment(String userId, String intro) {
        Store.Comment c = new Store.Comment();
        c.id = store().nextId("");
        c.userId = userId;
        c.intro = intro;
        c.time = store().now();
        return c;
    }

    static Store.Reply newReply(Store.Comment parent, String userId, String replyToId, String intro) {
        Store.Reply rep = new Store.Reply();
        rep.id = store().nextId("");
        rep.parentId = parent.id;
        rep.replyToId = replyToId;
        rep.userId = userId;
        rep.intro = intro;
        rep.time = store().now();
        parent.replies.add(rep);
        return rep;
    }

    static Reply addComment(Req r) {
        Store s = store();
        synchronized (s) {
            if (s.account(r.param("UserId")) == null) {
                return fail("请先登录");
            }
            if (!s.books.containsKey(r.param("BookId"))) {
                return fail("书籍不存在");
            }
            if (r.param("Intro").length() == 0) {
                return fail("内容不能为空");
            }
            Store.Comment c = newComment(r.param("UserId"), r.param("Intro"));
            c.bookId = r.param("BookId");
            c.point = Math.max(0, Math.min(5, r.intParam("Point", 0)));
            s.comments.add(c);
            return ok(c.id);
        }
    }

    static Reply addPost(Req r) {
        Store s = store();
        synchronized (s) {
            if (s.account(r.param("UserId")) == null) {
                return fail("请先登录");
            }
            if (r.param("Intro").length() == 0) {
                return fail("内容不能为空");
            }
            Store.Comment c = newComment(r.param("UserId"), r.param("Intro"));
            s.posts.add(c);
            return ok(c.id);
        }
    }

    static Reply reply(Req r, List<Store.Comment> where, String idKey) {
        Store s = store();
        synchronized (s) {
            String user = r.param("UserId");
            if (s.account(user) == null) {
                return fail("请先登录");
            }
            Store.Comment c = find(where, r.param(idKey));
            if (c == null) {
                return fail("不存在");
            }
            if (r.param("Intro").length() == 0) {
                return fail("内容不能为空");
            }
            return ok(newReply(c, user, r.param("ReplyId"), r.param("Intro")).id);
        }
    }

    static Reply praise(Req r, List<Store.Comment> where, String idKey) {
        Store s = store();
        synchronized (s) {
            String user = r.param("UserId");
            if (s.account(user) == null) {
                return fail("请先登录");
            }
            Store.Comment c = find(where, r.param(idKey));
            if (c == null) {
                return fail("不存在");
            }
            if (!c.praises.add(user)) {
                return fail("已经赞过");
            }
            return ok(String.valueOf(c.praises.size()));
        }
    }

    static Map<String, Object> pageOf(String listName, List<?> all, Req r) {
        int page = r.intParam("PageIndex", 1);
        int size = r.intParam("PageSize", 40);
        boolean end = Views.isEnd(all.size(), page, size);
        return obj(listName, Views.page(all, page, size), "end", end, "isEnd", end, "total", all.size());
    }

    /** OrderType 2 (Hot) = most replied first, otherwise (New) newest first. */
    static Reply bookPosts(Req r) {
        synchronized (store()) {
            List<Store.Comment> l = newestFirst(store().posts);
            if (r.intParam("OrderType", 0) == 2) {
                l.sort(Comparator.comparingInt((Store.Comment c) -> c.replies.size()).reversed());
            }
            Map<String, Object> m = pageOf("posts", views(l), r);
            m.put("list", m.get("posts"));
            return model(m);
        }
    }

    static Reply repliesModel(Req r, List<Store.Comment> where, String idKey) {
        synchronized (store()) {
            Store.Comment c = find(where, r.param(idKey));
            if (c == null) {
                return model(404, null);
            }
            List<Map<String, Object>> reps = new ArrayList<Map<String, Object>>();
            for (Store.Reply rep : c.replies) {
                reps.add(Views.reply(rep));
            }
            Map<String, Object> m = pageOf("replies", reps, r);
            m.put("list", m.get("replies"));
            m.put("parent", Views.comment(c));
            return model(m);
        }
    }

    static Reply commentsModel(List<Store.Comment> l, Req r) {
        Map<String, Object> m = pageOf("comments", views(l), r);
        m.put("list", m.get("comments"));
        return model(m);
    }

    static Reply goodCommentsModel(Req r) {
        synchronized (store()) {
            return commentsModel(good(), r);
        }
    }

    static Reply bookCommentsModel(Req r) {
        synchronized (store()) {
            return commentsModel(bookComments(r.param("BookId"), r.intParam("Order", 0)), r);
        }
    }

    static Reply myComments(Req r) {
        Store s = store();
        synchronized (s) {
            String user = r.ircUser();
            if (s.account(user) == null) {
                return model(401, null);
            }
            return commentsModel(byUser(s.comments, user), r);
        }
    }

    static Reply myReplies(Req r) {
        Store s = store();
        synchronized (s) {
            String user = r.ircUser();
            if (s.account(user) == null) {
                return model(401, null);
            }
            List<Map<String, Object>> reps = new ArrayList<Map<String, Object>>();
            for (Store.Comment c : newestFirst(s.comments)) {
                for (Store.Reply rep : c.replies) {
                    if (rep.userId.equals(user)) {
                        Map<String, Object> m = Views.reply(rep);
                        m.put("bookId", c.bookId);
                        reps.add(m);
                    }
                }
            }
            return model(pageOf("replies", reps, r));
        }
    }

    static Reply chapterDiscuss(Req r) {
        synchronized (store()) {
            List<Store.Comment> l = new ArrayList<Store.Comment>();
            for (Store.Comment c : newestFirst(store().discussions)) {
                if (c.chapterId.equals(r.param("ChapterId"))) {
                    l.add(c);
                }
            }
            Map<String, Object> m = pageOf("discusses", views(l), r);
            m.put("list", m.get("discusses"));
            return model(m);
        }
    }

    static Reply createDiscuss(Req r) {
        Store s = store();
        synchronized (s) {
            String user = r.ircUser();
            if (s.account(user) == null) {
                return model(401, null);
            }
            if (r.param("ChapterId").length() == 0 || r.param("Content").length() == 0) {
                return model(400, null);
            }
            Store.Comment c = newComment(user, r.param("Content"));
            c.chapterId = r.param("ChapterId");
            s.discussions.add(c);
            return model(obj("id", c.id));
        }
    }

    static Reply praiseDiscuss(Req r) {
        Store s = store();
        synchronized (s) {
            String user = r.ircUser();
            if (s.account(user) == null) {
                return model(401, null);
            }
            Store.Comment c = find(s.discussions, r.param("DiscussId"));
            if (c == null) {
                return model(404, null);
            }
            return c.praises.add(user) ? model(obj("praiseCount", c.praises.size())) : model(409, null);
        }
    }

    static Reply createDiscussReply(Req r) {
        Store s = store();
        synchronized (s) {
            String user = r.ircUser();
            if (s.account(user) == null) {
                return model(401, null);
            }
            Store.Comment c = find(s.discussions, r.param("DiscussId"));
            if (c == null || r.param("Content").length() == 0) {
                return model(400, null);
            }
            String replyTo = "0".equals(r.param("ReplyId")) ? "" : r.param("ReplyId");
            return model(obj("id", newReply(c, user, replyTo, r.param("Content")).id));
        }
    }

    /** Everything a user wrote (comments, posts, discussions), newest first. */
    static List<Store.Comment> writtenBy(String userId) {
        Store s = store();
        List<Store.Comment> all = new ArrayList<Store.Comment>(s.comments);
        all.addAll(s.posts);
        all.addAll(s.discussions);
        return byUser(all, userId);
    }

    static Reply userHomePage(Req r) {
        Store s = store();
        synchronized (s) {
            Store.Account a = s.account(r.param("Id"));
            if (a == null) {
                return model(404, null);
            }
            Map<String, Object> m = pageOf("list", views(writtenBy(a.id)), r);
            m.put("userInfo", Views.person(a));
            return model(m);
        }
    }

    static Reply userDynamics(Req r) {
        Store s = store();
        synchronized (s) {
            Store.Account a = s.account(r.param("Id"));
            if (a == null) {
                return model(404, null);
            }
            return model(pageOf("list", views(writtenBy(a.id)), r));
        }
    }
}
