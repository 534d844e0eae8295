// Stand-in for the app's backend: app configuration endpoints (splash screens, promo dialogs,
// app configs, focus and found configs, fonts and their files, messages, hot keys, patches, licence,
// ad wall, static images).
package server;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Stream;

import javax.imageio.ImageIO;

import server.BackendServer.Reply;
import server.BackendServer.Req;

import static server.BackendServer.ext;
import static server.BackendServer.fail;
import static server.BackendServer.model;
import static server.BackendServer.obj;
import static server.BackendServer.ok;
import static server.BackendServer.result;
import static server.BackendServer.route;

final class ConfigRoutes {

    private ConfigRoutes() {
    }

    static void register() {
        route("/c/main/GetOpenScreenInfo", ConfigRoutes::screens);
        route("/c/main/GetDialogActivity", ConfigRoutes::dialogActivities);
        route("/c/main/GetAppConfigs", ConfigRoutes::appConfigs);
        route("/c/main/GetFontList", ConfigRoutes::fonts);
        route("/c/main/GetMessageList", ConfigRoutes::messages);
        route("/u/main/GetMessageList", ConfigRoutes::messages);
        route("/u/main/UpdateDeviceToken", ConfigRoutes::deviceToken);
        route("/u/main/GetIrcGeneralInfo", ConfigRoutes::ircGeneralInfo);
        route("/c/main/ShareUrl", ConfigRoutes::shareUrl);
        route("/Api/GetFocusConfig", ConfigRoutes::focusConfig);
        route("/Service/GetFoundConfigInfo", ConfigRoutes::foundConfig);
        route("/Service/Searchhotkeys", ConfigRoutes::hotKeys);
        route("/Service/GetHotRepair", ConfigRoutes::hotRepair);
        route("/Service/GetPickGoldNumConfig", ConfigRoutes::pickGoldConfig);
        route("/Service/GetAppsForChannelID", ConfigRoutes::appsForChannel);
        route("/Api/Statistics/AddTagPageView", ConfigRoutes::tagView);
        route("/Api/Statistics/AddBookPageView", ConfigRoutes::bookView);
        // the ad wall (a third-party host in the client, rewritten onto this server): no apps
        route("/android/77de68daecd823babbb58edb1c8e14d7106e83bb/20726c47934b8a15011382c53f257fc86c2ab08a",
                r -> Reply.json(obj("items", new ArrayList<Object>())));
        route("/click/77de68daecd823babbb58edb1c8e14d7106e83bb/20726c47934b8a15011382c53f257fc86c2ab08a",
                r -> Reply.text("0"));
        for (String p : new String[]{"/static/screen/s1.jpg", "/static/promo/a1.jpg", "/static/focus/f1.jpg",
                "/static/focus/f2.jpg", "/static/found/list.png", "/static/found/event.png", "/static/found/sweep.png",
                "/static/found/vip.png", "/static/found/comments.png", "/static/found/post.png",
                "/static/font/kaiti.png", "/static/font/songti.png"}) {
            route(p, ConfigRoutes::image);
        }
        Store s = BackendServer.store();
        for (Map<String, Object> f : s.fonts) {
            route((String) f.get("url"), ConfigRoutes::fontFile);
        }
        for (String id : s.books.keySet()) {
            route("/static/cover/" + id + ".jpg", ConfigRoutes::image);
        }
        for (Store.Category big : s.categories) {
            route("/static/category/" + big.id + ".png", ConfigRoutes::image);
            for (Store.Category small : big.children) {
                route("/static/category/" + small.id + ".png", ConfigRoutes::image);
            }
        }
        route("/Upload/Icon", ConfigRoutes::icon);
        route("/webapp/book/detail.html", ConfigRoutes::bookShareText);
        for (String p : new String[]{"/WebResource/page/weekendPrize/weekendPrize.html",
                "/WebResource/page/spa/vipDetail.html", "/WebResource/page/invite/index.html",
                "/WebResource/page/event.html", "/Share/Page", "/webapp/share.html",
                "/App/Download"}) {
            route(p, ConfigRoutes::page);
        }
        for (String id : s.books.keySet()) {
            route("/book/" + id, ConfigRoutes::page);
        }
    }

    private static Store store() {
        return BackendServer.store();
    }

    /** Entries whose time window holds now. */
    private static List<Map<String, Object>> current(List<Map<String, Object>> l) {
        long now = store().now();
        List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> m : l) {
            long from = ((Number) m.getOrDefault("startTime", 0L)).longValue();
            long to = ((Number) m.getOrDefault("endTime", Long.MAX_VALUE)).longValue();
            if (from <= now && now < to) {
                Map<String, Object> c = obj();
                c.putAll(m);
                if (c.get("imgUrl") instanceof String) {
                    c.put("imgUrl", Views.url((String) c.get("imgUrl")));
                }
                out.add(c);
            }
        }
        return out;
    }

    static Reply screens(Req r) {
        synchronized (store()) {
            return model(obj("screens", current(store().screens)));
        }
    }

    static Reply dialogActivities(Req r) {
        synchronized (store()) {
            return model(obj("acivities", current(store().dialogActivities)));
        }
    }

    static Reply appConfigs(Req r) {
        synchronized (store()) {
            Map<String, String> m = ext();
            m.putAll(store().appConfigs);
            return model(obj("configDetail", m));
        }
    }

    static Reply fonts(Req r) {
        synchronized (store()) {
            List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
            for (Map<String, Object> f : store().fonts) {
                Map<String, Object> c = obj();
                c.putAll(f);
                c.put("img", Views.url((String) f.get("img")));
                c.put("url", Views.url((String) f.get("url")));
                c.put("showDivider", out.size() > 0);
                out.add(c);
            }
            return model(obj("fonts", out));
        }
    }

    static Reply messages(Req r) {
        Store s = store();
        synchronized (s) {
            String userId = r.param("UserID").length() > 0 ? r.param("UserID") : r.ircUser();
            List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
            for (Store.Msg m : s.messages) {
                if (m.userId.length() == 0 || m.userId.equals(userId)) {
                    out.add(obj("id", m.id, "title", m.title, "content", m.content,
                            "createTime", Store.dateTime(m.time), "isRead", 0, "land", m.land));
                }
            }
            return model(obj("msgs", out));
        }
    }

    static Reply deviceToken(Req r) {
        Store s = store();
        synchronized (s) {
            String user = r.ircUser();
            if (user.length() == 0) {
                return model(401, null);
            }
            if ("1".equals(r.param("switch"))) {
                s.deviceTokens.put(user, r.param("favTag"));
            } else {
                s.deviceTokens.remove(user);
            }
            return model(200, null);
        }
    }

    static Reply ircGeneralInfo(Req r) {
        Store s = store();
        synchronized (s) {
            String user = r.ircUser();
            if (s.account(user) == null) {
                return model(401, null);
            }
            int msgs = 0;
            for (Store.Msg m : s.messages) {
                if (m.userId.equals(user)) {
                    msgs++;
                }
            }
            int discuss = 0;
            int replies = 0;
            for (Store.Comment c : s.discussions) {
                if (c.userId.equals(user)) {
                    discuss++;
                }
                for (Store.Reply rep : c.replies) {
                    if (rep.userId.equals(user)) {
                        replies++;
                    }
                }
            }
            return model(obj("unreadMsgCount", msgs, "discussCount", discuss, "replyCount", replies));
        }
    }

    static Reply shareUrl(Req r) throws Exception {
        String target = r.param("url");
        if (target.length() == 0) {
            return model(400, null);
        }
        return model(obj("url", BackendServer.baseUrl() + "/Share/Page?target="
                + URLEncoder.encode(target, StandardCharsets.UTF_8.name())));
    }

    /** "1" when the client's version is current, else the focus items with the version. */
    static Reply focusConfig(Req r) {
        Store s = store();
        synchronized (s) {
            if (s.focusVer.equals(r.param("ver"))) {
                return Reply.text("1");
            }
            List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
            for (Map<String, Object> m : s.focusItems) {
                Map<String, Object> c = obj();
                c.putAll(m);
                c.put("coverUrl", Views.url((String) m.get("coverUrl")));
                c.put("clickUrl", Views.url((String) m.get("clickUrl")));
                items.add(c);
            }
            Map<String, Object> env = BackendServer.envelope("1", "success",
                    obj("items", items, "lastUpdateTime", s.configTime), null);
            env.put("ver", s.focusVer);
            return Reply.json(env);
        }
    }

    static Reply foundConfig(Req r) {
        Store s = store();
        synchronized (s) {
            List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
            for (Map<String, Object> m : s.foundItems) {
                Map<String, Object> c = obj();
                c.putAll(m);
                c.put("imgurl", Views.url((String) m.get("imgurl")));
                // a path is a page on this server; a bare word (Sweep, VIP, ...) names an entry the app opens itself
                String web = (String) m.get("weburl");
                c.put("weburl", web != null && web.startsWith("/") ? Views.url(web) : web);
                out.add(c);
            }
            return ok(out);
        }
    }

    static Reply hotKeys(Req r) {
        synchronized (store()) {
            return Reply.text(String.join(",", store().hotKeys));
        }
    }

    /** No patches are published: haveNew is "false". */
    static Reply hotRepair(Req r) {
        Integer latest;
        synchronized (store()) {
            latest = store().patches.get(r.param("appVer"));
        }
        if (latest == null || latest <= r.intParam("patchVer", 0)) {
            return result("1", "success", ext("appVer", r.param("appVer"), "patchVer", r.param("patchVer")),
                    ext("haveNew", "false"));
        }
        return result("1", "success", ext("appVer", r.param("appVer"), "patchVer", String.valueOf(latest),
                "patchUrl", Views.url("/static/patch/" + r.param("appVer") + "-" + latest + ".patch")), ext("haveNew", "true"));
    }

    static Reply pickGoldConfig(Req r) {
        return ok(obj("goldNum", 5, "maxTimes", 3));
    }

    static Reply appsForChannel(Req r) {
        return ok(new ArrayList<Object>());
    }

    static Reply tagView(Req r) {
        Store s = store();
        synchronized (s) {
            String tag = r.param("tagId");
            if (tag.length() == 0) {
                return fail("tagId empty");
            }
            s.tagViews.merge(tag, 1, Integer::sum);
            return ok(String.valueOf(s.tagViews.get(tag)));
        }
    }

    static Reply bookView(Req r) {
        Store s = store();
        synchronized (s) {
            Store.BookRec b = s.books.get(r.param("bookId"));
            if (b == null) {
                return fail("书籍不存在");
            }
            b.views++;
            return ok(String.valueOf(b.views));
        }
    }

    /** A small generated picture for any seeded image path (colour from the path). */
    static Reply image(Req r) throws Exception {
        int h = r.path.hashCode();
        BufferedImage img = new BufferedImage(72, 96, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(80 + (h & 0x7f), 80 + ((h >> 8) & 0x7f), 80 + ((h >> 16) & 0x7f)));
        g.fillRect(0, 0, 72, 96);
        g.dispose();
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        ImageIO.write(img, r.path.endsWith(".png") ? "png" : "jpg", bos);
        return Reply.bytes(bos.toByteArray(), r.path.endsWith(".png") ? "image/png" : "image/jpeg");
    }

    /**
     * A font file of the font list: a TrueType font this machine has (the first under
     * /usr/share/fonts), else the one Robolectric carries on the class path; none is kept here.
     */
    static Reply fontFile(Req r) throws Exception {
        Path dir = Paths.get("/usr/share/fonts");
        if (Files.isDirectory(dir)) {
            try (Stream<Path> files = Files.walk(dir)) {
                Optional<Path> ttf = files.filter(p -> p.toString().endsWith(".ttf")).sorted().findFirst();
                if (ttf.isPresent()) {
                    return Reply.bytes(Files.readAllBytes(ttf.get()), "font/ttf");
                }
            }
        }
        try (InputStream in = ConfigRoutes.class.getResourceAsStream("/fonts/NotoSerif-Regular.ttf")) {
            return in == null ? Reply.status(404, "no font") : Reply.bytes(in.readAllBytes(), "font/ttf");
        }
    }

    /** /Upload/Icon?id=... or the stored icon path. */
    static Reply icon(Req r) {
        Store s = store();
        synchronized (s) {
            byte[] b = s.icons.get(r.param("id"));
            return b == null ? Reply.status(404, "no icon") : Reply.bytes(b, "image/jpeg");
        }
    }

    /** Share text of a book: title, author and introduction. */
    static Reply bookShareText(Req r) {
        synchronized (store()) {
            Store.BookRec b = store().books.get(r.param("bookid"));
            if (b == null) {
                return Reply.status(404, "no such book");
            }
            return Reply.text("《" + b.title + "》 " + b.author + "\n" + b.intro);
        }
    }

    /** The server's web pages: a small HTML page naming what was asked for. */
    static Reply page(Req r) {
        Store s = store();
        String title;
        synchronized (s) {
            if (r.path.startsWith("/book/")) {
                Store.BookRec b = s.books.get(r.path.substring(6));
                title = b == null ? "书籍" : "《" + b.title + "》";
            } else if (r.path.contains("vipDetail")) {
                title = "VIP特权";
            } else if (r.path.contains("weekendPrize")) {
                title = "周末抽奖";
            } else if (r.path.contains("invite")) {
                Store.Account a = s.account(r.param("userId"));
                title = (a == null ? "" : a.nickName + "的") + "邀请";
            } else {
                title = r.path.substring(r.path.lastIndexOf('/') + 1);
            }
        }
        Reply rep = Reply.text("<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>"
                + title + "</h1></body></html>");
        rep.contentType = "text/html; charset=utf-8";
        return rep;
    }
}
