/*
 * Wraps the book community server's comment, forum post, praise and category endpoints as methods
 * that send query or form parameters and return parsed model objects. Two request styles sit side
 * by side. The older methods build a URL from baseUrl, fetch the raw body as a String through
 * doGetWithParams or doPost, and decode a Gson Result envelope. The newer methods take a
 * RequestParam from RequestParamManager and let the inherited request method return a typed
 * ResponseModel. Both styles signal failure by throwing and use the last URL segment as a short
 * API name in messages. This class adds only two reusable type descriptors as state.
 */
package api;

import com.core.sdk.utils.GsonUtil;
import com.core.sdk.utils.StringUtil;
import com.google.gson.reflect.TypeToken;
import com.pelverix.enums.OrderType;
import com.pelverix.exception.ServerException;
import com.pelverix.model.BigCategory;
import com.pelverix.model.BookClub;
import com.pelverix.model.BookComment;
import com.pelverix.model.BookCommentNew;
import com.pelverix.model.BookPost;
import com.pelverix.model.BookPostReply;
import com.pelverix.model.BookUserReply;
import com.pelverix.model.CategoryResult;
import com.pelverix.model.CommentReplyNew;
import com.pelverix.model.Praise;
import com.pelverix.model.RequestParam;
import com.pelverix.model.RequestParamManager;
import com.pelverix.model.ResponseModel;
import com.pelverix.model.Result;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * doGetWithParams, doPost, newParams, request, getApiName and getServerUrl are called unqualified
 * and are not declared here, so they come from BaseApi or its ancestors.
 */
public class BookCommunityApi extends BaseApi {

    /**
     * Computed once when the class is initialised, so the older-style methods keep the server URL
     * read at that moment. Each endpoint path such as "Comment/TotalCount" is appended directly
     * after the trailing "/Api/".
     */
    private final static String baseUrl=getServerUrl()+"/Api/";

    /**
     * An anonymous TypeToken subclass keeps the generic arguments that erasure would drop, so Gson
     * builds BookClub elements rather than generic maps. getCommentCountList reuses this one on
     * every call.
     */
    private final Type bookClubListType=new TypeToken<Result<List<BookClub>>>(){}.getType();
    /**
     * Shared by getCommentList, getGoodCommentList and getUserComments, which all decode the same
     * list-of-BookComment envelope.
     */
    private final Type commentListType=new TypeToken<Result<List<BookComment>>>(){}.getType();

    /**
     * 获取书评总数
     */
    public HashMap<String,Integer> getCommentTotalCount()throws Exception{
        String url= baseUrl+"Comment/TotalCount";
          // Takes the text after the last slash, so ".../Api/Comment/TotalCount" yields
          // "TotalCount". The name only labels ServerException messages and plays no part in the
          // request.
          String apiName=url.substring(url.lastIndexOf("/")+1);
        String respStr=null;
        try{
            // No parameters are sent. The body is requested as a raw String so it can be checked
            // for emptiness before Gson parses it.
            respStr=doGetWithParams(url,null,String.class);
        }catch (Exception e){
            // Transport failures are wrapped with the API name, so callers can tell which endpoint
            // failed while the original cause is kept.
            throw new ServerException(apiName,e);
        }
        // An empty body gets its own message, separate from the conversion error raised further
        // down.
        if(StringUtil.isEmpty(respStr)){
            throw new ServerException(apiName,"respStr is empty");
        }
        // Built on each call rather than kept as a field, since only this method decodes a map of
        // counts.
        Type type=new TypeToken<Result<HashMap<String,Integer>>>(){}.getType();
        Result result=null;

        try{
            // Any parse exception is swallowed and leaves result null. Malformed JSON and JSON
            // that parses to null therefore both end in the same "data convert exception" below.
            result=GsonUtil.getGson().fromJson(respStr,type);
        }catch (Exception e){

        }
        if(result==null){
            throw new ServerException(apiName,"data convert exception");
        }
        // Result is used raw, so the payload needs an unchecked cast; its runtime shape comes from
        // the TypeToken above. The envelope's status field is not consulted on this read path.
        return (HashMap<String,Integer>) result.getReturnJSON();
    }


    /**
     * 以用户ID和書IDs 查询书籍评论数
     */
    public List<BookClub> getCommentCountList(String userid,String bookids)throws Exception{
        // Query keys here are lowerCamel (userId, bookIds), unlike the capitalised form keys used
        // by the write methods. bookids travels as one string and is not split on this side.
        HashMap<String,String> params=new HashMap<>();
        params.put("userId",userid);
        params.put("bookIds",bookids);
        String url= baseUrl+"Comment/CommentCountList";
        String apiName=url.substring(url.lastIndexOf("/")+1);
        String respStr=null;
        try{
            respStr=doGetWithParams(url,params,String.class);
        }catch (Exception e){
            throw new ServerException(apiName,e);
        }
        if(StringUtil.isEmpty(respStr)){
            throw new ServerException(apiName,"respStr is empty");
        }
        Result result=null;
        try{
            // Decodes with the shared bookClubListType field, so no TypeToken is created per call.
            result=GsonUtil.getGson().fromJson(respStr,bookClubListType);
        }catch (Exception e){

        }
        if(result==null){
            throw new ServerException(apiName,"data convert exception");
        }
        return (List<BookClub>) result.getReturnJSON();
    }

    /**
     * 获取评论列表 按bookid
     */
    public List<BookComment> getCommentList(String bookid,int order,int page)throws Exception{
        HashMap<String,String> params=new HashMap<>();
        params.put("bookId",bookid);
        params.put("order",String.valueOf(order));
        params.put("page",String.valueOf(page));
        // Page size is fixed at ten. order and page are sent as decimal strings, so order 2 and
        // page 3 become "2" and "3".
        params.put("pageSize","10");
        String url= baseUrl+"Comment/CommentList";
        String apiName=url.substring(url.lastIndexOf("/")+1);
        String respStr=null;
        try{
            respStr=doGetWithParams(url,params,String.class);
        }catch (Exception e){
            throw new ServerException(apiName,e);
        }
        if(StringUtil.isEmpty(respStr)){
            throw new ServerException(apiName,"respStr is empty");
        }
        Result result=null;
        try{
            // Same swallow-then-null-check pattern as the other older-style reads, so any decode
            // failure surfaces as one ServerException.
            result=GsonUtil.getGson().fromJson(respStr,commentListType);
        }catch (Exception e){

        }
        if(result==null){
            throw new ServerException(apiName,"data convert exception");
        }
        return (List<BookComment>) result.getReturnJSON();
    }


    /**
     * 添加帖子
     */
    public boolean addPost(String userId,String intro)throws Exception{
        // Write methods start from the inherited newParams() map rather than an empty HashMap, and
        // send it as a POST body through doPost.
        Map<String,String>params=newParams();
        params.put("UserId",userId);
        params.put("Intro",intro);
        String url= baseUrl+"Forum/AddPost";
        String apiName=url.substring(url.lastIndexOf("/")+1);
        String respStr=null;
        try{
            respStr=doPost(url,params,String.class);
        }catch (Exception e){
            throw new ServerException(apiName,e);
        }
        if(StringUtil.isEmpty(respStr)){
            throw new ServerException(apiName,"respStr is empty");
        }
        Result result=null;
        // Writes need only the envelope's status and message, so the payload is typed as a plain
        // String.
        Type type=new TypeToken<Result<String>>(){}.getType();
        try{
            result=GsonUtil.getGson().fromJson(respStr,type);
        }catch (Exception e){

        }
        if(result==null){
            throw new ServerException(apiName,"data convert exception");
        }
        // Success requires the cleaned status to equal "1" exactly. Because the literal is the
        // receiver of equals, a null cleaned value counts as failure instead of throwing
        // NullPointerException. Any other value throws with the server's message.
        if(!"1".equals(StringUtil.replaceTrim_R_N(result.getStatus()))){
            throw new ServerException(apiName,result.getMessage());
        }
        // Every failure path above throws, so this method either returns true or raises an
        // exception and never returns false.
        return true;
    }

    /**
     * 回复帖子
     */
    public boolean replyPost(String userid,String postid,String replyid,String intro)throws Exception{
        Map<String,String>params=newParams();
        params.put("UserId",userid);
        params.put("PostId",postid);
        // ReplyId is added only when non-empty. A null or empty replyid leaves the key out of the
        // form entirely rather than sending it blank.
        if(StringUtil.isNotEmpty(replyid)){
            params.put("ReplyId",replyid);
        }
        params.put("Intro",intro);
        String url= baseUrl+"Forum/ReplyPost";
        String apiName=url.substring(url.lastIndexOf("/")+1);
        String respStr=null;
        try{
            respStr=doPost(url,params,String.class);
        }catch (Exception e){
            throw new ServerException(apiName,e);
        }
        if(StringUtil.isEmpty(respStr)){
            throw new ServerException(apiName,"respStr is empty");
        }
        Result result=null;
        Type type=new TypeToken<Result<String>>(){}.getType();
        try{
            result=GsonUtil.getGson().fromJson(respStr,type);
        }catch (Exception e){

        }
        if(result==null){
            throw new ServerException(apiName,"data convert exception");
        }
        if(!"1".equals(StringUtil.replaceTrim_R_N(result.getStatus()))){
            throw new ServerException(apiName,result.getMessage());
        }
        return true;
    }

    /**
     * 赞贴子
     */
    public boolean praisePost(String userid,String postid)throws Exception{
        // Same POST-and-status-check flow as addPost; only the endpoint and the UserId/PostId pair
        // differ.
        Map<String,String>params=newParams();
        params.put("UserId",userid);
        params.put("PostId",postid);
        String url= baseUrl+"Forum/PraisePost";
        String apiName=url.substring(url.lastIndexOf("/")+1);
        String respStr=null;
        try{
            respStr=doPost(url,params,String.class);
        }catch (Exception e){
            throw new ServerException(apiName,e);
        }
        if(StringUtil.isEmpty(respStr)){
            throw new ServerException(apiName,"respStr is empty");
        }
        Result result=null;
        Type type=new TypeToken<Result<String>>(){}.getType();
        try{
            result=GsonUtil.getGson().fromJson(respStr,type);
        }catch (Exception e){

        }
        if(result==null){
            throw new ServerException(apiName,"data convert exception");
        }
        if(!"1".equals(StringUtil.replaceTrim_R_N(result.getStatus()))){
            throw new ServerException(apiName,result.getMessage());
        }
        return true;
    }

    /**
     * 赞评论
     */
    public boolean praiseComment(String userid,String commentid)throws Exception{
        Map<String,String>params=newParams();
        params.put("UserId",userid);
        params.put("CommentId",commentid);
        // Posted under the Comment controller rather than Forum, though the flow and the status
        // rule match praisePost.
        String url= baseUrl+"Comment/PraiseComment";
        String apiName=url.substring(url.lastIndexOf("/")+1);
        String respStr=null;
        try{
            respStr=doPost(url,params,String.class);
        }catch (Exception e){
            throw new ServerException(apiName,e);
        }
        if(StringUtil.isEmpty(respStr)){
            throw new ServerException(apiName,"respStr is empty");
        }
        Result result=null;
        Type type=new TypeToken<Result<String>>(){}.getType();
        try{
            result=GsonUtil.getGson().fromJson(respStr,type);
        }catch (Exception e){

        }
        if(result==null){
            throw new ServerException(apiName,"data convert exception");
        }
        if(!"1".equals(StringUtil.replaceTrim_R_N(result.getStatus()))){
            throw new ServerException(apiName,result.getMessage());
        }
        return true;
    }

    /**
     * 回复评论
     */
    public boolean replyComment(String userid,String commentid,String replyid,String intro)throws Exception{
        Map<String,String>params=newParams();
        params.put("UserId",userid);
        params.put("CommentId",commentid);
        // As in replyPost, ReplyId goes into the form only when non-empty, so the key is absent
        // for a null or empty replyid.
        if(StringUtil.isNotEmpty(replyid)){
            params.put("ReplyId",replyid);
        }
        params.put("Intro",intro);
        String url= baseUrl+"Comment/ReplyComment";
        String apiName=url.substring(url.lastIndexOf("/")+1);
        String respStr=null;
        try{
            respStr=doPost(url,params,String.class);
        }catch (Exception e){
            throw new ServerException(apiName,e);
        }
        if(StringUtil.isEmpty(respStr)){
            throw new ServerException(apiName,"respStr is empty");
        }
        Result result=null;
        Type type=new TypeToken<Result<String>>(){}.getType();
        try{
            result=GsonUtil.getGson().fromJson(respStr,type);
        }catch (Exception e){

        }
        if(result==null){
            throw new ServerException(apiName,"data convert exception");
        }
        if(!"1".equals(StringUtil.replaceTrim_R_N(result.getStatus()))){
            throw new ServerException(apiName,result.getMessage());
        }
        return true;
    }

    /**
     * 添加评论
     */
    public boolean addComment(String userId,String bookId,String intro,int point)throws Exception{
        Map<String,String>params=newParams();
        params.put("UserId",userId);
        params.put("BookId",bookId);
        params.put("Intro",intro);
        // The score is sent as text, so point 4 becomes "4". No range check is made on this side,
        // and negative or large values pass through unchanged.
        params.put("Point",String.valueOf(point));
        String url= baseUrl+"Comment/AddComment";
        String apiName=url.substring(url.lastIndexOf("/")+1);
        String respStr=null;
        try{
            respStr=doPost(url,params,String.class);
        }catch (Exception e){
            throw new ServerException(apiName,e);
        }
        if(StringUtil.isEmpty(respStr)){
            throw new ServerException(apiName,"respStr is empty");
        }
        Result result=null;
        Type type=new TypeToken<Result<String>>(){}.getType();
        try{
            result=GsonUtil.getGson().fromJson(respStr,type);
        }catch (Exception e){

        }
        if(result==null){
            throw new ServerException(apiName,"data convert exception");
        }
        if(!"1".equals(StringUtil.replaceTrim_R_N(result.getStatus()))){
            throw new ServerException(apiName,result.getMessage());
        }
        return true;
    }

    /**
     * 获取好评书评
     */
    public List<BookComment> getGoodCommentList(int page)throws Exception{
        // Only paging is sent, with the same fixed page size of ten as the other older list calls.
        HashMap<String,String> params=new HashMap<>();
        params.put("page",String.valueOf(page));
        params.put("pageSize","10");
        String url= baseUrl+"Comment/GoodCommentList";
        String apiName=url.substring(url.lastIndexOf("/")+1);
        String respStr=null;
        try{
            respStr=doGetWithParams(url,params,String.class);
        }catch (Exception e){
            throw new ServerException(apiName,e);
        }
        if(StringUtil.isEmpty(respStr)){
            throw new ServerException(apiName,"respStr is empty");
        }
        Result result=null;
        try{
            result=GsonUtil.getGson().fromJson(respStr,commentListType);
        }catch (Exception e){

        }
        if(result==null){
            throw new ServerException(apiName,"data convert exception");
        }
        return (List<BookComment>) result.getReturnJSON();
    }

    /**
     * 获取個人評論
     */
    public List<BookComment> getUserComments(String userId, int page,boolean isReplyList)throws Exception{
        HashMap<String,String> params=new HashMap<>();
        params.put("userId",userId);
        params.put("page",String.valueOf(page));
        params.put("pageSize","10");

        String url;
        // The flag picks only the endpoint. Both endpoints receive the same userId, page and
        // pageSize, and both decode into the same BookComment list type.
        if(isReplyList){
            url= baseUrl+"Comment/FindReplyComment";
        }else{
            url= baseUrl+"Comment/FindCommentByUserId";
        }
        String apiName=url.substring(url.lastIndexOf("/")+1);
        String respStr=null;
        try{
            respStr=doGetWithParams(url,params,String.class);
        }catch (Exception e){
            throw new ServerException(apiName,e);
        }
        if(StringUtil.isEmpty(respStr)){
            throw new ServerException(apiName,"respStr is empty");
        }
        Result result=null;
        try{
            result=GsonUtil.getGson().fromJson(respStr,commentListType);
        }catch (Exception e){

        }
        if(result==null){
            throw new ServerException(apiName,"data convert exception");
        }
        return (List<BookComment>) result.getReturnJSON();
    }

    /**
     * 贴子点赞列表
     */
    public List<Praise> getPostPraises(String postid)throws Exception{
        HashMap<String,String> params=new HashMap<>();
        params.put("postId",postid);
        // Page is pinned to "1" and no page size is sent, so callers get only the first page the
        // server returns, whatever its size.
        params.put("page","1");
        String url= baseUrl+"Forum/FindPostPraises";
        String apiName=url.substring(url.lastIndexOf("/")+1);
        String respStr=null;
        try{
            respStr=doGetWithParams(url,params,String.class);
        }catch (Exception e){
            throw new ServerException(apiName,e);
        }
        if(StringUtil.isEmpty(respStr)){
            throw new ServerException(apiName,"respStr is empty");
        }
        Result result=null;
        try{
            result=GsonUtil.getGson().fromJson(respStr,new TypeToken<Result<List<Praise>>>(){}.getType());
        }catch (Exception e){

        }
        if(result==null){
            throw new ServerException(apiName,"data convert exception");
        }
        return (List<Praise>) result.getReturnJSON();
    }

    /**
     * 获取評論贊的列表
     */
    public List<Praise> getCommentPraises(String commentid)throws Exception{
        HashMap<String,String> params=new HashMap<>();
        params.put("commentId",commentid);
        // Same fixed first-page request as getPostPraises, keyed by commentId instead of postId.
        params.put("page","1");
        String url= baseUrl+"Comment/FindCommentPraises";
        String apiName=url.substring(url.lastIndexOf("/")+1);
        String respStr=null;
        try{
            respStr=doGetWithParams(url,params,String.class);
        }catch (Exception e){
            throw new ServerException(apiName,e);
        }
        if(StringUtil.isEmpty(respStr)){
            throw new ServerException(apiName,"respStr is empty");
        }
        Result result=null;
        try{
            result=GsonUtil.getGson().fromJson(respStr,new TypeToken<Result<List<Praise>>>(){}.getType());
        }catch (Exception e){

        }
        if(result==null){
            throw new ServerException(apiName,"data convert exception");
        }
        return (List<Praise>) result.getReturnJSON();
    }

    /**
     * 獲取社區首頁列表
     * @param orderType 排序
     * @param pageIndex 页索引
     */
    public BookPost getBookPosts(OrderType orderType, int pageIndex)throws Exception{
        // Parameters go into an Object-valued map, so numbers are handed to request as integers
        // and their conversion is left to it. The page size of 40 is four times that of the older
        // list calls.
        HashMap<String,Object> params=new HashMap<>();
        // orderType must not be null, because getValue() is called on it directly.
        params.put("OrderType",orderType.getValue());
        params.put("PageIndex",pageIndex);
        params.put("PageSize",40);
        // The endpoint URL and request settings come from RequestParamManager, not from baseUrl.
        RequestParam requestParam=RequestParamManager.GET_BOOK_POST();
        String methodPath=requestParam.getUrl();
        Type dataType=new TypeToken<ResponseModel<BookPost>>(){}.getType();
        // Same last-segment rule as the older methods, applied to the RequestParam's URL.
        String apiName=methodPath.substring(methodPath.lastIndexOf("/")+1);
        ResponseModel<BookPost> result=null;
        try{
            result=request(requestParam,params,dataType);
        }catch (Exception e){
            // Rethrown unchanged, so callers see request's own exception and not a
            // ServerException.
            throw e;
        }
        if(result==null){
            // No separator is inserted, so the message reads "<name>result is null".
            throw new Exception(apiName+"result is null");
        }
        // Only 200 counts as success. The message is just the number, so a status of 500 produces
        // "500".
        if(result.getStatus()!=200){
            throw new Exception(""+result.getStatus());
        }
        BookPost bookPost=result.getData();
        // A 200 response without data is still treated as failure, so this method never returns
        // null.
        if(bookPost==null){
            throw new Exception(apiName+"data is null");
        }
        return bookPost;
    }

    /**
     * 獲取書評帖子回复列表
     */
    public BookPostReply getPostReplies(String postId, int pageIndex)throws Exception{
        // Same flow as getBookPosts, keyed by PostId with no ordering parameter.
        HashMap<String,Object> params=new HashMap<>();
        params.put("PostId",postId);
        params.put("PageIndex",pageIndex);
        params.put("PageSize",40);
        RequestParam requestParam=RequestParamManager.GET_POST_REPLY();
        String methodPath=requestParam.getUrl();
        Type dataType=new TypeToken<ResponseModel<BookPostReply>>(){}.getType();
        String apiName=methodPath.substring(methodPath.lastIndexOf("/")+1);
        ResponseModel<BookPostReply> result=null;
        try{
            result=request(requestParam,params,dataType);
        }catch (Exception e){
            throw e;
        }
        if(result==null){
            throw new Exception(apiName+"result is null");
        }
        if(result.getStatus()!=200){
            throw new Exception(""+result.getStatus());
        }
        BookPostReply bookPostReply=result.getData();
        if(bookPostReply==null){
            throw new Exception(apiName+"data is null");
        }
        return bookPostReply;
    }

    /**
     * 获取好评书評
     */
    public BookCommentNew getGoodComments(int pageIndex)throws Exception{
        HashMap<String,Object> params=new HashMap<>();
        params.put("PageIndex",pageIndex);
        params.put("PageSize",40);
        // Same request-and-check sequence as getBookPosts, with only paging sent.
        RequestParam requestParam=RequestParamManager.GET_GOOD_COMMENT_LIST();
        String methodPath=requestParam.getUrl();
        Type dataType=new TypeToken<ResponseModel<BookCommentNew>>(){}.getType();
        String apiName=methodPath.substring(methodPath.lastIndexOf("/")+1);
        ResponseModel<BookCommentNew> result=null;
        try{
            result=request(requestParam,params,dataType);
        }catch (Exception e){
            throw e;
        }
        if(result==null){
            throw new Exception(apiName+"result is null");
        }
        if(result.getStatus()!=200){
            throw new Exception(""+result.getStatus());
        }
        BookCommentNew bookPostReply=result.getData();
        if(bookPostReply==null){
            throw new Exception(apiName+"data is null");
        }
        return bookPostReply;
    }

    /**
     * 获取书評列表
     */
    public BookCommentNew getBookComments(String bookId,OrderType orderType,int pageIndex)throws Exception{
        HashMap<String,Object> params=new HashMap<>();
        params.put("BookId",bookId);
        // The ordering key here is Order, while getBookPosts sends OrderType; both take the value
        // from orderType.getValue().
        params.put("Order",orderType.getValue());
        params.put("PageIndex",pageIndex);
        params.put("PageSize",40);
        RequestParam requestParam=RequestParamManager.GET_BOOK_COMMENT_LIST();
        String methodPath=requestParam.getUrl();
        Type dataType=new TypeToken<ResponseModel<BookCommentNew>>(){}.getType();
        String apiName=methodPath.substring(methodPath.lastIndexOf("/")+1);
        ResponseModel<BookCommentNew> result=null;
        try{
            result=request(requestParam,params,dataType);
        }catch (Exception e){
            throw e;
        }
        if(result==null){
            throw new Exception(apiName+"result is null");
        }
        if(result.getStatus()!=200){
            throw new Exception(""+result.getStatus());
        }
        BookCommentNew bookPost=result.getData();
        if(bookPost==null){
            throw new Exception(apiName+"data is null");
        }
        return bookPost;
    }

    /**
     * 获取評論回复列表
     */
    public CommentReplyNew getCommentReplies(String commentId,int pageIndex)throws Exception{
        HashMap<String,Object> params=new HashMap<>();
        params.put("CommentId",commentId);
        params.put("PageIndex",pageIndex);
        params.put("PageSize",40);
        // Same flow as getPostReplies, keyed by CommentId.
        RequestParam requestParam=RequestParamManager.GET_BOOK_COMMENT_REPLY_LIST();
        String methodPath=requestParam.getUrl();
        Type dataType=new TypeToken<ResponseModel<CommentReplyNew>>(){}.getType();
        String apiName=methodPath.substring(methodPath.lastIndexOf("/")+1);
        ResponseModel<CommentReplyNew> result=null;
        try{
            result=request(requestParam,params,dataType);
        }catch (Exception e){
            throw e;
        }
        if(result==null){
            throw new Exception(apiName+"result is null");
        }
        if(result.getStatus()!=200){
            throw new Exception(""+result.getStatus());
        }
        CommentReplyNew commentReplyNew=result.getData();
        if(commentReplyNew==null){
            throw new Exception(apiName+"data is null");
        }
        return commentReplyNew;
    }

    /**
     * 获取書評分類列表
     */
    public List<BigCategory> getCategories()throws Exception{
        RequestParam requestParam=RequestParamManager.GET_CATEGORYS();
        String methodPath=requestParam.getUrl();
        Type dataType=new TypeToken<ResponseModel<CategoryResult>>(){}.getType();
        String apiName=methodPath.substring(methodPath.lastIndexOf("/")+1);
        ResponseModel<CategoryResult> result=null;
        try{
            // No parameters are needed here, so null is passed straight to request.
            result=request(requestParam,null,dataType);
        }catch (Exception e){
            throw e;
        }
        if(result==null){
            throw new Exception(apiName+"result is null");
        }
        if(result.getStatus()!=200){
            throw new Exception(""+result.getStatus());
        }
        CategoryResult data=result.getData();
        if(data==null){
            throw new Exception(apiName+"data is null");
        }
        // The CategoryResult wrapper is unwrapped and only its list is returned. That list itself
        // is not null-checked.
        return data.getResults();
    }

    /**
     * 获取我的评论的列表
     */
    public BookCommentNew getMyIssuedComments(int pageIndex)throws Exception{
        HashMap<String,Object> params=new HashMap<>();
        params.put("PageIndex",pageIndex);
        params.put("PageSize",40);
        RequestParam requestParam=RequestParamManager.GET_MY_ISSUE_BOOK_COMMENT();
        String methodPath=requestParam.getUrl();
        Type dataType=new TypeToken<ResponseModel<BookCommentNew>>(){}.getType();
        // The name comes from the inherited getApiName helper instead of the inline substring used
        // by the other methods.
        String apiName=getApiName(methodPath);
        ResponseModel<BookCommentNew> result=null;
        try{
            result=request(requestParam,params,dataType);
        }catch (Exception e){
            throw e;
        }
        if(result==null){
            throw new Exception(apiName+"result is null");
        }
        if(result.getStatus()!=200){
            throw new Exception(""+result.getStatus());
        }
        BookCommentNew data=result.getData();
        if(data==null){
            throw new Exception(apiName+"data is null");
        }
        return data;
    }

    /**
     * 获取我回复的评论的列表
     */
    public BookCommentNew getMyReplyComments(int pageIndex)throws Exception{
        HashMap<String,Object> params=new HashMap<>();
        params.put("PageIndex",pageIndex);
        params.put("PageSize",40);
        RequestParam requestParam=RequestParamManager.GET_MY_REPLY_BOOK_COMMENT();
        String methodPath=requestParam.getUrl();
        // The response is decoded as BookUserReply even though the method returns BookCommentNew,
        // and it is adapted below.
        Type dataType=new TypeToken<ResponseModel<BookUserReply>>(){}.getType();
        String apiName=getApiName(methodPath);
        ResponseModel<BookUserReply> result=null;
        try{
            result=request(requestParam,params,dataType);
        }catch (Exception e){
            throw e;
        }
        if(result==null){
            throw new Exception(apiName+"result is null");
        }
        if(result.getStatus()!=200){
            throw new Exception(""+result.getStatus());
        }
        BookUserReply data=result.getData();
        if(data==null){
            throw new Exception(apiName+"data is null");
        }
        // Copies the end flag and the replies into a fresh BookCommentNew, so callers handle
        // issued and replied comments through one type. No other fields are set.
        BookCommentNew bcn=new BookCommentNew();
        bcn.setEnd(data.isEnd());
        bcn.setComments(data.getReplies());
        return bcn;
    }
}
