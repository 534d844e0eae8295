/*
 * Builds request descriptions for named server calls: each public static method passes a fixed
 * call name to one of two private helpers, and the helper chooses the concrete RequestParam type.
 * The helpers create a new object on every call, so no instance is shared and parameters set on
 * one request never reach another. The class holds no state of its own.
 */
package com.pelverix.model;

/**
 * The RequestParam calls, one factory method each. The names are paths under the
 * RequestParamImpl prefix: "/c/main/" calls (ImplC) are public reads, "/u/main/" calls (ImplU)
 * act for the signed-in user (IrcUserId header). BaseApi puts every such URL behind the
 * configured server.
 */
public class RequestParamManager {

    /**
     * Wraps the name in a RequestParamImplC; the string is passed as is, with no check for null or
     * blank.
     */
    private static RequestParam publicCall(String name) {
        return new RequestParamImplC(name);
    }

    /**
     * Same shape as publicCall, but the object it builds is a RequestParamImplU.
     */
    private static RequestParam userCall(String name) {
        return new RequestParamImplU(name);
    }

    public static RequestParam GET_DIALOG_ACTIVITY() { return publicCall("GetDialogActivity"); }

    /**
     * Uses the same call name as GET_MESSAGE_LIST_U; the two differ only in which helper builds
     * them, so choosing between them comes down to the helper type alone.
     */
    public static RequestParam GET_MESSAGE_LIST_C() { return publicCall("GetMessageList"); }

    public static RequestParam GET_MESSAGE_LIST_U() { return userCall("GetMessageList"); }

    public static RequestParam GET_OPEN_SCREEN_INFO() { return publicCall("GetOpenScreenInfo"); }

    public static RequestParam GET_FONT_LIST() { return publicCall("GetFontList"); }

    public static RequestParam GET_APP_CONFIGS() { return publicCall("GetAppConfigs"); }

    public static RequestParam GET_CHAPTER_DISCUSS() { return publicCall("GetChapterDiscuss"); }

    public static RequestParam GET_CHAPTER_DISCUSS_REPLY() { return publicCall("GetChapterDiscussReply"); }

    /**
     * Creating, praising and replying go through userCall, while the matching discussion reads
     * above use publicCall.
     */
    public static RequestParam CREATE_DISCUSS() { return userCall("CreateDiscuss"); }

    public static RequestParam PRAISE_DISCUSS() { return userCall("PraiseDiscuss"); }

    public static RequestParam CREATE_DISCUSS_REPLY() { return userCall("CreateDiscussReply"); }

    public static RequestParam UPDATE_DEVICE_TOKEN() { return userCall("UpdateDeviceToken"); }

    public static RequestParam GET_IRC_GENERAL_INFO() { return userCall("GetIrcGeneralInfo"); }

    public static RequestParam GET_USER_HOME_PAGE() { return publicCall("GetUserHomePage"); }

    public static RequestParam GET_USER_DYNAMICS() { return publicCall("GetUserDynamics"); }

    public static RequestParam GET_USER_WEEK_READ_TIMES() { return userCall("GetUserWeekReadTimes"); }

    public static RequestParam GET_TIME_EXCHANGE_COUPON() { return userCall("GetTimeExchangeCoupon"); }

    public static RequestParam GET_BOOK_PROGRESS_LIST() { return publicCall("GetBookProgressList"); }

    public static RequestParam SHARE_URL() { return publicCall("ShareUrl"); }

    public static RequestParam GET_BOOK_POST() { return publicCall("GetBookPost"); }

    public static RequestParam GET_POST_REPLY() { return publicCall("GetPostReply"); }

    public static RequestParam GET_GOOD_COMMENT_LIST() { return publicCall("GetGoodCommentList"); }

    public static RequestParam GET_BOOK_COMMENT_LIST() { return publicCall("GetBookCommentList"); }

    public static RequestParam GET_BOOK_COMMENT_REPLY_LIST() { return publicCall("GetBookCommentReplyList"); }

    public static RequestParam GET_CATEGORYS() { return publicCall("GetCategorys"); }

    /**
     * Both of the "my" comment lists go through userCall.
     */
    public static RequestParam GET_MY_ISSUE_BOOK_COMMENT() { return userCall("GetMyIssueBookComment"); }

    public static RequestParam GET_MY_REPLY_BOOK_COMMENT() { return userCall("GetMyReplyBookComment"); }
}
