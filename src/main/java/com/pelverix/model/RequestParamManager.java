package com.pelverix.model;

/**
 * The RequestParam calls, one factory method each. The names are paths under the
 * RequestParamImpl prefix: "/c/main/" calls (ImplC) are public reads, "/u/main/" calls (ImplU)
 * act for the signed-in user (IrcUserId header). BaseApi puts every such URL behind the
 * configured server.
 */
public class RequestParamManager {

    private static RequestParam c(String name) {
        return new RequestParamImplC(name);
    }

    private static RequestParam u(String name) {
        return new RequestParamImplU(name);
    }

    public static RequestParam GET_DIALOG_ACTIVITY() { return c("GetDialogActivity"); }

    public static RequestParam GET_MESSAGE_LIST_C() { return c("GetMessageList"); }

    public static RequestParam GET_MESSAGE_LIST_U() { return u("GetMessageList"); }

    public static RequestParam GET_OPEN_SCREEN_INFO() { return c("GetOpenScreenInfo"); }

    public static RequestParam GET_FONT_LIST() { return c("GetFontList"); }

    public static RequestParam GET_APP_CONFIGS() { return c("GetAppConfigs"); }

    public static RequestParam GET_CHAPTER_DISCUSS() { return c("GetChapterDiscuss"); }

    public static RequestParam GET_CHAPTER_DISCUSS_REPLY() { return c("GetChapterDiscussReply"); }

    public static RequestParam CREATE_DISCUSS() { return u("CreateDiscuss"); }

    public static RequestParam PRAISE_DISCUSS() { return u("PraiseDiscuss"); }

    public static RequestParam CREATE_DISCUSS_REPLY() { return u("CreateDiscussReply"); }

    public static RequestParam UPDATE_DEVICE_TOKEN() { return u("UpdateDeviceToken"); }

    public static RequestParam GET_IRC_GENERAL_INFO() { return u("GetIrcGeneralInfo"); }

    public static RequestParam GET_USER_HOME_PAGE() { return c("GetUserHomePage"); }

    public static RequestParam GET_USER_DYNAMICS() { return c("GetUserDynamics"); }

    public static RequestParam GET_USER_WEEK_READ_TIMES() { return u("GetUserWeekReadTimes"); }

    public static RequestParam GET_TIME_EXCHANGE_COUPON() { return u("GetTimeExchangeCoupon"); }

    public static RequestParam GET_BOOK_PROGRESS_LIST() { return c("GetBookProgressList"); }

    public static RequestParam SHARE_URL() { return c("ShareUrl"); }

    public static RequestParam GET_BOOK_POST() { return c("GetBookPost"); }

    public static RequestParam GET_POST_REPLY() { return c("GetPostReply"); }

    public static RequestParam GET_GOOD_COMMENT_LIST() { return c("GetGoodCommentList"); }

    public static RequestParam GET_BOOK_COMMENT_LIST() { return c("GetBookCommentList"); }

    public static RequestParam GET_BOOK_COMMENT_REPLY_LIST() { return c("GetBookCommentReplyList"); }

    public static RequestParam GET_CATEGORYS() { return c("GetCategorys"); }

    public static RequestParam GET_MY_ISSUE_BOOK_COMMENT() { return u("GetMyIssueBookComment"); }

    public static RequestParam GET_MY_REPLY_BOOK_COMMENT() { return u("GetMyReplyBookComment"); }
}
