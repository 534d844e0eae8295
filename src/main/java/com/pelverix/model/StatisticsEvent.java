/*
 * Defines the string keys that the app's statistics events are recorded under, as one long list of
 * public constants with no instance state. Every caller refers to a constant, and only its string
 * value goes anywhere, so renaming a constant is local while editing a literal changes the key
 * itself. The single method, getBfdDefaultParamMap, builds a fresh parameter map that holds the
 * entries shared by each report. It reads the values from SupperApplication.k(),
 * SettingService.d() and UserManager.s() at call time, so the map reflects their state at that
 * moment.
 */
package com.pelverix.model;

import com.core.sdk.utils.StringUtil;
import com.pelverix.base.SupperApplication;
import com.pelverix.service.SettingService;
import com.pelverix.util.UserManager;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * 统计需要用到的k-v.
 */
public class StatisticsEvent implements Serializable {

    /**
     * The class declares no instance fields, so an instance carries no state when serialized; the
     * fixed id keeps the stream form stable across builds.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Account keys; values use Mixed_Case with underscores, and a key is matched by its exact
     * spelling, so case must be kept when copying one.
     */
    public static final String ACCOUNT_RECHARGE="Account_Recharge";

    public static final String ACCOUNT_RECHARGE_VIP="Account_Recharge_VIP";

    public static final String ACCOUNT_BILL="Account_Bill";

    /**
     * The name says TAB_BAR while the value is spelled "Tabbar_Click"; code should always go
     * through the constant rather than retype the literal.
     */
    public static final String TAB_BAR_CLICK="Tabbar_Click";

    /**
     * VIP page keys, one per action on that page: category, search, card click, card view, more,
     * privilege.
     */
    public static final String VIP_CATEGORY="VIP_Category";

    public static final String VIP_SEARCH="VIP_Search";

    public static final String VIP_CARD_CLICKED="VIP_Card_Clicked";

    public static final String VIP_CARD_PV="VIP_Card_PV";

    public static final String VIP_MORE_CLICKED="VIP_More_Clicked";

    public static final String VIP_PRIVILEGE="VIP_Privilege";

    /**
     * Search keys; each value differs from the others only in its suffix.
     */
    public static final String SEARCH_PV="Search_PV";

    public static final String LOGIN_MODE="Login_Mode";

    public static final String SEARCH_HOT_WORD="Search_Hot_Word";

    public static final String SEARCH_CHANGE="Search_Change";

    /**
     * Cloud keys, one for the click and one for an upload.
     */
    public static final String CLOUD_CLICK="Cloud_Click";

    public static final String CLOUD_UPLOADING="Cloud_Uploading";

    public static final String READ_END_CLICK="Read_End_Click";

    /**
     * SHELF_MENU is the parent key and the five that follow reuse its "Shelf_Menu_" prefix with
     * one suffix per menu item.
     */
    public static final String SHELF_MENU="Shelf_Menu";

    public static final String SHELF_MENU_EDIT="Shelf_Menu_Edit";

    public static final String SHELF_MENU_DOWNLOAD="Shelf_Menu_Download";

    public static final String SHELF_MENU_READ="Shelf_Menu_Read";

    public static final String SHELF_MENU_WIFI="Shelf_Menu_Wifi";

    public static final String SHELF_MENU_BOOKNAME="Shelf_Menu_Bookname";

    /**
     * Personal page keys run from here to PERSON_MSG, each value being "Person_" plus the entry
     * name.
     */
    public static final String PERSON_EDIT="Person_Edit";
    public static final String PERSON_PV="Person_PV";

    public static final String PERSON_RECHARGE="Person_Recharge";

    public static final String PERSON_ACCOUNT="Person_Account";

    public static final String PERSON_CLOUD="Person_Cloud";

    public static final String PERSON_COLLECT="Person_Collect";

    public static final String PERSON_BOOKLIST="Person_Booklist";

    public static final String PERSON_CARD_MORE="Person_Card_More";

    public static final String PERSON_NOTE="Person_Note";

    public static final String PERSON_VIP="Person_VIP";

    public static final String PERSON_VIP_RECHARGE="Person_VIP_Recharge";

    public static final String PERSON_LOTTERY="Person_Lottery";

    public static final String PERSON_TASK="Person_Task";

    public static final String PERSON_SETTING="Person_Setting";

    public static final String PERSON_EXP="Person_Exp";

    public static final String PERSON_MSG="Person_Msg";

    /**
     * Note keys for sharing and for clicking a note.
     */
    public static final String MY_NOTE_SHARE="My_Note_Share";

    public static final String MY_NOTE_CLICK="My_Note_Click";

    /**
     * Popup keys come as a pair: one for a view and one for a click.
     */
    public static final String POPUP_PV="Popup_PV";

    public static final String POPUP_CLICK="Popup_Click";

    /**
     * Push keys; Push_OpenReward and Push_OpenReply are named exactly like their values, unlike
     * the upper-case PUSH_ names, but they are used the same way.
     */
    public static final String PUSH_OPENBOOK="Push_OpenBook";

    public static final String Push_OpenReward="Push_OpenReward";

    public static final String Push_OpenReply="Push_OpenReply";

    /**
     * Splash keys, again named exactly like their values.
     */
    public static final String Splash_PV="Splash_PV";

    public static final String Splash_Click="Splash_Click";

    public static final String PUSH_OPENSERIES="Push_OpenSeries";

    public static final String PUSH_OPENURL="Push_OpenURL";

    public static final String PUSH_OPENUPDATEBOOK="Push_OpenUpdateBook";

    /**
     * Coupon keys: list view, detail and claim.
     */
    public static final String COUPON_PV="Coupon_PV";

    public static final String COUPON_DETAIL="Coupon_Detail";

    public static final String COUPON_GET="Coupon_Get";

    /**
     * Speech keys cover the page view, the time interval, the voice name and the engine.
     */
    public static final String SPEAKING_PV="Speaking_PV";

    public static final String SPEAKING_TIMEINTERVAL="Speaking_TimeInterval";

    public static final String SPEAKING_VOICENAME="Speaking_VoiceName";

    public static final String SPEAKING_ENGIN="Speaking_Engin";

    /**
     * The constant name is READ_TIME but the value begins with "Reading_"; the same holds for
     * READ_TIME_POPUPS.
     */
    public static final String READ_TIME="Reading_Time";

    public static final String READ_TIME_POPUPS="Reading_Time_Popups";

    public static final String CARTOON_READ="Cartoon_Read";

    /**
     * This value is all lower case, while the next few mix lower-case, Mixed_Case and UPPER_CASE
     * values, so no single casing rule can rebuild them.
     */
    public static final String ADD_DESKTOP_WIDGET="add_desktop_widget";

    public static final String MESSAGE_PV="Message_PV";

    public static final String MESSAGE_CLICK="Message_Click";

    public static final String VIEW_DOWNLOAD_TASK_ACTIVITY="VIEW_DOWNLOAD_TASK_ACTIVITY";

    /**
     * Four hobby choices, each spelled "hobby_" plus the choice, and USER_HOBBY as a separate key.
     */
    public static final String HOBBY_GIRL="hobby_girl";

    public static final String HOBBY_BOY="hobby_boy";

    public static final String HOBBY_PUBLISHING="hobby_publishing";

    public static final String HOBBY_NONE="hobby_none";

    public static final String USER_HOBBY="user_hobby";

    /**
     * Login and logout keys use lower-case values.
     */
    public static final String LOGIN_IN="login_in";

    public static final String LOGIN_OUT="login_out";

    /**
     * From here on the modifiers are written as "final static"; the order has no effect, and these
     * are the same kind of constants as above.
     */
    public final static String ADVERT_CLICK_COUNT_CALC="ADVERT_CLICK_COUNT_CALC";

    public final static String STAT_BOOK_DOWNLOAD_COUNT="STAT_BOOK_DOWNLOAD_COUNT";

    /**
     * Mixed_Case value among a block of UPPER_CASE ones; keep the literal exactly as written.
     */
    public final static String BOOK_DETAIL_CARD_PV="Book_Detail_Card_PV";

    public final static String PV_VIP_BY_SEARCH="PV_VIP_BY_SEARCH";

    public final static String PV_VIP_BY_CATEGORY="PV_VIP_BY_CATEGORY";

    public final static String APK_DOWNLOAD_COUNT="APK_DOWNLOAD_COUNT";

    public final static String PV_COMMENTS_BY_START_OF_BOOKREADING="PV_COMMENTS_BY_START_OF_BOOKREADING";

    public final static String PV_COMMENTS_BY_ADD="PV_COMMENTS_BY_ADD";

    /**
     * Three eye-related keys: opening, closing and time used.
     */
    public final static String EYE_COUNT_BY_OPEN="EYE_COUNT_BY_OPEN";

    public final static String EYE_COUNT_BY_CLOSE="EYE_COUNT_BY_CLOSE";

    public final static String EYE_COUNT_BY_USED_TIME="EYE_COUNT_BY_USED_TIME";

    /**
     * Server message keys, one for showing and one for closing.
     */
    public final static String PV_SERVER_MESSAGE_BY_SHOW="PV_SERVER_MESSAGE_BY_SHOW";

    public final static String PV_SERVER_MESSAGE_BY_CLOSE="PV_SERVER_MESSAGE_BY_CLOSE";

    public final static String PV_PFBOOKS_BY_DOWNLOAD_ALL="PV_PFBOOKS_BY_DOWNLOAD_ALL";

    /**
     * Three keys that share the BFD_ prefix used in the name of getBfdDefaultParamMap below;
     * nothing in this class joins them.
     */
    public final static String BFD_BOOK_BUY_INFO="BFD_BOOK_BUY_INFO";

    public final static String BFD_CHAPTER_BUY_INFO="BFD_CHAPTER_BUY_INFO";

    public final static String BFD_BOOK_READ_TIME="BFD_BOOK_READ_TIME";

    /**
     * Lower-case values, unlike the names.
     */
    public final static String PV_PR_LIST="pv_pr_list";

    public final static String PV_PR_CUSTOM="pv_pr_custom";

    /**
     * Four step keys in order: start, middle, end and success.
     */
    public final static String SPECIAL_BOOK_CREATE_STEP_START="SPECIAL_BOOK_CREATE_STEP_START";

    public final static String SPECIAL_BOOK_CREATE_STEP_MIDDLE="SPECIAL_BOOK_CREATE_STEP_MIDDLE";

    public final static String SPECIAL_BOOK_CREATE_STEP_END="SPECIAL_BOOK_CREATE_STEP_END";

    public final static String SPECIAL_BOOK_CREATE_STEP_SUC="SPECIAL_BOOK_CREATE_STEP_SUC";

    public final static String BIND_PHONE_NUMBER_BY_TEMP_USER="BIND_PHONE_NUMBER_BY_TEMP_USER";

    /**
     * The names spell RECHARAGE but the values spell "recharge". The Alipay value is plain
     * "recharge_success" with no method suffix, while each other method appends its own suffix,
     * for example "recharge_success_weixin".
     */
    public final static String RECHARAGE_SUCCESS_CALC="recharge_success_calc";

    public final static String RECHARAGE_SUCCESS_ALIPAY="recharge_success";

    public final static String RECHARAGE_SUCCESS_WEIXIN="recharge_success_weixin";

    public final static String RECHARAGE_SUCCESS_QQ="recharge_success_qq";

    public final static String RECHARAGE_SUCCESS_UNION="recharge_success_union";

    public final static String RECHARAGE_SUCCESS_SMS="recharge_success_sms";

    public final static String RECHARAGE_SUCCESS_PAYPAL="recharge_success_paypal";

    public final static String RECHARAGE_SUCCESS_CREDIT="recharge_success_credit";

    /**
     * VIP opening keys exist only for the two methods listed here, each value ending in its method
     * name.
     */
    public final static String RECHARAGE_OPEN_VIP_ALIPAY="recharge_vip_alipay";

    public final static String RECHARAGE_OPEN_VIP_WEIXIN="recharge_vip_weixin";

    /**
     * The value keeps the name's spelling "comming".
     */
    public final static String RECHARAGE_COMMING="recharge_comming";

    public final static String SPECIAL_CLICK_COUNT_CALC="SPECIAL_CLICK_COUNT_CALC";

    //热点页面分类tab统计
    public final static String PV_HOT_FG_ALL="RM_content_click";

    //tab统计
    public final static String STAT_MAIN_TAB_CHANGE_COUNT="STAT_MAIN_TAB_CHANGE_COUNT";

    /**
     * Hot page tab switches; a separate key from STAT_MAIN_TAB_CHANGE_COUNT above.
     */
    public final static String STAT_HOT_TAB_CHANGE_COUNT="STAT_HOT_TAB_CHANGE_COUNT";

    /**
     * The value drops the UMENG_ prefix of the name, so searching by value will not find the
     * prefix.
     */
    public final static String UMENG_HOT_TAB_CLICK_COUNT="HOT_TAB_CLICK_COUNT";

    /**
     * Payment type keys, where each value equals its constant name; there are seven, one for each
     * recharge-success method above.
     */
    public static final String PAY_TYPE_WEIXIN="PAY_TYPE_WEIXIN";

    public static final String PAY_TYPE_ALIPAY="PAY_TYPE_ALIPAY";

    public static final String PAY_TYPE_QQ="PAY_TYPE_QQ";

    public static final String PAY_TYPE_UNION="PAY_TYPE_UNION";

    public static final String PAY_TYPE_SMS="PAY_TYPE_SMS";

    public static final String PAY_TYPE_PAYPAL="PAY_TYPE_PAYPAL";

    public static final String PAY_TYPE_CREDIT="PAY_TYPE_CREDIT";


    //热门的大卡片点击
    public static final String UMENG_HOT_CARD_BOOK_CLICK="hotBookCardClick";

    //热门的大卡片更多入口
    public static final String UMENG_HOT_CARD_MORE_CLICK="hot_book_category";

    /**
     * The value equals the constant name.
     */
    public static final String STAT_TOTAL_READ_TIME="STAT_TOTAL_READ_TIME";

    /**
     * camelCase value, like the hotBookCardClick key above.
     */
    public static final String UMENG_FOCUS_LOCATION_CLICK="focusClick";

    /**
     * Recharge login and recharge event keys.
     */
    public static final String RECHARGE_LOGIN="Recharge_Login";

    public static final String RECHARGE_EVENT="Recharge_Event";

    /**
     * Personal home view key, separate from PERSON_PV above.
     */
    public static final String PERSON_HOME_PV="Person_Home_PV";

    public static final String READ_SETTING_USED="Read_Setting_Used";

    public static final String SIGN_CLICK="Sign_Click";

    public static final String BOOK_DETAIL_CLICK="Book_Detail_Click";

    /**
     * Comment keys: detail view, detail click, request and more.
     */
    public static final String COMMENT_DETAIL_PV="Comment_Detail_PV";

    public static final String COMMENT_DETAIL_CLICK="Comment_Detail_Click";

    public static final String COMMENT_REQUEST="Comment_Request";

    public static final String COMMENT_MORE_CLICK="Comment_More_Click";

    /**
     * Lower-case value among Mixed_Case neighbours.
     */
    public static final String BUY_SUCCESS="buy_success";

    /**
     * Discover page keys, one per entry: book list, comment, help, scan and VIP.
     */
    public static final String DISCOVER_BOOKLIST="Discover_Booklist";

    public static final String DISCOVER_COMMENT="Discover_Comment";

    public static final String DISCOVER_HELP="Discover_Help";

    public static final String DISCOVER_SCAN="Discover_Scan";

    public static final String DISCOVER_VIP="Discover_VIP";

    public static final String REWARD_CLICK="Reward_Click";

    public static final String TASK_CENTER_CLICK="Task_Center_Click";

    /**
     * Category keys; the four filter keys split one filter bar into type, state, order and label.
     */
    public static final String CATEGORY_CLICK="Category_Click";

    public static final String CATEGORY_REQUEST="Category_Request";

    public static final String CATEGORY_PRE_CLICK="Category_Pre_Click";

    public static final String CATEGORY_FILTER_TYPE="Category_Filter_Type";

    public static final String CATEGORY_FILTER_STATE="Category_Filter_State";

    public static final String CATEGORY_FILTER_ORDER="Category_Filter_Order";

    public static final String CATEGORY_FILTER_LABEL="Category_Filter_Label";

    /**
     * Book list keys: tab, detail click, found click and done.
     */
    public static final String BOOKLIST_TAB="BookList_Tab";

    public static final String BOOKLIST_DETAIL_CLICK="BookList_Detail_Click";

    public static final String BOOKLIST_FOUND_CLICK="BookList_Found_Click";

    public static final String BOOKLIST_DONE="BookList_Done";

    /**
     * Update prompt keys: done, cancel and view.
     */
    public static final String UPDATE_DONE="Update_Done";

    public static final String UPDATE_CANCEL="Update_Cancel";

    public static final String UPDATE_PV="Update_PV";

    public static final String REWARD_DONE="Reward_Done";

    /**
     * Feature keys; the Card, CardPV, Focus, More and Trumpet groups each have Free, Man, WoMan
     * and Publish variants, but Bag has no Free variant. Values spell "WoMan" with a capital M.
     */
    public static final String FEATURE_HOME="Feature_Home";

    public static final String FEATURE_CHANNEL="Feature_Channel";

    public static final String FEATURE_BAG_MAN="Feature_Bag_Man";

    public static final String FEATURE_BAG_WOMAN="Feature_Bag_WoMan";

    public static final String FEATURE_BAG_PUBLISH="Feature_Bag_Publish";

    public static final String FEATURE_CARD_FREE="Feature_Card_Free";

    public static final String FEATURE_CARD_MAN="Feature_Card_Man";

    public static final String FEATURE_CARD_WOMAN="Feature_Card_WoMan";

    public static final String FEATURE_CARD_PUBLISH="Feature_Card_Publish";

    public static final String FEATURE_CARDPV_FREE="Feature_CardPV_Free";

    public static final String FEATURE_CARDPV_MAN="Feature_CardPV_Man";

    public static final String FEATURE_CARDPV_WOMAN="Feature_CardPV_WoMan";

    public static final String FEATURE_CARDPV_PUBLISH="Feature_CardPV_Publish";

    public static final String FEATURE_FOCUS_FREE="Feature_Focus_Free";

    public static final String FEATURE_FOCUS_MAN="Feature_Focus_Man";

    public static final String FEATURE_FOCUS_WOMAN="Feature_Focus_WoMan";

    public static final String FEATURE_FOCUS_PUBLISH="Feature_Focus_Publish";

    public static final String FEATURE_MORE_FREE="Feature_More_Free";

    public static final String FEATURE_MORE_MAN="Feature_More_Man";

    public static final String FEATURE_MORE_WOMAN="Feature_More_WoMan";

    public static final String FEATURE_MORE_PUBLISH="Feature_More_Publish";

    public static final String FEATURE_TRUMPET_FREE="Feature_Trumpet_Free";

    public static final String FEATURE_TRUMPET_MAN="Feature_Trumpet_Man";

    public static final String FEATURE_TRUMPET_WOMAN="Feature_Trumpet_WoMan";

    public static final String FEATURE_TRUMPET_PUBLISH="Feature_Trumpet_Publish";




    /**
     * 获得BFD统计默认参数(渠道、版本号、用户ID)
     */
    public static Map<String,Object> getBfdDefaultParamMap(){
        // A new map on every call, so callers may add their own entries without changing later
        // results.
        Map<String,Object> result=new HashMap<>();
        // Stored exactly as k() returns it, with no conversion.
        result.put("channel_id",SupperApplication.k());
        // Concatenating with "" turns any return type into a String; for example, a return of 57
        // is stored as "57".
        result.put("version_code",SettingService.d()+"");
        // With no user, "uid" is left out, so the map holds 2 entries; with a user it holds 3.
        User user=UserManager.s();
        if(user!=null){
            // The user ID passes through StringUtil.toLowerCase before it is stored.
            result.put("uid", StringUtil.toLowerCase(user.getUserID()));
        }
        return result;
    }

}
