/*
 * Online book calls against the server, built on BaseApi's URL helpers and HTTP methods. Each call
 * starts from a fresh createBaseParams map, adds its own fields and sends them under /Api/Book/ or
 * /Api/User/. Replies are read as a Result JSON by parse, which throws ServerException on an empty
 * or unparsable body, and check throws when the status is not "1". Errors are labelled with the
 * last URL segment, e.g. "BuyChapter".
 */
package api;

import com.core.sdk.utils.GsonUtil;
import com.core.sdk.utils.StringUtil;
import com.google.gson.reflect.TypeToken;
import com.pelverix.exception.ServerException;
import com.pelverix.model.OnLineBuyResult;
import com.pelverix.model.OnLineChapterContent;
import com.pelverix.model.ReadTimeItem;
import com.pelverix.model.Result;
import com.pelverix.model.User;
import com.pelverix.util.UserManager;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Online book service: chapter purchase, chapter ids, cached book lists and read-time upload.
 * Every call goes to the configured server (see BaseApi), under /Api/Book/ and /Api/User/.
 */
public class BookCacheService extends BaseApi {

    public BookCacheService() {
    }

    /** Buys (or fetches, when free) one chapter and returns its content. */
    public OnLineChapterContent buyChapter(String bookId, String accountName, String chapterId,
                                           String token) throws Exception {
        // createBaseParams returns a new map, so the puts below never reach another call's
        // parameters.
        Map<String, String> p = createBaseParams();
        p.put("bookId", bookId);
        p.put("account", accountName);
        p.put("chapterId", chapterId);
        // A null token is sent as an empty string rather than dropped from the form.
        p.put("token", token == null ? "" : token);
        // post labels errors "BuyChapter"; a success returns the Result's payload, otherwise
        // ServerException is thrown.
        Result<OnLineChapterContent> r = post(buildApiUrl("/Book/BuyChapter"), p,
                new TypeToken<Result<OnLineChapterContent>>() {}.getType());
        return r.getReturnJSON();
    }

    /** Buys several chapters (or the whole book) with the account's gold and coupons. */
    public OnLineBuyResult buyChapters(String bookId, String accountName, List<String> chapterIds,
                                       String token, boolean buyVip, boolean whole) throws Exception {
        Map<String, String> p = createBaseParams();
        p.put("bookId", bookId);
        p.put("account", accountName);
        // Ids go as one comma list, e.g. ["12","15"] becomes "12,15"; a null list sends "".
        p.put("chapterIds", chapterIds == null ? "" : join(chapterIds));
        p.put("token", token == null ? "" : token);
        // Booleans go as the text "true" or "false".
        p.put("isVip", String.valueOf(buyVip));
        p.put("isWhole", String.valueOf(whole));
        Result<OnLineBuyResult> r = post(buildApiUrl("/Book/BuyChapters"), p,
                new TypeToken<Result<OnLineBuyResult>>() {}.getType());
        return r.getReturnJSON();
    }

    /** Ids of the book's chapters from index start on, in reading order. */
    public List<String> fetchChapterIds(String bookId, String accountName, int start) throws Exception {
        Map<String, String> p = createBaseParams();
        p.put("bookId", bookId);
        p.put("account", accountName);
        p.put("start", String.valueOf(start));
        String url = buildApiUrl("/Book/ChapterIds");
        String name = getMethodName(url);
        // Unlike post, a failed GET here is not wrapped in ServerException; the transport
        // exception propagates as it is.
        String resp = doGet(url, p, String.class);
        Result<List<String>> r = parse(name, resp, new TypeToken<Result<List<String>>>() {}.getType());
        check(name, r);
        return r.getReturnJSON();
    }

    /**
     * The raw reply for a book list: a Result&lt;List&lt;Book&gt;&gt; JSON, or "0"/"1" when the
     * list at version is still current.
     */
    public String loadBookListJson(String listKey, String version) throws Exception {
        Map<String, String> p = createBaseParams();
        p.put("listKey", listKey);
        // A null version is sent as "0".
        p.put("version", version == null ? "0" : version);
        // The reply is not parsed or checked, so the caller must tell the list JSON from the plain
        // "0"/"1" replies.
        return doGet(buildApiUrl("/Book/BookList"), p, String.class);
    }

    /** Uploads a batch of read-time items under uuid; true when the server took it. */
    public boolean uploadReadLog(String uuid, List<ReadTimeItem> items) throws Exception {
        Map<String, String> p = createBaseParams();
        User user = UserManager.getUser();
        // With no user or no user id, an empty userId is sent.
        p.put("userId", user != null && user.getUserID() != null ? user.getUserID() : "");
        p.put("uuid", uuid);
        // All items go as one JSON array string in the form field jsonData.
        p.put("jsonData", GsonUtil.getGson().toJson(items));
        String url = buildApiUrl("/User/UploadReadLog");
        String resp = doPost(url, p, String.class);
        // parse still throws on an empty or unparsable body, but check is not called: a status
        // other than "1" yields false instead of an exception.
        Result<Object> r = parse(getMethodName(url), resp, new TypeToken<Result<Object>>() {}.getType());
        return "1".equals(StringUtil.replaceTrim_R_N(r.getStatus()));
    }

    /**
     * Shared path of the POST calls: transport errors become ServerException under the method
     * name, then the body is parsed and its status checked, so a returned Result always has status
     * "1".
     */
    private <T> Result<T> post(String url, Map<String, String> p, Type type) throws Exception {
        String name = getMethodName(url);
        String resp;
        try {
            resp = doPost(url, p, String.class);
        } catch (Exception e) {
            throw new ServerException(name, e);
        }
        Result<T> r = parse(name, resp, type);
        check(name, r);
        return r;
    }

    private <T> Result<T> parse(String name, String resp, Type type) throws Exception {
        if (StringUtil.isEmpty(resp)) {
            throw new ServerException(name, "respStr is empty");
        }
        Result<T> r = null;
        try {
            // A Gson failure is swallowed here; r stays null and the check below reports it as a
            // convert error.
            r = GsonUtil.getGson().fromJson(resp, type);
        } catch (Exception e) {
        }
        if (r == null) {
            throw new ServerException(name, "data convert exception");
        }
        return r;
    }

    private static void check(String name, Result<?> r) throws Exception {
        // Only "1" after StringUtil.replaceTrim_R_N counts as success; any other status throws
        // with the server's message.
        if (!"1".equals(StringUtil.replaceTrim_R_N(r.getStatus()))) {
            throw new ServerException(name, r.getMessage());
        }
    }

    /**
     * Joins with commas and no spaces; an empty list gives "".
     */
    private static String join(List<String> ids) {
        StringBuilder sb = new StringBuilder();
        for (String id : ids) {
            if (sb.length() > 0) {
                sb.append(',');
            }
            sb.append(id);
        }
        return sb.toString();
    }
}
