/*
 * Wraps the reading app's account, login, bookshelf, notes, sign-in, payment, messaging and
 * discussion server calls behind blocking methods that either return a parsed payload or throw.
 * Most methods follow one path: build a String parameter map, send it through the inherited
 * doPost, doGet or doUpload, parse the body with Gson into a Result envelope (status, message,
 * returnJSON, extendInfo), then check the status before returning returnJSON or extendInfo. Later
 * methods use a second path: a RequestParam from RequestParamManager is sent through the inherited
 * request helper into a ResponseModel, which is checked with isStatusInvalid and isStatusFailed.
 * Failures are mostly raised as ServerException tagged with the last path segment of the endpoint
 * URL, so logs show which call broke. A few methods instead return null, false or the raw reply
 * string, so callers must check each method's contract rather than assume one rule.
 */
package api;

import android.graphics.Bitmap;

import com.ckdroid.lz77.LZ77;
import com.core.sdk.core.LogUtil;
import com.core.sdk.utils.GsonUtil;
import com.core.sdk.utils.MD5Util;
import com.core.sdk.utils.PhoneNumberUtil;
import com.core.sdk.utils.StringUtil;
import com.google.gson.reflect.TypeToken;
import com.pelverix.base.SupperApplication;
import com.pelverix.enums.FirstRechargeStatus;
import com.pelverix.enums.UserType;
import com.pelverix.exception.PasswordInvalidException;
import com.pelverix.exception.ServerException;
import com.pelverix.exception.UserTelRepeatException;
import com.pelverix.exception.YZMErrorException;
import com.pelverix.http.resp.RespConfigDetail;
import com.pelverix.http.resp.RespHuoDongModel;
import com.pelverix.http.resp.RespIrcGeneralInfo;
import com.pelverix.http.resp.RespMsgItem;
import com.pelverix.http.resp.RespReadFontItem;
import com.pelverix.http.resp.RespScreenInfo;
import com.pelverix.http.resp.RespShareUrl;
import com.pelverix.model.AppInfo;
import com.pelverix.model.Book;
import com.pelverix.model.BookItemResult;
import com.pelverix.model.ChapterDiscussData;
import com.pelverix.model.ChapterReply;
import com.pelverix.model.Coupon;
import com.pelverix.model.ExperienceCategoryInfo;
import com.pelverix.model.ExperienceInfo;
import com.pelverix.model.ExperienceReadTimeInfo;
import com.pelverix.model.Found;
import com.pelverix.model.HuoDongModel;
import com.pelverix.model.InstallAppItem;
import com.pelverix.model.InstallAppResult;
import com.pelverix.model.MsgItem;
import com.pelverix.model.PatchModel;
import com.pelverix.model.PayItemResult;
import com.pelverix.model.PersonHomePageListResult;
import com.pelverix.model.PersonHomePageResult;
import com.pelverix.model.PersonHomePageUserInfo;
import com.pelverix.model.Prize;
import com.pelverix.model.Punch;
import com.pelverix.model.PunchPrize;
import com.pelverix.model.PunchWeek;
import com.pelverix.model.ReadFontItem;
import com.pelverix.model.RequestParam;
import com.pelverix.model.RequestParamManager;
import com.pelverix.model.ResponseModel;
import com.pelverix.model.Result;
import com.pelverix.model.ScreenInfo;
import com.pelverix.model.UpdateProgressParam;
import com.pelverix.model.UpdateUserNotesInfo;
import com.pelverix.model.UploadListSaveInfo;
import com.pelverix.model.User;
import com.pelverix.model.UserExtraInfo;
import com.pelverix.model.UserNotesALLBookInfo;
import com.pelverix.model.UserPart1;
import com.pelverix.model.UserWeekReadTimeResult;
import com.pelverix.model.VipInfo;
import com.pelverix.model.VouchersDetailInfo;
import com.pelverix.service.SettingService;
import com.pelverix.task.BindTelVerificationCodeToBindTask;
import com.pelverix.util.AnalyticsUtil;
import com.pelverix.util.PickGoldConfig;
import com.pelverix.util.UserManager;

import java.io.File;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Inherits the HTTP helpers, URL builders, base parameter maps and status checks from BaseApi; the
 * only fields declared here are two final Gson type tokens, so an instance holds no per-call data
 * of its own.
 */
public class UserApi extends BaseApi
{

    /**
     * Anonymous TypeToken subclass that keeps the generic argument Result<User> at runtime, so
     * Gson fills a User inside the envelope instead of a raw map; shared by login and
     * loginThirdPartyWithUnionId.
     */
    private final Type loginType = new TypeToken<Result<User>>() {}.getType();
    /**
     * Same technique for Result<List<UpdateProgressParam>>, used only by updateProgress to turn
     * the returned list elements into typed objects.
     */
    private final Type progressListType = new TypeToken<Result<List<UpdateProgressParam>>>() {}.getType();

    /**
     * Fetches a captcha picture by GET; passing Bitmap.class asks the inherited doGet to return
     * the body as an image rather than text, and any transport or decode exception propagates
     * unchanged.
     */
    public Bitmap getCaptchaImage() throws Exception
    {
        // Built from getBaseUrl directly rather than buildUrl, so this page lives outside the
        // service path that buildUrl adds.
        String url = getBaseUrl()+"/JpegImage.aspx";
        Class<Bitmap> respClass = Bitmap.class;
        return doGet(url, respClass);
    }

    /**
     * Old-style account registration whose reply is plain text, not JSON; the tel argument is sent
     * in the "email" field and loginName in "username", so callers must pass values in the
     * argument order shown.
     */
    public boolean register(String loginName, String loginPwd, String tel, String userName,
                              String validCode) throws Exception
    {
        String url = getBaseUrl() + "/CN/RegisterForAjax.aspx";

        Map<String, String> param = new HashMap<String, String>();
        param.put("username", loginName);
        param.put("password", loginPwd);
        param.put("nickname", userName);
        param.put("email", tel);
        param.put("yzm", validCode);

        String resp = doPost(url, param, String.class);

        // Checks run in order: exact "success" (case-insensitive, trimmed) returns true; then a
        // reply beginning with "error" after lowercasing, e.g. "Error: name taken" becomes an
        // Exception carrying the whole reply.
        if (resp != null
                && resp.trim().equalsIgnoreCase("success"))
        {
            return true;
        } else if (resp != null
                && StringUtil.toLowerCase(resp.trim()).startsWith("error"))
        {
            throw new Exception(resp);
        } else if (resp != null
                && resp.trim().equalsIgnoreCase("yzm error"))
        {
            throw new YZMErrorException("验证码输入错误，请重新输入!");
        } else if (resp != null && resp.trim().length() > 0)
        {
            throw new Exception(resp.trim());
        } else
        {
            // A null or blank reply ends here with a generic "server busy" message rather than a
            // ServerException.
            throw new Exception("服务器繁忙，请稍后再试!");
        }

    }



    /**
     * Account login against ValidateUser; returns the User from the envelope with the envelope's
     * login flags copied onto it, and throws on transport failure, empty reply, expired password
     * or unparseable data.
     */
    public User login(String userName, String pwd) throws Exception
    {
        Map<String, String> param = new HashMap<String, String>();
        param.put("BookStore_uID", userName);
        param.put("BookStore_pWD", pwd);
        // "0" marks a normal account login; loginThirdPartyWithUnionId posts to the same endpoint
        // with "1". clientVersion is a fixed string sent on every account login.
        param.put("isOpenID", "0");
        param.put("clientVersion", "5.2");
        param.put("idfa", SettingService.getIdfa());
        // Device and preference identifiers are attached so the server can link the login to this
        // install; perfID is the user's reading preference id turned into text.
        param.put("perfID", String.valueOf(UserManager.getPreferenceId()));
        param.put("UTDID", SettingService.getUtdid());

        String url = buildUrl("ValidateUser");
        LogUtil.i(TAG, "登录[账号],uid=" + userName);

        // Takes the text after the last slash as a tag for errors, e.g. a URL ending in
        // "/ValidateUser" gives "ValidateUser"; with no slash lastIndexOf returns -1 and the whole
        // URL is kept.
        String methodName = url.substring(url.lastIndexOf("/")+1);
        String respStr = null;
        try
        {
            respStr = doPost(url, param, String.class);
        } catch (Exception e)
        {
            throw new ServerException(methodName,e);
        }
        if (StringUtil.isEmpty(respStr))
        {
            throw new ServerException(methodName,"respStr is empty");
        }

        // A bare "3" reply is not JSON, so it must be checked before Gson parsing; trimming means
        // a reply like "3\r\n" still raises PasswordInvalidException and sends the user back to
        // login.
        if("3".equals(respStr.trim())){
            throw new PasswordInvalidException("密码失效,请重新登录");
        }

        Result<User> ret = null;
        try
        {
            // Parse errors are swallowed on purpose: ret stays null and the check below turns that
            // into one uniform "data convert exception".
            ret = GsonUtil.getGson().fromJson(respStr, loginType);
        } catch (Exception e)
        {
        }

        if (ret == null)
        {
            throw new ServerException(methodName,"data convert exception");
        }


        // The user object sits in returnJSON; a JSON envelope without it is treated as an empty
        // reply.
        User returnModel = ret.getReturnJSON();
        if (returnModel == null)
        {
            throw new ServerException(methodName,"respStr is empty");
        }
        // isLogin and isSuccess live on the envelope, not on the user; copying them lets callers
        // read everything from the returned User.
        returnModel.setIsLogin(ret.getIsLogin());
        returnModel.setIsSuccess(ret.getIsSuccess());

        String nickName = userName;

        // Records the login for analytics under the login name passed in, after all checks have
        // passed, so failed logins are not recorded.
        AnalyticsUtil.recordLogin(SupperApplication.getContext(), nickName);
        return returnModel;
    }

    /**
     * Registers an account for an external identity and returns the reply text unchecked; deciding
     * success is left entirely to the caller, and transport exceptions propagate as thrown.
     */
    public String registerByOpenId(String openId,String openName,String headUrl) throws Exception{
        Map<String, String> param = new HashMap<String, String>();
        param.put("username", openId);
        param.put("nickname", openName);
        param.put("iconurl", headUrl);
        param.put("idfa", SettingService.getIdfa());
        param.put("perfID", String.valueOf(UserManager.getPreferenceId()));
        String url=buildUrl("RegisterForOpenID");
        String resp = doPost(url, param, String.class);
        return resp;
    }

    /**
     * Convenience overload: passes a null unionId, so the request carries no "unionid" field.
     */
    public User loginThirdParty(String userName, String pwd) throws Exception
    {
        return loginThirdPartyWithUnionId(userName,pwd,null);
    }
    /**
     * Third-party login on the same ValidateUser endpoint with isOpenID "1"; unlike login it sends
     * no clientVersion and does not test for the bare "3" reply, so such a reply falls through to
     * parsing.
     */
    public User loginThirdPartyWithUnionId(String userName, String pwd,String unionId) throws Exception
    {
        Map<String, String> param = new HashMap<String, String>();
        param.put("BookStore_uID", userName);
        param.put("BookStore_pWD", pwd);
        param.put("isOpenID", "1");
        param.put("idfa", SettingService.getIdfa());
        param.put("perfID", String.valueOf(UserManager.getPreferenceId()));
        param.put("UTDID", SettingService.getUtdid());
        // unionid is sent only when present, so a null or empty value leaves the field out rather
        // than sending an empty string.
        if(StringUtil.isNotEmpty(unionId)){
            param.put("unionid", unionId);
        }

        String url = buildUrl("ValidateUser");
        LogUtil.i(TAG, "登录[第三方],uid=" + userName);

        String methodName = url.substring(url.lastIndexOf("/")+1);
        String respStr = null;
        try
        {
            respStr = doPost(url, param, String.class);
        } catch (Exception e)
        {
            throw new ServerException(methodName,e);
        }
        if (StringUtil.isEmpty(respStr))
        {
            throw new ServerException(methodName,"respStr is empty");
        }

        Result<User> ret = null;
        try
        {
            ret = GsonUtil.getGson().fromJson(respStr, loginType);
        } catch (Exception e)
        {
        }

        if (ret == null)
        {
            throw new ServerException(methodName,"data convert exception");
        }

        User returnModel = ret.getReturnJSON();
        if (returnModel == null)
        {
            // Same condition as in login but tagged "data empty", which lets logs tell the two
            // login paths apart.
            throw new ServerException(methodName,"data empty");
        }
        returnModel.setIsLogin(ret.getIsLogin());
        returnModel.setIsSuccess(ret.getIsSuccess());

        String nickName = userName;

        AnalyticsUtil.recordLogin(SupperApplication.getContext(), nickName);
        return returnModel;
    }

    /**
     * Uploads the local reading progress list and returns the server's merged list; returns null
     * when the reply is not valid JSON, so callers must handle null as "no usable update"
     * separately from exceptions.
     */
    public List<UpdateProgressParam> updateProgress(
            List<UpdateProgressParam> updateParams, String userID,
            String lastUpdateTime, String pwd) throws Exception
    {
        Map<String, String> param = new HashMap<String, String>();
        param.put("userid", userID);
        // lastUpdateDate tells the server what the client last synced; returnBookInfo "1" asks for
        // book details in the returned items.
        param.put("lastUpdateDate", lastUpdateTime);
        param.put("password", pwd);
        param.put("returnBookInfo", "1");
        // The whole list travels as one JSON string in the jsonData form field, serialised with
        // the same shared Gson used for parsing.
        param.put("jsonData", GsonUtil.getGson().toJson(updateParams));

        String url = buildUrl("UpdateProgress");

        String methodName = url.substring(url.lastIndexOf("/")+1);
        String respStr = null;
        try
        {
            respStr = doPost(url, param, String.class);
        } catch (Exception e)
        {
            throw new ServerException(methodName,e);
        }
        if (StringUtil.isEmpty(respStr))
        {
            throw new ServerException(methodName,"respStr is empty");
        }

        //兼容服务器返回错误
        if (!StringUtil.isValidJsonStr(respStr))
        {
            return null;
        }


        Result<List<UpdateProgressParam>> ret = null;
        try
        {
            ret = GsonUtil.getGson().fromJson(respStr, progressListType);
        } catch (Exception e)
        {
        }

        if (ret == null)
        {
            throw new ServerException(methodName,"data convert exception");
        }

        // The returned list can itself be null if the envelope has no returnJSON; no status check
        // is made here.
        return ret.getReturnJSON();
    }


    /**
     * Requests an SMS verification code for phoneNo; the idfa argument is used both as deviceID
     * and as idfa, and success requires the reply's returnJSON map to hold msg "success".
     */
    public boolean sendValidCode(String idfa, String phoneNo) throws Exception{
        String url=buildUrl("SendValidCode");

        // The value from LZ77.k3() is the last field of the signed string; it goes into the sign
        // but is not sent as a request parameter of its own.
        String systimestamp=LZ77.k3();
        String channelID=SupperApplication.getChannelId();
        // Joins a fixed package name and the app version with "|", e.g. version "5.2.0" gives
        // "com.example.reader|5.2.0".
        String idAndVer = "com.example.reader|" + SettingService.getVersionName();
        String deviceID=idfa;

        String deviceType="Android";
        String appID="com.example.bookreader";
        String passID="YOUR_PASS_ID";

        // MD5 over nine fields joined with "_" in a fixed order: phone, passID, idAndVer,
        // deviceID, deviceType, appID, channelID, idfa, then the k3 value; because deviceID equals
        // idfa that value appears twice, and changing any field or its order changes the hash.
        String sign= MD5Util.toMd5(String.format("%s_%s_%s_%s_%s_%s_%s_%s_%s",phoneNo,passID,idAndVer,deviceID,deviceType,appID,channelID,idfa, systimestamp));

        Map<String, String> stringParam=new HashMap<String, String>();
        String anonymousPhoneNum = PhoneNumberUtil.getAnonymousPhoneNum(phoneNo);
        stringParam.put("phone_num",anonymousPhoneNum);

        // The sent parameters repeat each signed field except the k3 value, and add the sign
        // itself.
        Map<String, String> param=new HashMap<String, String>();
        param.put("tel",phoneNo);
        param.put("passID",passID);
        param.put("idAndVer",idAndVer);
        param.put("deviceID",deviceID);
        param.put("deviceType",deviceType);
        param.put("appID",appID);
        param.put("channelID",channelID);
        param.put("idfa",idfa);
        param.put("sign",sign);

        String methodName = url.substring(url.lastIndexOf("/")+1);
        String respStr = null;
        try
        {
            // Sent by GET, so the parameter map becomes the query string.
            respStr = doGet(url, param, String.class);
        } catch (Exception e)
        {
            throw new ServerException(methodName,e);
        }
        if (StringUtil.isEmpty(respStr))
        {
            throw new ServerException(methodName,"respStr is empty");
        }

        // The envelope's returnJSON is expected to be a flat string map holding at least "msg".
        Type type=new TypeToken<Result<HashMap<String,String>>>(){}.getType();
        Result<HashMap<String,String>> ret = null;
        try
        {
            ret = GsonUtil.getGson().fromJson(respStr, type);
        } catch (Exception e)
        {
        }

        if (ret == null)
        {
            throw new ServerException(methodName,"data convert exception");
        }

        HashMap<String,String> ans=ret.getReturnJSON();
        // An envelope with a missing or empty map counts as an empty reply.
        if(ans==null || ans.size()==0){
            throw new ServerException(methodName,"data empty");
        }
        String msg=ans.get("msg");
        // Any msg other than "success" (case-insensitive, trimmed) becomes the ServerException
        // message, so a null msg yields a message of null.
        if(msg==null || !msg.trim().equalsIgnoreCase("success")){
            throw new ServerException(methodName,msg);
        }

        return true;
    }

    /**
     * Registers by phone number and SMS code; the reply is plain text, and true is returned only
     * for "success".
     */
    public boolean registerByTel(String tel,String pwd,String ver_code) throws Exception{
        String url=buildUrl("RegisterByTel");

        Map<String, String> param=new HashMap<String, String>();
        param.put("tel",tel);
        param.put("password",pwd);
        param.put("yzm",ver_code);

        Map<String, String> stringParam=new HashMap<String, String>();
        String anonymousPhoneNum = PhoneNumberUtil.getAnonymousPhoneNum(tel);
        stringParam.put("phone_num",anonymousPhoneNum);

        String methodName = url.substring(url.lastIndexOf("/")+1);
        String respStr = null;
        try
        {
            respStr = doPost(url, param, String.class);
        } catch (Exception e)
        {
            throw new ServerException(methodName,e);
        }

        if (respStr != null
                && respStr.trim().equalsIgnoreCase("success"))
        {
            return true;
        } else if (respStr != null
                && StringUtil.toLowerCase(respStr.trim().replace(" ","")).startsWith("telexists"))
        {
            throw new Exception("该手机已注册");
        } else if (respStr != null
                && respStr.trim().equalsIgnoreCase("yzm error"))
        {
            throw new YZMErrorException("验证码输入错误，请重新获取!");
        }else{
            // Everything else, including a null reply, becomes a ServerException whose message
            // embeds the raw reply, e.g. "err =null".
            throw new ServerException(methodName,"err ="+respStr);
        }
    }

    /**
     * Reports a completed task from the given source and returns the server's counter map; the
     * status must be "1" or the server's message is thrown.
     */
    public Map<String, Integer> getTaskSuccess(String userID,String source) throws Exception
    {

        // buildApiUrl is used instead of buildUrl, so this endpoint sits under the API path; the
        // tag becomes "TaskSuccess".
        String url = buildApiUrl("/User/TaskSuccess");

        Map<String, String> param = new HashMap<String, String>();
        param.put("userID", userID);
        param.put("Source", source);

        String methodName = url.substring(url.lastIndexOf("/")+1);
        String respStr = null;
        try
        {
            respStr = doPost(url, param, String.class);
        } catch (Exception e)
        {
            throw new ServerException(methodName,e);
        }
        if (StringUtil.isEmpty(respStr))
        {
            throw new ServerException(methodName,"respStr is empty");
        }

        Result<Map<String, Integer>> ret = null;
        try
        {
            // Gson converts the map values to Integer as declared by the type token, so a
            // non-numeric value fails the parse and ends in "data convert exception".
            ret = GsonUtil.getGson().fromJson(respStr,
                    new TypeToken<Result<Map<String, Integer>>>() {}.getType());
        } catch (Exception e)
        {
        }

        if (ret == null)
        {
            throw new ServerException(methodName,"data convert exception");
        }

        // The status is passed through StringUtil.replaceTrim_R_N before the compare, so
        // surrounding line breaks in it do not make a good reply look failed.
        if (!"1".equals(StringUtil.replaceTrim_R_N(ret.getStatus())))
        {
            throw new ServerException(methodName,ret.getMessage());
        }

        return ret.getReturnJSON();
    }

    /**
     * Checks a verification code through the ValidCodeByDaHan endpoint; the Type overload of
     * doPost returns the parsed Result directly, and no status check is made, so the caller
     * decides from the returned status.
     */
    public Result<String> validCodeByDaHan(String code, String phone, String type) throws Exception {
        String url=buildUrl("ValidCodeByDaHan");

        Map<String, String> param =new HashMap<String, String>();
        param.put("code",code);
        param.put("phone",phone);
        param.put("isValid",type);

        // Named type1 because the String parameter type, sent as "isValid", already uses the name
        // type.
        Type type1 = new TypeToken<Result<String>>() {}.getType();
        Result<String> ret = doPost(url,param,type1);
        return ret;
    }

    /**
     * Sets a new password, binds a phone or completes phone registration depending on operate; the
     * enum's name() is sent as "type", e.g. Operate_Type.Bind sends "Bind".
     */
    public boolean changePassword(String userID, String password, BindTelVerificationCodeToBindTask
            .Operate_Type operate, String phone) throws Exception
    {
        String url = buildUrl("ChangePwd");

        Map<String, String> param = new HashMap<String, String>();
        param.put("userID", userID);
        param.put("newPwd", password);
        param.put("type", operate.name());
        // oldPwd is sent as an empty string on every call, so this path sets the password without
        // the current one.
        param.put("oldPwd", "");
        param.put("phone", phone);

        String resp = doPost(url, param, String.class);
        // Null, blank or "0" means failure; the message depends on the operation, e.g. Set gives
        // the password-recovery failure text and Register the registration failure text.
        if (resp == null || resp.trim().length() == 0 || resp.trim().equalsIgnoreCase("0"))
        {
            if (operate == BindTelVerificationCodeToBindTask.Operate_Type.Set)
            {
                throw new Exception("找回密码失败");
            } else if (operate == BindTelVerificationCodeToBindTask.Operate_Type.Bind)
            {
                throw new Exception("绑定手机失败");
            } else if (operate == BindTelVerificationCodeToBindTask.Operate_Type.Register)
            {
                throw new Exception("注册失败");
            } else
            {
                throw new Exception("操作失败,type=" + operate);
            }
        }

        // Bind-specific replies are checked before the generic "1" rule so that a phone already
        // used by another account raises UserTelRepeatException, which callers can catch
        // separately.
        if (operate == BindTelVerificationCodeToBindTask.Operate_Type.Bind)
        {
            if (resp.trim().equalsIgnoreCase("phone exists"))
            {
                throw new UserTelRepeatException("该手机号已经被使用");
            } else if (resp.trim().equalsIgnoreCase("user exists"))
            {
                throw new Exception("该用户已经绑定手机");
            }
        }

        // Any other non-"1" reply is thrown with its trimmed text as the message.
        if(!resp.trim().equalsIgnoreCase("1")){
            throw new Exception(resp.trim());
        }

        return true;
    }

    /**
     * Polls the status of a recharge order; returns the envelope's list of string maps, which can
     * be null, and throws only when the whole reply cannot be parsed.
     */
    public List<Map<String,String>> getRechargeStatusByOrderId(String orderId) throws Exception{
        String url=buildUrl("GetRechargeStatusByOrderID");
        Map<String, String> param=new HashMap<String, String>();
        param.put("orderIDStr",orderId);
        Type type=new TypeToken<Result<List<Map<String,String>>>>(){}.getType();
        Result<List<Map<String,String>>> ret=doPost(url,param,type);

        if(ret==null){
            throw new Exception("获取订单状态失败");
        }


        return ret.getReturnJSON();
    }

    /**
     * Renames the user; the plain-text reply must be exactly "1" (trimmed), "0" or blank gives a
     * fixed failure message, any other text is thrown as is.
     */
    public boolean modifyNickName(String userID, String newNickName)
            throws Exception
    {
        String url = buildUrl("ModifyUser");

        Map<String, String> param = new HashMap<String, String>();
        param.put("userID", userID);
        param.put("nickName", newNickName);

        String resp = doPost(url, param, String.class);
        if (resp == null || resp.trim().length() == 0 || resp.trim().equalsIgnoreCase("0"))
        {
            throw new Exception("修改用户名失败");
        }

        if (!resp.trim().equalsIgnoreCase("1"))
        {
            throw new Exception(resp.trim());
        }

        return true;
    }

    /**
     * Buys VIP time for gold; gold is sent as decimal text and userType as its enum name.
     */
    public VipInfo payVip(String userID,int gold,UserType userType) throws Exception
    {
        String url = buildUrl("/Api/User/PayVip");

        Map<String, String> param = new HashMap<String, String>();
        param.put("userId", userID);
        param.put("gold",String.valueOf(gold));
        param.put("idfa", SettingService.getIdfa());
        param.put("userType",userType.name());

        String methodName = url.substring(url.lastIndexOf("/")+1);
        String respStr = null;
        try
        {
            // No empty-reply check before parsing; Gson returns null for an empty string, so an
            // empty reply still ends in "data convert exception".
            respStr = doPost(url, param, String.class);
        } catch (Exception e)
        {
            throw new ServerException(methodName,e);
        }


        Result<VipInfo> ret = null;
        try
        {
            ret = GsonUtil.getGson().fromJson(respStr,
                    new TypeToken<Result<VipInfo>>() {}.getType());
        } catch (Exception e)
        {
        }

        if (ret == null)
        {
            throw new ServerException(methodName,"data convert exception");
        }

        // Compared case-insensitively; concatenating with "" turns a null server message into the
        // text "null" rather than a null exception message.
        if (!"1".equalsIgnoreCase(ret.getStatus()))
        {
            throw new Exception(""+ret.getMessage());
        }

        // The userID is stamped onto the returned VipInfo because the server reply does not carry
        // it back.
        VipInfo vipInfo=ret.getReturnJSON();
        if(vipInfo!=null)
        {
            vipInfo.setUserID(userID);
        } else {
            throw new ServerException(methodName,"data empty");
        }

        return vipInfo;
    }




    /**
     * Loads VIP and other extra account data; device identifiers and the channel id are sent with
     * the request, and on status "1" the result is returned even when returnJSON is null.
     */
    public UserExtraInfo getUserVip(String userID,UserType userType) throws Exception
    {
        String url = buildUrl("/Api/User/GetUserVip");

        Map<String, String> param = new HashMap<String, String>();
        param.put("userId", userID);
        param.put("idfa", SettingService.getIdfa());
        param.put("userType",userType.name());
        param.put("imei", SettingService.getImei());
        param.put("macAddress",SettingService.getMacAddress());
        param.put("channelId",SupperApplication.getChannelId());

        String methodName = url.substring(url.lastIndexOf("/")+1);
        String respStr = null;
        try
        {
            respStr = doPost(url, param, String.class);
        } catch (Exception e)
        {
            throw new ServerException(methodName,e);
        }


        Result<UserExtraInfo> ret = null;
        try
        {
            ret = GsonUtil.getGson().fromJson(respStr,
                    new TypeToken<Result<UserExtraInfo>>() {}.getType());
        } catch (Exception e)
        {
        }

        if (ret == null)
        {
            throw new ServerException(methodName,"data convert exception");
        }

        if (!"1".equalsIgnoreCase(ret.getStatus()))
        {
            // The status is appended to the message so a non-"1" code is visible in logs, e.g.
            // "expired,status=2".
            throw new Exception(ret.getMessage()+",status="+ret.getStatus());
        }

        UserExtraInfo info = ret.getReturnJSON();

        // The nested VipInfo, when present, gets the userID stamped on it, as in payVip.
        if(info!=null){
            VipInfo vipInfo=info.getVipInfo();
            if(vipInfo!=null){
                vipInfo.setUserID(userID);
            }
        }

        return info;
    }

    /**
     * Confirms an external payment by its payment id and returns the order status from the server;
     * paymoney is turned into text by concatenation, e.g. 6.0f becomes "6.0".
     */
    public String payPal(String paymentID, String userID,
                         float paymoney, int goldnum) throws Exception
    {

        Map<String, String> param = new HashMap<String, String>();
        param.put("paymentID", paymentID);
        param.put("userID", userID);
        param.put("paymoney", "" + paymoney);
        param.put("goldnum", "" + goldnum);
        String url = "https://www.bookapp.example/PayPal/PaypalHandler.aspx";

        // Shares the order-status parsing with queryPayOrderStatus.
        return queryPayOrderStatus(url, param);
    }

    /**
     * 查询第三方订单状态
     */
    private String queryPayOrderStatus(String url,
                                       Map<String, String> originParam) throws Exception
    {
        // Posts the caller's map unchanged and reads the order status from the envelope's
        // extendInfo, not from returnJSON.
        String methodName = url.substring(url.lastIndexOf("/")+1);

        new HashMap<String, String>(originParam);
        String respStr = null;
        try
        {
            respStr = doPost(url, originParam, String.class);
        } catch (Exception e)
        {
            throw new ServerException(methodName,e);
        }
        Result<String> ret = null;
        try
        {
            ret = GsonUtil.getGson().fromJson(respStr,
                    new TypeToken<Result<String>>() {}.getType());
        } catch (Exception e)
        {
        }

        // 兼容接口未处理异常返回string结果，作特殊处理
        if (ret == null)
        {
            throw new ServerException(methodName,"data convert exception");
        }

        // An envelope without extendInfo is an empty reply; the status must be under
        // "orderstatus".
        Map<String, String> map = ret.getExtendInfo();
        if (map == null || map.size() == 0)
        {
            throw new ServerException(methodName,"data empty");
        }

        String status = ret.getExtendInfo().get("orderstatus");
        // A missing or blank status also counts as empty; a non-blank status is returned
        // untrimmed.
        if (status == null || status.trim().length() == 0)
        {
            throw new ServerException(methodName,"data empty");
        }

        return status;
    }


    /**
     * Reads the user's balance breakdown for a channel; unlike most methods here, a reply that
     * parses to a null envelope returns null instead of throwing.
     */
    public UserPart1 findBalance(String userID,String channelID) throws Exception
    {
        String url = buildApiUrl("/User/FindBalance");

        Map<String, String> param = new HashMap<String, String>();
        param.put("userID", userID);
        param.put("channelId", channelID);

        String methodName = url.substring(url.lastIndexOf("/") + 1);
        String respStr = null;
        try {
            respStr = doPost(url, param, String.class);
        } catch (Exception e) {
            throw new ServerException(methodName, e);
        }
        if (StringUtil.isEmpty(respStr)) {
            throw new ServerException(methodName, "respStr is empty");
        }


        // Parsing sits inside the try so any Gson error, after its stack trace is printed, becomes
        // a ServerException tagged with "FindBalance".
        try {

            Type type = new TypeToken<Result<UserPart1>>() {}.getType();
            Result<UserPart1> ret = GsonUtil.getGson().fromJson(respStr, type);

            UserPart1 userPart1 = null;
            if (ret != null) {
                userPart1 = ret.getReturnJSON();
            }
            return userPart1;
        } catch (Exception e) {
            e.printStackTrace();
            throw new ServerException(methodName, "data convert exception");
        }
    }


    /**
     * ShareSDK 校验验证码
     */
    public Result<String> validateCodeByShareSdk(String zone, String phone,
                                                 String code, String isValid) throws Exception
    {
        // Server-side check of an SMS code with a fixed app key; the whole envelope is returned
        // without a status check, so callers read its status themselves.
        String url = buildUrl("ValidateCodeByShareSDK");

        Map<String, String> param = new HashMap<String, String>();
        param.put("appkey", "YOUR_SHARESDK_APPKEY");
        param.put("zone", zone);
        param.put("phone", phone);
        param.put("code", code);
        param.put("isValid", isValid);

        String methodName = url.substring(url.lastIndexOf("/")+1);
        String respStr = null;
        try
        {
            respStr = doPost(url, param, String.class);
        } catch (Exception e)
        {
            throw new ServerException(methodName,e);
        }
        Result<String> ret = null;
        try
        {
            ret = GsonUtil.getGson().fromJson(respStr,
                    new TypeToken<Result<String>>() {}.getType());
        } catch (Exception e)
        {
        }

        if (ret == null)
        {
            throw new ServerException(methodName,"data convert exception");
        }

        return ret;
    }

    /**
     * Records a tag page view; returns true only for status "1", and any other status returns
     * false instead of throwing.
     */
    public Boolean addTagPageView(String userId, String tagID) throws Exception
    {
        String url = buildUrl("/Api/Statistics/AddTagPageView");

        Map<String, String> param = new HashMap<String, String>();
        param.put("userId", userId);
        param.put("tagId", tagID);

        String methodName = url.substring(url.lastIndexOf("/")+1);
        String respStr = null;
        try
        {
            respStr = doPost(url, param, String.class);
        } catch (Exception e)
        {
            throw new ServerException(methodName,e);
        }
        Result<String> ret = null;
        try
        {
            ret = GsonUtil.getGson().fromJson(respStr,
                    new TypeToken<Result<String>>() {}.getType());
        } catch (Exception e)
        {
        }

        if (ret == null)
        {
            throw new ServerException(methodName,"data convert exception");
        }

        return "1".equalsIgnoreCase(ret.getStatus());
    }

    /**
     * Same as addTagPageView but for a book page; only transport and parse failures throw.
     */
    public Boolean addBookPageView(String userId, String bookID) throws Exception
    {
        String url = buildUrl("/Api/Statistics/AddBookPageView");

        Map<String, String> param = new HashMap<String, String>();
        param.put("userId", userId);
        param.put("bookId", bookID);

        String methodName = url.substring(url.lastIndexOf("/")+1);
        String respStr = null;
        try
        {
            respStr = doPost(url, param, String.class);
        } catch (Exception e)
        {
            throw new ServerException(methodName,e);
        }
        Result<String> ret = null;
        try
        {
            ret = GsonUtil.getGson().fromJson(respStr,
                    new TypeToken<Result<String>>() {}.getType());
        } catch (Exception e)
        {
        }

        if (ret == null)
        {
            throw new ServerException(methodName,"data convert exception");
        }

        return "1".equalsIgnoreCase(ret.getStatus());
    }


    /**
     * 通过idfa获取用户信息
     */
    public List<User> getUsersByIdfa()
    {
        String url = buildUrl("getUsersByIdfa");

        Map<String, String> param = new HashMap<String, String>();
        param.put("idfa", SettingService.getIdfa());
        String respStr = "";
        try
        {
            // A transport exception is swallowed here, leaving the JSON check and the parse below
            // to decide whether anything is returned.
            respStr = doPost(url, param, String.class);
        } catch (Exception e)
        {
        }

        //兼容服务器返回错误
        if (!StringUtil.isValidJsonStr(respStr))
        {
            return null;
        }

        Result<List<User>> ret = null;
        try
        {
            ret = GsonUtil.getGson().fromJson(respStr,
                    new TypeToken<Result<List<User>>>() {}.getType());
        } catch (Exception e)
        {
        }

        if (ret == null)
            return null;

        return ret.getReturnJSON();
    }


    /**
     * 获取拾金币参数
     */
    public PickGoldConfig getPickGoldConfig() throws Exception
    {
        String url = buildUrl("GetPickGoldNumConfig");

        String resp = doPost(url, null, String.class);
        if (resp == null || resp.trim().length() == 0 || resp.trim().equalsIgnoreCase("0"))
        {
            throw new Exception("获取捡金币参数失败");
        }

        Result<PickGoldConfig> ret = null;
        try
        {
            ret = GsonUtil.getGson().fromJson(resp,
                    new TypeToken<Result<PickGoldConfig>>() {}.getType());
        } catch (Exception e)
        {
        }
        // A reply that is not an envelope returns null rather than throwing, so callers must
        // handle null.
        if (ret == null)
        {
            return null;
        }

        return ret.getReturnJSON();
    }


    /**
     * 获取安装应用列表
     */
    public List<InstallAppItem> getInstallApps() throws Exception
    {
        String url = "http://ad.adnetwork.example/android/77de68daecd823babbb58edb1c8e14d7106e83bb/20726c47934b8a15011382c53f257fc86c2ab08a";

        String respStr = "";
        try
        {
            // A transport error is swallowed, so the failure surfaces below as the data-format
            // exception.
            respStr = doGet(url, null, String.class);
        } catch (Exception e)
        {

        }

        //兼容服务器返回错误
        if (!StringUtil.isValidJsonStr(respStr))
        {
            throw new Exception("数据格式异常!");
        }

        InstallAppResult ret = null;
        try
        {
            ret = GsonUtil.getGson().fromJson(respStr,
                    new TypeToken<InstallAppResult>() {}.getType());
        } catch (Exception e)
        {
        }

        if (ret == null)
        {
            throw new Exception("获取应用信息失败");
        }

        return ret.getItems();
    }

    /**
     * 后台记录应用下载信息
     */
    public String adClick(int appid, String os, String custom) throws Exception
    {
        String url = "http://ad.adnetwork.example/click/77de68daecd823babbb58edb1c8e14d7106e83bb/20726c47934b8a15011382c53f257fc86c2ab08a";

        Map<String, String> param = BaseApi.createBaseParams();
        param.put("userId", custom);
        param.put("appid", String.valueOf(appid));
        // The device idfa is sent twice, as "uuid" and as "idfa2", while "idfa" carries the os
        // argument; "osversion" holds the app version name.
        param.put("uuid", SettingService.getIdfa());//uuid,标识一台机器
        param.put("idfa", os);
        param.put("idfa2", SettingService.getIdfa());
        param.put("osversion", SettingService.getVersionName());

        String respStr = "";
        try
        {
            // Any transport failure is replaced by a fixed server-error message, so the original
            // cause is not attached.
            respStr = doGet(url, param, String.class);
        } catch (Exception e)
        {
            throw new Exception("服务器错误,请稍候再试!");
        }

        return respStr;
    }

    /**
     * Returns book-name suggestions for a keyword; success needs status 1.
     */
    public List<String> searchBookName(String keyword) throws Exception
    {
        String url = buildUrl("/Api/Search/SearchBookName");

        Map<String, String> param = new HashMap<String, String>();
        param.put("keyword", keyword);

        String methodName = url.substring(url.lastIndexOf("/")+1);
        String respStr = null;
        try
        {
            respStr = doPost(url, param, String.class);
        } catch (Exception e)
        {
            throw new ServerException(methodName,e);
        }
        if (StringUtil.isEmpty(respStr))
        {
            throw new ServerException(methodName,"respStr is empty");
        }

        Result<List<String>> ret = null;
        try
        {
            ret = GsonUtil.getGson().fromJson(respStr,
                    new TypeToken<Result<List<String>>>() {}.getType());
        } catch (Exception e)
        {
        }

        // ret is tested for null first, so parseInt runs only on a parsed envelope; a non-numeric
        // status throws NumberFormatException out of this method rather than a ServerException.
        if (ret == null || Integer.parseInt(ret.getStatus()) != 1)
        {
            throw new ServerException(methodName,"data empty");
        }

        return ret.getReturnJSON();

    }


    /**
     * Updates nickname, gender and introduction, and uploads a new avatar when a file is given;
     * returns true only for status "1".
     */
    public boolean updateUserDetail(String userId, String userName, String gender, String userIntro, File file) throws Exception {
        String url = buildUrl("/Api/User/UpdateUserDetail");

        Map<String, String> param = new HashMap<String, String>();
        param.put("userId",userId);
        param.put("NickName",userName);
        param.put("Gender",gender);
        param.put("Intro",userIntro);

        Map<String, File> files=null;
        // File.length() is 0 for a missing or empty file, so only a real non-empty file is
        // attached as "userIconFile"; otherwise doUpload gets null and only the text fields go
        // out.
        if(file!=null && file.length()>0)
        {
            files=new HashMap<String, File>();
            files.put("userIconFile",file);
        }

        String methodName = url.substring(url.lastIndexOf("/")+1);
        String respStr = null;
        try
        {
            respStr = doUpload(files,url, param,String.class);
        } catch (Exception e)
        {
            throw new ServerException(methodName,e);
        }
        if (StringUtil.isEmpty(respStr))
        {
            throw new ServerException(methodName,"respStr is empty");
        }

        Result<String> ret = null;
        try
        {
            ret = GsonUtil.getGson().fromJson(respStr,
                    new TypeToken<Result<String>>() {}.getType());
        } catch (Exception e)
        {
        }
        if (ret == null)
        {
            throw new ServerException(methodName,"data convert exception");
        }
        if (!"1".equals(StringUtil.replaceTrim_R_N(ret.getStatus())))
        {
            throw new ServerException(methodName,ret.getMessage());
        }

        return true;
    }

    /**
     * 分享体验用户的阅读进度
     */
    public ExperienceInfo findUserExperience(String userID) throws Exception{
        // Reads the reading-experience summary of a user by GET; "UserId" is capitalised here,
        // unlike most older endpoints.
        String url = buildApiUrl("/User/FindUserExperience");
        Map<String, String> param = new HashMap<String, String>();
        param.put("UserId", userID);
        String methodName = url.substring(url.lastIndexOf("/")+1);
        String respStr = null;
        try
        {
            respStr = doGet(url, param,String.class);
        } catch (Exception e)
        {
            throw new ServerException(methodName,e);
        }

        if (StringUtil.isEmpty(respStr))
        {
            throw new ServerException(methodName,"respStr is empty");
        }

        Result<ExperienceInfo> ret = null;
        try
        {
            ret = GsonUtil.getGson().fromJson(respStr,
                    new TypeToken<Result<ExperienceInfo>>() {}.getType());
        } catch (Exception e)
        {
        }

        if (ret == null)
        {
            throw new ServerException(methodName,"data convert exception");
        }
        if (!"1".equals(StringUtil.replaceTrim_R_N(ret.getStatus())))
        {
            throw new ServerException(methodName,ret.getMessage());
        }

        return ret.getReturnJSON();
    }

    /**
     * Same request and checks as findUserExperience, returning the user's favourite categories.
     */
    public List<ExperienceCategoryInfo> findUserFavoriteCategories(String userID) throws Exception{
        String url = buildApiUrl("/User/FindUserFavoriteCategories");
        Map<String, String> param = new HashMap<String, String>();
        param.put("UserId", userID);
        String methodName = url.substring(url.lastIndexOf("/")+1);
        String respStr = null;
        try
        {
            respStr = doGet(url, param,String.class);
        } catch (Exception e)
        {
            throw new ServerException(methodName,e);
        }

        if (StringUtil.isEmpty(respStr))
        {
            throw new ServerException(methodName,"respStr is empty");
        }

        Result<List<ExperienceCategoryInfo>> ret = null;
        try
        {
            ret = GsonUtil.getGson().fromJson(respStr,
                    new TypeToken<Result<List<ExperienceCategoryInfo>>>() {}.getType());
        } catch (Exception e)
        {
        }

        if (ret == null)
        {
            throw new ServerException(methodName,"data convert exception");
        }
        if (!"1".equals(StringUtil.replaceTrim_R_N(ret.getStatus())))
        {
            throw new ServerException(methodName,ret.getMessage());
        }

        return ret.getReturnJSON();
    }

    /**
     * Same request and checks as findUserExperience, returning the user's reading-time entries.
     */
    public List<ExperienceReadTimeInfo> findUserReadTimes(String userID) throws Exception{
        String url = buildApiUrl("/User/FindUserReadTimes");
        Map<String, String> param = new HashMap<String, String>();
        param.put("UserId", userID);
        String methodName = url.substring(url.lastIndexOf("/")+1);
        String respStr = null;
        try
        {
            respStr = doGet(url, param,String.class);
        } catch (Exception e)
        {
            throw new ServerException(methodName,e);
        }

        if (StringUtil.isEmpty(respStr))
        {
            throw new ServerException(methodName,"respStr is empty");
        }

        Result<List<ExperienceReadTimeInfo>> ret = null;
        try
        {
            ret = GsonUtil.getGson().fromJson(respStr,
                    new TypeToken<Result<List<ExperienceReadTimeInfo>>>() {}.getType());
        } catch (Exception e)
        {
        }

        if (ret == null)
        {
            throw new ServerException(methodName,"data convert exception");
        }
        if (!"1".equals(StringUtil.replaceTrim_R_N(ret.getStatus())))
        {
            throw new ServerException(methodName,ret.getMessage());
        }

        return ret.getReturnJSON();
    }
    /**
     * Loads recharge options; returns null when the reply cannot be turned into an envelope, and
     * makes no status check.
     */
    public PayItemResult findRechargeConfigs(String userId) throws Exception{

        String url = buildApiUrl("/Config/FindRechargeConfigs");

        Map<String, String> param = new HashMap<String, String>();
        param.put("userID",userId);

        Type type=new TypeToken<Result<PayItemResult>>(){}.getType();
        Result<PayItemResult> ret = doPost(url,param,type);
        if(ret!=null){
            PayItemResult payItemResult=ret.getReturnJSON();
            // A lastUpdateTime of 0 means the server did not set one, so the envelope's system
            // time is used instead, e.g. 0 becomes the server's systemTime value for this reply.
            if(payItemResult!=null&&payItemResult.getLastUpdateTime()==0){
                payItemResult.setLastUpdateTime(ret.getSystemTime());//使用系统时间
            }
            return payItemResult;
        }else{
            return null;
        }
    }
    /**
     * 获取充值订单
     */
    public Map<String, String> createSmsPayOrder(String userID, int payMoney, int goldNum, String cmd,
                                                 String cmd2, String packagename) throws Exception
    {
        String url = "https://bookapp.example/SmsForBaiDu/payRequestByZW.aspx";

        Map<String, String> param = new HashMap<String, String>();
        param.put("userID", userID);
        param.put("payMoney", String.valueOf(payMoney));
        param.put("goldNum", String.valueOf(goldNum));
        param.put("type", cmd);
        param.put("mobile", cmd2);
        // The SIM subscriber id, package name, version code and channel let the server route the
        // SMS charge.
        param.put("imsi", SettingService.getImsi());
        param.put("packageName", packagename);
        param.put("versionCode", SettingService.getVersionCode()+"");
        param.put("channelName", SupperApplication.getChannelId());

        String methodName = url.substring(url.lastIndexOf("/")+1);
        String respStr = null;
        try
        {
            respStr = doPost(url, param, String.class);
        } catch (Exception e)
        {
            throw new ServerException(methodName,e);
        }
        if (StringUtil.isEmpty(respStr))
        {
            throw new ServerException(methodName,"respStr is empty");
        }

        Result<String> ret = null;
        try
        {
            ret = GsonUtil.getGson().fromJson(respStr,
                    new TypeToken<Result<String>>() {}.getType());
        } catch (Exception e)
        {
        }

        if (ret == null)
        {
            throw new ServerException(methodName,"data convert exception");
        }
        // On this endpoint success is status "0", not "1" as elsewhere in this class.
        if (!"0".equals(ret.getStatus()))
        {
            throw new ServerException(methodName,ret.getMessage());
        }
        Map<String, String> infoMap = ret.getExtendInfo();
        if (infoMap == null || infoMap.size() == 0)
        {
            throw new ServerException(methodName,"data empty");
        }
        return infoMap;
    }


    /**
     * Submits the SMS code for an SMS payment order; true is returned only when the trimmed status
     * is "0".
     */
    public boolean validateSmsPayCode(String outOrderID,String code) throws Exception{
        String url="https://bookapp.example/SmsForBaiDu/ValidateCodeByZW.aspx";

        Map<String, String> param=new HashMap<String, String>();
        param.put("orderID",outOrderID);
        param.put("code",code);

        Type type=new TypeToken<Result<String>>(){}.getType();
        Result<String> result=doPost(url,param,type);

        if(result==null){
            throw new Exception("验证码提交失败,result is null");
        }
        // A null or blank status gets its own message so it is not confused with a rejected code.
        if(result.getStatus()==null || result.getStatus().trim().length()==0){
            throw new Exception("验证码提交失败,status is empty");
        }
        if(!"0".equals(result.getStatus().trim())){
            throw new Exception("验证码提交失败,msg="+result.getMessage());
        }

        return true;
    }


    /**
     * Loads promoted apps for this channel and app version; IsWifi is "1" on Wi-Fi and "0"
     * otherwise.
     */
    public List<AppInfo> getAppsForChannel(boolean isWIFI) throws Exception
    {
        String url = buildUrl("GetAppsForChannelID");

        Map<String, String> param = new HashMap<String, String>();
        param.put("appVersion", "" + SettingService.getVersionCode());
        param.put("channelID", SupperApplication.getChannelId());
        param.put("IsWifi", isWIFI ? "1" : "0");

        String methodName = url.substring(url.lastIndexOf("/")+1);
        String respStr = null;
        try
        {
            respStr = doPost(url, param, String.class);
        } catch (Exception e)
        {
            throw new ServerException(methodName,e);
        }
        if (StringUtil.isEmpty(respStr))
        {
            throw new ServerException(methodName,"respStr is empty");
        }

        Result<List<AppInfo>> ret = null;
        try
        {
            ret = GsonUtil.getGson().fromJson(respStr,
                    new TypeToken<Result<List<AppInfo>>>() {}.getType());
        } catch (Exception e)
        {
        }
        if (ret == null)
        {
            throw new ServerException(methodName,"data convert exception");
        }
        if (!"1".equals(StringUtil.replaceTrim_R_N(ret.getStatus())))
        {
            throw new ServerException(methodName,ret.getMessage());
        }

        return ret.getReturnJSON();
    }

    /**
     * Posts a caller-built parameter string to a caller-given URL inside an existing server
     * session; the session id is sent as the "ASP.NET_SessionId" cookie through the header-map
     * overload of doPost.
     */
    public boolean submitWithSessionCookie(String url, String params, String jsessionID) throws Exception {
        Map<String, String> param=new HashMap<String, String>();
        param.put("param",params);

        Map<String, String> h=new HashMap<String, String>();
        h.put("Cookie","ASP.NET_SessionId="+jsessionID);

        String methodName = url.substring(url.lastIndexOf("/")+1);
        String respStr = null;
        try
        {
            respStr = doPost(url, param, String.class, h);
        } catch (Exception e)
        {
            throw new ServerException(methodName,e);
        }
        if (StringUtil.isEmpty(respStr))
        {
            throw new ServerException(methodName,"respStr is empty");
        }

        Result<String> ret = null;
        try
        {
            ret = GsonUtil.getGson().fromJson(respStr,
                    new TypeToken<Result<String>>() {}.getType());
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        if (ret == null)
        {
            throw new ServerException(methodName,"data convert exception");
        }
        // Only status "0" counts as failure and throws the server message; any other status
        // returns true.
        if (ret.getStatus().equals("0"))
        {
            throw new Exception(ret.getMessage());
        }
        return true;
    }

    /**
     * Returns the hot search keywords as the raw reply text from a parameterless GET; parsing is
     * left to the caller.
     */
    public String getHotSearchKeys() throws Exception {
        String url=buildUrl("Searchhotkeys");

        String methodName = url.substring(url.lastIndexOf("/")+1);
        String respStr = null;
        try
        {
            respStr = doGet(url,String.class);
        } catch (Exception e)
        {
            throw new ServerException(methodName,e);
        }
        if (StringUtil.isEmpty(respStr))
        {
            throw new ServerException(methodName,"respStr is empty");
        }
        return respStr;
    }

    /**
     * 更换手机号码
     */
    public boolean changeTel(String oldphone,String newphone,String code) throws Exception{
        String url=buildUrl("ChangeTel");

        Map<String, String> param=new HashMap<String, String>();
        param.put("oldphone",oldphone);
        param.put("newphone",newphone);
        param.put("code",code);
        String methodName = url.substring(url.lastIndexOf("/")+1);
        String respStr = null;
        try
        {
            respStr = doPost(url, param, String.class);
        } catch (Exception e)
        {
            throw new ServerException(methodName,e);
        }
        if (StringUtil.isEmpty(respStr))
        {
            throw new ServerException(methodName,"respStr is empty");
        }
        Result<String[]> ret = null;
        try
        {
            ret = GsonUtil.getGson().fromJson(respStr,
                    new TypeToken<Result<String[]>>() {}.getType());
        } catch (Exception e)
        {
        }
        if (ret == null)
        {
            throw new ServerException(methodName,"data convert exception");
        }
        // Status mapping: "0" server error, "2" user already exists, "3" wrong code, "99" bad
        // parameters, "1" success; any other status throws the server's message.
        if (ret.getStatus().equals("0"))
        {
            throw new Exception("服务器异常!");
        }else if(ret.getStatus().equals("2")){
            throw new Exception("用户已经存在!");
        }else if(ret.getStatus().equals("3")){
            throw new Exception("验证码错误!");
        }else if(ret.getStatus().equals("99")){
            throw new Exception("params is Exception!");
        }
        else if(!ret.getStatus().equals("1")){
            throw new ServerException(methodName,ret.getMessage());
        }
        return true;
    }


    /**
     * 通过userID获取所有分类列表
     *
     * @param userId 用户ID
     */
    public String getAllCategoryByUserId(String userId)
            throws Exception
    {
        String url = buildUrl("GetAllCategoryByUserID");

        Map<String, String> param = new HashMap<String, String>();
        param.put("userID", userId);

        String methodName = url.substring(url.lastIndexOf("/")+1);
        String respStr = null;
        try
        {
            respStr = doPost(url, param, String.class);
        } catch (Exception e)
        {
            throw new ServerException(methodName,e);
        }
        if (StringUtil.isEmpty(respStr))
        {
            throw new ServerException(methodName,"respStr is empty");
        }
        return respStr;
    }

    /**
     * 通过userID获取书架的所有书
     *
     * @param userId 用户ID
     * @param pwd    密码
     */
    public List<UpdateProgressParam> getProgressBooksByUserId(String userId,
                                                              String pwd) throws Exception
    {
        String url = buildUrl("GetProgressBookByUserID");

        Map<String, String> param = new HashMap<String, String>();
        param.put("userid", userId);
        param.put("password", pwd);

        String methodName = url.substring(url.lastIndexOf("/")+1);
        String respStr = null;
        try
        {
            respStr = doPost(url, param, String.class);
        } catch (Exception e)
        {
            throw new ServerException(methodName,e);
        }
        if (StringUtil.isEmpty(respStr))
        {
            throw new ServerException(methodName,"respStr is empty");
        }

        Result<List<UpdateProgressParam>> ret = null;
        try
        {
            ret = GsonUtil.getGson().fromJson(
                    respStr, new TypeToken<Result<List<UpdateProgressParam>>>() {}.getType());
        } catch (Exception e)
        {
        }
        if (ret == null)
        {
            throw new ServerException(methodName,"data convert exception");
        }
        if (ret.getReturnJSON() == null)
        {
            throw new ServerException(methodName,"data empty");
        }
        return ret.getReturnJSON();
    }

    /**
     * 分页获取分类下的书籍
     *
     * @param userId     用户ID
     * @param pwd        密码
     * @param categoryId 分类ID
     * @param pageNumber 页码
     */
    public List<UpdateProgressParam> getProgressBooksByCategory(String userId,
                                                                String pwd, String categoryId, String pageNumber) throws Exception
    {
        String url = buildUrl("getProgrossBookByCategoryID");

        Map<String, String> param = new HashMap<String, String>();
        param.put("userid", userId);
        param.put("password", pwd);
        param.put("pageNumber", pageNumber);
        param.put("categoryID", categoryId);

        String methodName = url.substring(url.lastIndexOf("/")+1);
        String respStr = null;
        try
        {
            respStr = doPost(url, param, String.class);
        } catch (Exception e)
        {
            throw new ServerException(methodName,e);
        }
        if (StringUtil.isEmpty(respStr))
        {
            throw new ServerException(methodName,"respStr is empty");
        }

        Result<List<UpdateProgressParam>> ret = null;
        try
        {
            ret = GsonUtil.getGson()
                    .fromJson(respStr, new TypeToken<Result<List<UpdateProgressParam>>>() {}.getType());
        } catch (Exception e)
        {
        }
        // 兼容接口未处理异常返回string结果，作特殊处理
        if (ret == null)
        {
            throw new ServerException(methodName,"data convert exception");
        }

        if (ret.getReturnJSON() == null)
        {
            throw new ServerException(methodName,"data empty");
        }
        return ret.getReturnJSON();
    }

    /**
     * 删除某用户的某本书
     **/

    public boolean deleteBookProgress(String userID, String bookID)
            throws Exception
    {
        String url = buildUrl("DeleteBookProgressByID");

        Map<String, String> param = new HashMap<String, String>();
        param.put("userID", userID);
        param.put("bookID", bookID);

        String methodName = url.substring(url.lastIndexOf("/")+1);
        String respStr = null;
        try
        {
            respStr = doPost(url, param, String.class);
        } catch (Exception e)
        {
            throw new ServerException(methodName,e);
        }
        if (StringUtil.isEmpty(respStr))
        {
            throw new ServerException(methodName,"respStr is empty");
        }
        Result<String[]> ret = null;
        try
        {
            ret = GsonUtil.getGson().fromJson(
                    respStr, new TypeToken<Result<String[]>>() {}.getType());
        } catch (Exception e)
        {
        }
        if (ret == null)
        {
            throw new ServerException(methodName,"data convert exception");
        }
        if (!ret.getStatus().equals("1"))
        {
            throw new ServerException(methodName,ret.getMessage());
        }
        return true;
    }

    /**
     * 通过关键字查询书籍
     *
     * @param userId  用户ID
     * @param keyWord 关键字
     */
    public List<UpdateProgressParam> getProgressBooksByKeyWords(
            String userId, String keyWord) throws Exception
    {
        String url = buildUrl("GetProgrossBooksByKeyWords");

        Map<String, String> param = new HashMap<String, String>();
        param.put("userID", userId);
        param.put("keywords", keyWord);

        String methodName = url.substring(url.lastIndexOf("/")+1);
        String respStr = null;
        try
        {
            respStr = doPost(url, param, String.class);
        } catch (Exception e)
        {
            throw new ServerException(methodName,e);
        }
        if (StringUtil.isEmpty(respStr))
        {
            throw new ServerException(methodName,"respStr is empty");
        }

        Result<List<UpdateProgressParam>> ret = null;
        try
        {
            ret = GsonUtil.getGson()
                    .fromJson(respStr, new TypeToken<Result<List<UpdateProgressParam>>>() {}.getType());
        } catch (Exception e)
        {
        }
        // 兼容接口未处理异常返回string结果，作特殊处理
        if (ret == null)
        {
            throw new ServerException(methodName,"data convert exception");
        }

        if (ret.getReturnJSON() == null)
        {
            throw new ServerException(methodName,"data empty");
        }
        return ret.getReturnJSON();
    }

    /**
     * 服务器判断和更新用户笔记信息
     */
    public boolean updateUserNoteProgress(String userID, String jsonData)
            throws Exception
    {
        String url = buildUrl("UpdateUserNoteProgress");

        Map<String, String> param = new HashMap<String, String>();
        param.put("userID", userID);
        param.put("platFormType", "android");
        param.put("jsonData", jsonData);

        String methodName = url.substring(url.lastIndexOf("/")+1);
        String respStr = null;
        try
        {
            respStr = doPost(url, param, String.class);
        } catch (Exception e)
        {
            throw new ServerException(methodName,e);
        }
        if (StringUtil.isEmpty(respStr))
        {
            throw new ServerException(methodName,"respStr is empty");
        }

        Result<String[]> ret = null;
        try
        {
            ret = GsonUtil.getGson().fromJson(
                    respStr, new TypeToken<Result<String[]>>() {}.getType());
        } catch (Exception e)
        {
        }

        if (ret == null)
        {
            throw new ServerException(methodName,"data convert exception");
        }

        return ret.getStatus().equals("1");
    }

    /**
     * 获取所有用户笔记信息
     */
    public List<UserNotesALLBookInfo> getUserNoteBookIds(String userID)
            throws Exception
    {
        String url = buildUrl("getUserNoteBookIDForUserID");

        Map<String, String> param = new HashMap<String, String>();
        param.put("userID", userID);
        param.put("platFormType", "android");

        String methodName = url.substring(url.lastIndexOf("/")+1);
        String respStr = null;
        try
        {
            respStr = doPost(url, param, String.class);
        } catch (Exception e)
        {
            throw new ServerException(methodName,e);
        }
        if (StringUtil.isEmpty(respStr))
        {
            throw new ServerException(methodName,"respStr is empty");
        }

        Result<List<UserNotesALLBookInfo>> ret = null;
        try
        {
            ret = GsonUtil.getGson().fromJson(
                    respStr, new TypeToken<Result<List<UserNotesALLBookInfo>>>() {}.getType());
        } catch (Exception e)
        {
        }

        if (ret == null)
        {
            throw new ServerException(methodName,"data convert exception");
        }
        if (ret.getReturnJSON() == null)
        {
            throw new ServerException(methodName,"data empty");
        }
        return ret.getReturnJSON();
    }

    /**
     * 通过书ID获取笔记信息
     */
    public List<UpdateUserNotesInfo> getUserNoteProgressByBookId(String userID,
                                                                 String bookID) throws Exception
    {
        String url = buildUrl("getUserNoteProgressByBookID");

        Map<String, String> param = new HashMap<String, String>();
        param.put("userID", userID);
        param.put("bookID", bookID);
        param.put("platFormType", "android");

        String methodName = url.substring(url.lastIndexOf("/")+1);
        String respStr = null;
        try
        {
            respStr = doPost(url, param, String.class);
        } catch (Exception e)
        {
            throw new ServerException(methodName,e);
        }
        if (StringUtil.isEmpty(respStr))
        {
            throw new ServerException(methodName,"respStr is empty");
        }

        Result<List<UpdateUserNotesInfo>> ret = null;
        try
        {
            ret = GsonUtil.getGson().fromJson(
                    respStr, new TypeToken<Result<List<UpdateUserNotesInfo>>>() {}.getType());
        } catch (Exception e)
        {
        }

        if (ret == null)
        {
            throw new ServerException(methodName,"data convert exception");
        }
        if (ret.getReturnJSON() == null
                || ret.getReturnJSON().size() == 0)
        {
            throw new ServerException(methodName,"data empty");
        }
        return ret.getReturnJSON();
    }

    /**
     * 签到请求
     *
     * @param userID      用户ID
     * @param requestTime 请求日期
     * @return 包含 today、isLuckyDraw、prizeName 和 punch(List<Punch>) 的结果
     */
    public HashMap<String, Object> getSignDetailForUser(String userID, String requestTime) throws Exception {

        String url = buildUrl("getSignDetailForUser");

        Map<String, String> param = new HashMap<String, String>();
        param.put("userID", userID);
        param.put("requestTime", requestTime);
        String methodName = url.substring(url.lastIndexOf("/")+1);
        String respStr = null;
        try
        {
            respStr = doPost(url, param, String.class);
        } catch (Exception e)
        {
            throw new ServerException(methodName,e);
        }
        if (StringUtil.isEmpty(respStr))
        {
            throw new ServerException(methodName,"respStr is empty");
        }

        Result<List<Punch>> ret = null;
        try
        {
            ret = GsonUtil.getGson().fromJson(
                    respStr, new TypeToken<Result<List<Punch>>>() {}.getType());
        } catch (Exception e)
        {
        }

        if (ret == null)
        {
            throw new ServerException(methodName,"data convert exception");
        }
        if (!"1".equalsIgnoreCase(StringUtil.replaceTrim_R_N(ret.getStatus())))
        {
            throw new Exception("msg:" + ret.getMessage());
        }
        HashMap<String, Object> resultMap = new HashMap<String, Object>();

        // Keys are renamed for callers: currentDate becomes "today", while isLuckyDraw and
        // prizeName keep their names.
        resultMap.put("today", ret.getExtendInfo().get("currentDate"));
        resultMap.put("isLuckyDraw", ret.getExtendInfo().get("isLuckyDraw"));
        resultMap.put("prizeName", ret.getExtendInfo().get("prizeName"));
        resultMap.put("punch", ret.getReturnJSON());

        return resultMap;
    }

    /**
     * 用户签到
     *
     * @param userID      用户ID
     */
    public int userSign(String userID, String idfaWithCrc, String requestTime, int mianfei, boolean isBuqian) throws Exception {

        String url = buildUrl("UserSignAction");

        Map<String, String> param = createBaseParams();
        param.put("userID", userID);
        param.put("channelID", idfaWithCrc);
        param.put("jsonData", requestTime);
        param.put("subGoldNum", String.valueOf(mianfei));
        if(!isBuqian){
            param.put("isSupplement",String.valueOf(1));
        }else{
            param.put("isSupplement",String.valueOf(0));
        }

        String methodName = url.substring(url.lastIndexOf("/")+1);
        String respStr = null;
        try
        {
            respStr = doPost(url, param, String.class);
        } catch (Exception e)
        {
            throw new ServerException(methodName,e);
        }
        if (StringUtil.isEmpty(respStr))
        {
            throw new ServerException(methodName,"respStr is empty");
        }

        Result<List<Object>> ret = null;
        try
        {
            ret = GsonUtil.getGson().fromJson(
                    respStr, new TypeToken<Result<List<Object>>>() {}.getType());
        } catch (Exception e)
        {
        }
        if (ret == null)
        {
            throw new ServerException(methodName,"data convert exception");
        }

        // The result code is the numeric status, e.g. "2" gives 2; a null or non-numeric status
        // falls back to 0, and callers interpret the codes.
        int retResult = 0;
        try
        {
            retResult = Integer.parseInt(ret.getStatus());
        } catch (Exception e)
        {

        }
        return retResult;
    }


    /**
     * 是否可以补签VIP
     */
    public boolean isSupplementForVip(String userID,String requestTime) throws Exception{

        String url=buildUrl("IsSupplementForVIP");

        HashMap<String,String> param=new HashMap<String, String>();
        param.put("userID",userID);
        param.put("requestTime",requestTime);

        String methodName = url.substring(url.lastIndexOf("/")+1);
        String respStr = null;
        try
        {
            respStr = doPost(url, param, String.class);
        } catch (Exception e)
        {
            throw new ServerException(methodName,e);
        }
        if (StringUtil.isEmpty(respStr))
        {
            throw new ServerException(methodName,"respStr is empty");
        }

        Result<List<Object>> ret = null;
        try
        {
            ret = GsonUtil.getGson().fromJson(
                    respStr, new TypeToken<Result<List<Object>>>() {}.getType());
        } catch (Exception e)
        {
        }
        if (ret == null)
        {
            throw new ServerException(methodName,"data convert exception");
        }

        Map<String, String> infoMap = ret.getExtendInfo();
        // A missing extendInfo or key throws inside the try and is reported as a data conversion
        // failure, as is a non-numeric count.
        try
        {
            return Integer.parseInt(infoMap.get("UserRemainNum")
                    .toString()) == 0;
        }catch (Exception e)
        {
            throw new ServerException(methodName,"data convert exception");
        }
    }

    /**
     * Lists sign-in lottery prizes using only the base parameters; no status check is made, so
     * returnJSON is returned as parsed.
     */
    public List<Prize> getSignLuckyDetails() throws Exception{
        String url=buildUrl("getSignLuckyDetails");

        Map<String, String> param=BaseApi.createBaseParams();

        String methodName = url.substring(url.lastIndexOf("/")+1);
        String respStr = null;
        try
        {
            respStr = doPost(url, param, String.class);
        } catch (Exception e)
        {
            throw new ServerException(methodName,e);
        }
        if (StringUtil.isEmpty(respStr))
        {
            throw new ServerException(methodName,"respStr is empty");
        }

        Result<List<Prize>> ret = null;
        try
        {
            ret = GsonUtil.getGson().fromJson(
                    respStr, new TypeToken<Result<List<Prize>>>() {}.getType());
        } catch (Exception e)
        {
        }
        if (ret == null)
        {
            throw new ServerException(methodName,"data convert exception");
        }

        return ret.getReturnJSON();
    }
    /**
     * 获取首充状态
     *
     * @param userID 用户ID
     * @return rechargestatus: 0未完成首次充值, 1未领取奖励, 2已经领取奖励
     */
    public String checkFirstRechargeStatus(String userID) throws Exception
    {

        String url = buildUrl("CheckUserFirstRecharge");

        Map<String, String> param = new HashMap<String, String>();
        param.put("userID", userID);

        String methodName = url.substring(url.lastIndexOf("/")+1);
        String respStr = null;
        try
        {
            respStr = doPost(url, param, String.class);
        } catch (Exception e)
        {
            throw new ServerException(methodName,e);
        }
        if (StringUtil.isEmpty(respStr))
        {
            throw new ServerException(methodName,"respStr is empty");
        }

        Result<String[]> ret = null;
        try
        {
            ret = GsonUtil.getGson().fromJson(
                    respStr, new TypeToken<Result<String[]>>() {}.getType());
        } catch (Exception e)
        {
        }
        if (ret == null)
        {
            throw new ServerException(methodName,"data convert exception");
        }

        if (ret.getStatus().equals("0"))
        {
            throw new ServerException(methodName,ret.getMessage());
        }

        if(ret.getExtendInfo()==null || ret.getExtendInfo().size()==0){
            throw new ServerException(methodName,"data empty");
        }

        return ret.getExtendInfo().get("rechargestatus");
    }


    /**
     * 获取首次充值状态
     *
     * @param userID 用户ID
     */
    public FirstRechargeStatus getFirstRechargeStatus(String userID) throws Exception
    {
        String url = buildUrl("CheckUserFirstRecharge");

        Map<String, String> param = new HashMap<String, String>();
        param.put("userID", userID);

        String methodName = url.substring(url.lastIndexOf("/")+1);
        String respStr = null;
        try
        {
            respStr = doPost(url, param, String.class);
        } catch (Exception e)
        {
            throw new ServerException(methodName,e);
        }
        if (StringUtil.isEmpty(respStr))
        {
            throw new ServerException(methodName,"respStr is empty");
        }

        Result<String[]> ret = null;
        try
        {
            ret = GsonUtil.getGson().fromJson(
                    respStr, new TypeToken<Result<String[]>>() {}.getType());
        } catch (Exception e)
        {
        }

        if (ret == null)
        {
            throw new ServerException(methodName,"data convert exception");
        }

        String status=ret.getStatus();
        if(StringUtil.isEmpty(status) || status.equals("0")){
            throw new ServerException(methodName,ret.getMessage());
        }

        Map<String, String> map=ret.getExtendInfo();
        if(map==null || map.size()==0){
            throw new ServerException(methodName,"data empty");
        }

        String rechargeStatus=map.get("rechargestatus");
        if(StringUtil.isEmpty(rechargeStatus)){
            throw new ServerException(methodName,"data convert exception");
        }

        // Trimmed before matching, so " 1 " maps to un_receive; "0" is un_completed, "2"
        // already_receive, anything else throws.
        rechargeStatus=rechargeStatus.trim();

        FirstRechargeStatus status_result=null;
        if(rechargeStatus.equals("0")){
            status_result=FirstRechargeStatus.un_completed;
        }else if(rechargeStatus.equals("1")){
            status_result=FirstRechargeStatus.un_receive;
        }else if(rechargeStatus.equals("2")){
            status_result=FirstRechargeStatus.already_receive;
        }else{
            throw new ServerException(methodName,"data convert exception");
        }

        return status_result;
    }


    /**
     * 用户个人详细信息
     */
    public PersonHomePageUserInfo getUserDetail(String userId) throws Exception
    {
        String url = buildUrl("/Api/User/UserDetail");

        Map<String, String> param = new HashMap<String, String>();
        param.put("userId", userId);

        String methodName = url.substring(url.lastIndexOf("/")+1);
        String respStr = null;
        try
        {
            respStr = doGet(url, param,String.class);
        } catch (Exception e)
        {
            throw new ServerException(methodName,e);
        }

        if (StringUtil.isEmpty(respStr))
        {
            throw new ServerException(methodName,"respStr is empty");
        }

        Result<PersonHomePageUserInfo> ret = null;
        try
        {
            ret = GsonUtil.getGson().fromJson(respStr,
                    new TypeToken<Result<PersonHomePageUserInfo>>() {}.getType());
        } catch (Exception e)
        {
        }

        if (ret == null) {
            throw new ServerException(methodName, "data convert exception");
        }

        if(!"1".equals(StringUtil.replaceTrim_R_N(ret.getStatus()))) {
            throw new ServerException(methodName, ret.getMessage());
        }

        PersonHomePageUserInfo info = ret.getReturnJSON();

        return info;
    }

    /**
     * 用户书架信息
     */
    public List<Book> findBookProgressList(String userId, String page) throws Exception
    {
        String url = buildUrl("/WebApi/User/FindBookProgressList");

        Map<String, String> param = new HashMap<String, String>();
        param.put("userId", userId);
        param.put("page", page);

        String methodName = url.substring(url.lastIndexOf("/")+1);
        String respStr = null;
        try
        {
            respStr = doGet(url, param,String.class);
        } catch (Exception e)
        {
            throw new ServerException(methodName,e);
        }

        if (StringUtil.isEmpty(respStr))
        {
            throw new ServerException(methodName,"respStr is empty");
        }

        Result<List<Book>> ret = null;
        try
        {
            ret = GsonUtil.getGson().fromJson(respStr,
                    new TypeToken<Result<List<Book>>>() {}.getType());
        } catch (Exception e)
        {
        }

        if (ret == null) {
            throw new ServerException(methodName, "data convert exception");
        }

        if(!"1".equals(StringUtil.replaceTrim_R_N(ret.getStatus()))) {
            throw new ServerException(methodName, ret.getMessage());
        }

        List<Book> books = ret.getReturnJSON();

        return books;
    }

    /**
     * 个性化类别列表
     */
    public List<String> findUserCategories(String userId) throws Exception{

        String url = buildUrl("/WebApi/User/FindUserCategories");

        Map<String, String> param = new HashMap<String, String>();
        param.put("userId", userId);

        String methodName = url.substring(url.lastIndexOf("/")+1);
        String respStr = null;
        try
        {
            respStr = doGet(url, param,String.class);
        } catch (Exception e)
        {
            throw new ServerException(methodName,e);
        }

        if (StringUtil.isEmpty(respStr))
        {
            throw new ServerException(methodName,"respStr is empty");
        }

        Result<List<String>> ret = null;
        try
        {
            ret = GsonUtil.getGson().fromJson(respStr,
                    new TypeToken<Result<List<String>>>() {}.getType());
        } catch (Exception e)
        {
        }

        if (ret == null) {
            throw new ServerException(methodName, "data convert exception");
        }

        if(!"1".equals(StringUtil.replaceTrim_R_N(ret.getStatus()))) {
            throw new ServerException(methodName, ret.getMessage());
        }

        return ret.getReturnJSON();
    }

    /**
     * 保存个性化类别,保存成功 返回true
     */
    public boolean saveUserCategory(String userId, String categoryIds) throws Exception {

        String url = buildUrl("/WebApi/User/SaveUserCategory");

        Map<String, String> param = new HashMap<String, String>();
        param.put("userId", userId);
        param.put("CategoryIds", categoryIds);

        String methodName = url.substring(url.lastIndexOf("/")+1);
        String respStr = null;
        try
        {
            respStr = doPost(url, param,String.class);
        } catch (Exception e)
        {
            throw new ServerException(methodName,e);
        }

        if (StringUtil.isEmpty(respStr))
        {
            throw new ServerException(methodName,"respStr is empty");
        }

        JSONObject jsonObject = null;
        try
        {
            jsonObject = new JSONObject(respStr);
        } catch (Exception e)
        {
        }

        // Any reply that is not a JSON object is reported with the same "respStr is empty" message
        // as a blank reply.
        if (jsonObject == null) {
            throw new ServerException(methodName, "respStr is empty");
        }

        // getBoolean throws when isSuccess is missing or not a boolean, and that also becomes a
        // ServerException.
        try {
            return jsonObject.getBoolean("isSuccess");
        } catch(Exception e) {
            throw new ServerException(methodName, "respStr is empty");
        }
    }

    /**
     * 根据用户所选的个性化类别获取书籍
     */
    public List<Book> findUserCategoryBooks(String userId) throws Exception {

        String url = buildUrl("/WebApi/User/FindUserCategoryBooks");

        Map<String, String> param = new HashMap<String, String>();
        param.put("userId", userId);

        String methodName = url.substring(url.lastIndexOf("/")+1);
        String respStr = null;
        try
        {
            respStr = doGet(url, param,String.class);
        } catch (Exception e)
        {
            throw new ServerException(methodName,e);
        }

        if (StringUtil.isEmpty(respStr))
        {
            throw new ServerException(methodName,"respStr is empty");
        }

        Result<List<Book>> ret = null;
        try
        {
            ret = GsonUtil.getGson().fromJson(respStr,
                    new TypeToken<Result<List<Book>>>() {}.getType());
        } catch (Exception e)
        {
        }

        if (ret == null) {
            throw new ServerException(methodName, "data convert exception");
        }

        if(!"1".equals(StringUtil.replaceTrim_R_N(ret.getStatus()))) {
            throw new ServerException(methodName, ret.getMessage());
        }

        return ret.getReturnJSON();
    }

    /**
     * 上传书籍列表
     */
    public List<UploadListSaveInfo> getMd5ByUserId(String userID)
            throws Exception
    {
        String url = buildUrl("GetMD5ByUserID");

        Map<String, String> param = new HashMap<String, String>();
        param.put("userId", userID);

        String methodName = url.substring(url.lastIndexOf("/")+1);
        String respStr = null;
        try
        {
            respStr = doPost(url, param, String.class);
        } catch (Exception e)
        {
            throw new ServerException(methodName,e);
        }
        if (StringUtil.isEmpty(respStr))
        {
            throw new ServerException(methodName,"respStr is empty");
        }
        Result<List<UploadListSaveInfo>> ret = null;
        try
        {
            ret = GsonUtil.getGson().fromJson(respStr,
                    new TypeToken<Result<List<UploadListSaveInfo>>>() {}.getType());
        } catch (Exception e)
        {
        }
        if (ret == null)
        {
            throw new ServerException(methodName,"data convert exception");
        }
        if (!"1".equals(StringUtil.replaceTrim_R_N(ret.getStatus())))
        {
            throw new ServerException(methodName,ret.getMessage());
        }

        return ret.getReturnJSON();
    }

    /**
     * 上传书籍列表
     */
    public List<Book> getUploadBooksByKeyWords(String userID,String keyWord)
            throws Exception
    {
        String url = buildUrl("GetProgrossBooksByKeyWords");

        Map<String, String> param = new HashMap<String, String>();
        param.put("userID", userID);
        param.put("keywords", keyWord);
        param.put("type", "upload");

        String methodName = url.substring(url.lastIndexOf("/")+1);
        String respStr = null;
        try
        {
            respStr = doPost(url, param, String.class);
        } catch (Exception e)
        {
            throw new ServerException(methodName,e);
        }
        if (StringUtil.isEmpty(respStr))
        {
            throw new ServerException(methodName,"respStr is empty");
        }
        Result<List<Book>> ret = null;
        try
        {
            ret = GsonUtil.getGson().fromJson(respStr,
                    new TypeToken<Result<List<Book>>>() {}.getType());
        } catch (Exception e)
        {
        }
        if (ret == null)
        {
            throw new ServerException(methodName,"data convert exception");
        }

        if (ret.getReturnJSON() == null)
		{
			throw new ServerException(methodName, "data empty");
		}


		return ret.getReturnJSON();
	}

	/**
	 * 获取发现页配置信息
	 */
	public List<Found> getFoundConfig(String userID) throws Exception
	{
		String url = buildUrl("GetFoundConfigInfo");

		Map<String, String> param = createBaseParams();
		param.put("userID", userID);

		String methodName = url.substring(url.lastIndexOf("/") + 1);
		String respStr = null;
		try
		{
			respStr = doGet(url, param, String.class);
		} catch (Exception e)
		{
			throw new ServerException(methodName, e);
		}
		if (StringUtil.isEmpty(respStr))
		{
			throw new ServerException(methodName, "respStr is empty");
		}

		Result<List<Found>> ret = null;
		try
		{
			ret = GsonUtil.getGson().fromJson(
					respStr, new TypeToken<Result<List<Found>>>()
					{
					}.getType());
		} catch (Exception e)
		{
		}
		if (ret == null)
		{
			throw new ServerException(methodName, "data convert exception");
		}

		if (ret.getReturnJSON() == null)
		{
			throw new ServerException(methodName, "respStr is empty");
		}

		return ret.getReturnJSON();
	}

	/**
	 * 获取补丁信息
	 *
	 * @param appVersion 当前主版本号
	 * @param patch
	 *            当前补丁包版本
	 * @return 如果有新补丁 返回 补丁对应的信息
	 */
	public PatchModel getHotRepair(int appVersion, int patch)
			throws Exception
	{
		String url = buildUrl("GetHotRepair");
		Map<String, String> param = new HashMap<String, String>();
		param.put("appType", "android");
		param.put("appVer", appVersion + "");
		param.put("patchVer", patch + "");
		String methodName = url.substring(url.lastIndexOf("/")+1);
		String respStr = null;
		try
		{
			respStr = doPost(url, param, String.class);
		} catch (Exception e)
		{
			throw new ServerException(methodName, e);
		}
		if (StringUtil.isEmpty(respStr))
		{
			throw new ServerException(methodName, "respStr is empty");
		}

		Result<Map<String, String>> ret = null;
		try
		{
			ret = GsonUtil.getGson().fromJson(respStr,
					new TypeToken<Result<Map<String, String>>>() {}.getType());
		} catch (Exception e)
		{
		}

		if (ret == null)
		{
			throw new ServerException(methodName, "data convert exception");
		}

		if (!"1".equals(StringUtil.replaceTrim_R_N(ret.getStatus())))
		{
			throw new ServerException(methodName, ret.getMessage());
		}

		Map<String, String> infoMap = ret.getExtendInfo();
		// Each nested check returns null on failure rather than throwing, so a missing key or
		// empty map simply means no patch.
		if (infoMap != null && infoMap.containsKey("haveNew"))
		{
			if ("true".equalsIgnoreCase(infoMap.get("haveNew")))
			{
				Map<String, String> map = ret.getReturnJSON();
				if (map != null && map.size() != 0)
				{
					String patchVerStr = map.get("patchVer");
					if (!StringUtil.isEmpty(patchVerStr))
					{
						String appVerStr = map.get("appVer");
						if (!StringUtil.isEmpty(appVerStr))
						{
							// Integer.parseInt on non-numeric text throws NumberFormatException,
							// which leaves this method unwrapped.
							int appVerInt = Integer.parseInt(appVerStr);
							int patchVerInt = Integer.parseInt(patchVerStr);
							// 判断当前版本和返回的版本信息一致，并且服务器版本大于当前的patch版本
							if (appVersion == appVerInt
									&& patchVerInt > patch)
							{
								String patchUrl = map.get("patchUrl");
								return new PatchModel(
										patchVerInt, patchUrl, appVersion);
							}
						}
					}
				}
			}
		}
		return null;
	}


    /**
     * Creates a payment order for a recharge option; the config id is written into the caller's
     * own map, and the order fields come back as a string map.
     */
    public Map<String,String> createAlipayOrder(Map<String,String> params,String configID) throws Exception{
        String url=buildApiUrl("/Order/CreateAlipayOrder");

        Map<String,String> resultMap=null;
        try{
            params.put("RechargeConfigId",configID);

            // The raw reply is logged before parsing so a bad order reply can be inspected.
            String jsonResult=doPost(url,params,String.class);
            LogUtil.e(TAG,"createAlipayPayOrder(),resultStr="+jsonResult);
            Type type=new TypeToken<Result<Map<String,String>>>(){}.getType();
            Result<Map<String,String>> result=GsonUtil.getGson().fromJson(jsonResult,type);
            if(result!=null){
                resultMap=result.getReturnJSON();
            }
        }catch (Exception e){
            throw new Exception("支付宝订单创建失败");
        }

        if(resultMap==null || resultMap.size()==0){
            throw new Exception("支付宝订单创建失败");
        }
        return resultMap;
    }

    /**
     * Same flow as createAlipayOrder against the CreateWechatOrder endpoint, using the Type
     * overload of doPost to parse directly.
     */
    public Map<String,String> createWechatOrder(Map<String,String> params,String configID) throws Exception{
        String url=buildApiUrl("/Order/CreateWechatOrder");
        Map<String,String> resultMap=null;
        try{
            params.put("RechargeConfigId",configID);

            Type type=new TypeToken<Result<Map<String,String>>>(){}.getType();
            Result<Map<String,String>> result=doPost(url,params,type);
            if(result!=null){
                resultMap=result.getReturnJSON();
            }
        }catch (Exception e){
            throw new Exception("微信订单创建失败");
        }

        if(resultMap==null || resultMap.size()==0){
            throw new Exception("微信订单创建失败");
        }
        return resultMap;
    }

    /**
     * Same flow against the CreateTenPayOrder endpoint.
     */
    public Map<String,String> createTenPayOrder(Map<String,String> params,String configID) throws Exception{
        String url=buildApiUrl("/Order/CreateTenPayOrder");
        Map<String,String> resultMap=null;
        try{
            params.put("RechargeConfigId",configID);

            Type type=new TypeToken<Result<Map<String,String>>>(){}.getType();
           Result<Map<String,String>> result=doPost(url,params,type);
            if(result!=null){
                resultMap=result.getReturnJSON();
            }
        }catch (Exception e){
            throw new Exception("QQ钱包订单创建失败");
        }

        if(resultMap==null || resultMap.size()==0){
            throw new Exception("QQ钱包订单创建失败");
        }
        return resultMap;
    }

    /**
     * Same flow against the CreateUnionPayOrder endpoint.
     */
    public Map<String,String> createUnionPayOrder(Map<String,String> params,String configID) throws Exception{
        String url=buildApiUrl("/Order/CreateUnionPayOrder");
        Map<String,String> resultMap=null;
        try{
            params.put("RechargeConfigId",configID);

            Type type=new TypeToken<Result<Map<String,String>>>(){}.getType();
            Result<Map<String,String>> result=doPost(url,params,type);
            if(result!=null){
                resultMap=result.getReturnJSON();
            }
        }catch (Exception e){
            throw new Exception("银联订单创建失败");
        }

        if(resultMap==null || resultMap.size()==0){
            throw new Exception("银联订单创建失败");
        }
        return resultMap;
    }

    /**
     * Hits the same FindBalance endpoint as findBalance but sends "UserId" without a channel,
     * parses the data as a string-to-integer map and requires status "1".
     */
    public Map<String,Integer> getBalance(String userId) throws Exception
    {
        String url = buildApiUrl("/User/FindBalance");

        Map<String, String> param = new HashMap<String, String>();
        param.put("UserId", userId);

        String methodName = url.substring(url.lastIndexOf("/")+1);
        String respStr = null;
        try
        {
            respStr = doPost(url, param, String.class);
        } catch (Exception e)
        {
            throw new ServerException(methodName,e);
        }

        if (StringUtil.isEmpty(respStr))
        {
            throw new ServerException(methodName,"respStr is empty");
        }

        Result<Map<String,Integer>> ret = null;
        try
        {
            ret = GsonUtil.getGson().fromJson(respStr,
                    new TypeToken<Result<Map<String,Integer>>>() {}.getType());
        } catch (Exception e)
        {
        }
        if (ret == null)
        {
            throw new ServerException(methodName,"data convert exception");
        }
        if (!"1".equals(StringUtil.replaceTrim_R_N(ret.getStatus())))
        {
            throw new ServerException(methodName,ret.getMessage());
        }

        return ret.getReturnJSON();
    }

    /**
     * Returns the coupon list as raw reply text after an empty check only.
     */
    public String findCouponList(String userId) throws Exception
    {
        String url = buildApiUrl("/User/FindCouponList");

        Map<String, String> param = new HashMap<String, String>();
        param.put("UserId", userId);

        String methodName = url.substring(url.lastIndexOf("/")+1);
        String respStr = null;
        try
        {
            respStr = doPost(url, param, String.class);
        } catch (Exception e)
        {
            throw new ServerException(methodName,e);
        }
        if (StringUtil.isEmpty(respStr))
        {
            throw new ServerException(methodName,"respStr is empty");
        }
        return respStr;
    }

    /**
     * Lists coupon entries for a date; date is sent as given text.
     */
    public List<VouchersDetailInfo> findCouponItemList(String userId,String date) throws Exception
    {
        String url = buildApiUrl("/User/FindCouponItemList");

        Map<String, String> param = new HashMap<String, String>();
        param.put("UserId", userId);
        param.put("Date",date);

        String methodName = url.substring(url.lastIndexOf("/")+1);
        String respStr = null;
        try
        {
            respStr = doPost(url, param, String.class);
        } catch (Exception e)
        {
            throw new ServerException(methodName,e);
        }
        if (StringUtil.isEmpty(respStr))
        {
            throw new ServerException(methodName,"respStr is empty");
        }

        Result<List<VouchersDetailInfo>> ret = null;
        try
        {
            ret = GsonUtil.getGson().fromJson(respStr,
                    new TypeToken<Result<List<VouchersDetailInfo>>>() {}.getType());
        } catch (Exception e)
        {
        }
        if (ret == null)
        {
            throw new ServerException(methodName,"data convert exception");
        }
        if (!"1".equals(StringUtil.replaceTrim_R_N(ret.getStatus())))
        {
            throw new ServerException(methodName,ret.getMessage());
        }

        return ret.getReturnJSON();
    }

    /**
     * Loads pop-up activities for this user and channel through the RequestParam path; the
     * preference id is sent as text under "Predilection".
     */
    public List<HuoDongModel> getDialogActivities(String userID,String ChannelID) throws Exception{
        RequestParam requestParam= RequestParamManager.GET_DIALOG_ACTIVITY();
        Map<String,Object> params=new HashMap<String, Object>();
        params.put("userId",userID);
        params.put("channelId",ChannelID);
        params.put("Predilection", UserManager.getPreferenceId()+"");

        ResponseModel<RespHuoDongModel> responseModel = null;
        try
        {
            // A request exception is logged and swallowed, so transport failure returns null
            // instead of throwing.
            responseModel = request(requestParam, params,
                    new TypeToken<ResponseModel<RespHuoDongModel>>() {}.getType());
        } catch (Exception e)
        {
            LogUtil.e(TAG,"Exception:",e);
        }

        List<HuoDongModel> resultHuoDongModelList = null;

        if (responseModel == null) {
            LogUtil.e(TAG,"result is null");
        } else {
            // A reply without data throws with a fixed tag rather than the URL-derived one used
            // elsewhere.
            if(responseModel.getData() == null) {
                throw new ServerException("loadHuoDongModel","data empty");
            } else {
                resultHuoDongModelList = responseModel.getData().getAcivities();
                if(resultHuoDongModelList!=null){
                    LogUtil.e(TAG,"loadHuoDongModel,lst.size()="+resultHuoDongModelList.size());
                }
            }
        }
        return resultHuoDongModelList;
    }

    /**
     * 签到→获取用户签到详情
     */
    public Result findSignDetails(String userId) throws Exception
    {
        String url = buildApiUrl("/User/FindSignDetails");

        Map<String, String> param = createBaseParams();
        param.put("userID", userId);

        String methodName = url.substring(url.lastIndexOf("/")+1);
        String respStr = null;
        try
        {
            respStr = doPost(url, param, String.class);
        } catch (Exception e)
        {
            throw new ServerException(methodName,e);
        }
        if (StringUtil.isEmpty(respStr))
        {
            throw new ServerException(methodName,"respStr is empty");
        }

        Result<PunchWeek> ret = null;
        try
        {
            ret = GsonUtil.getGson().fromJson(respStr,
                    new TypeToken<Result<PunchWeek>>() {}.getType());
        } catch (Exception e)
        {
        }
        if (ret == null)
        {
            throw new ServerException(methodName,"data convert exception");
        }
        if (!"1".equalsIgnoreCase(StringUtil.replaceTrim_R_N(ret.getStatus())))
        {
            throw new Exception("msg:" + ret.getMessage());
        }
        return ret;
    }

    /**
     * 签到
     */
    public Coupon sign(String userId) throws Exception
    {
        String url = buildApiUrl("/User/Sign");

        Map<String, String> param = createBaseParams();
        param.put("userID", userId);

        String methodName = url.substring(url.lastIndexOf("/")+1);
        String respStr = null;
        try
        {
            respStr = doPost(url, param, String.class);
        } catch (Exception e)
        {
            throw new ServerException(methodName,e);
        }
        if (StringUtil.isEmpty(respStr))
        {
            throw new ServerException(methodName,"respStr is empty");
        }

        Result<Coupon> ret = null;
        try
        {
            Type type=  new TypeToken<Result<Coupon>>() {}.getType();
            ret = GsonUtil.getGson().fromJson(respStr,type);
        } catch (Exception e)
        {
        }
        if (ret == null)
        {
            throw new ServerException(methodName,"data convert exception");
        }
        if (!"1".equalsIgnoreCase(StringUtil.replaceTrim_R_N(ret.getStatus())))
        {
            throw new Exception("msg:" + ret.getMessage());
        }

        Coupon time=ret.getReturnJSON();
        return time;
    }

    /**
     * 补签
     */
    public Coupon repairSign(String userId, String date, boolean isVip) throws Exception
    {
        String url = buildApiUrl("/User/RepairSign");

        Map<String, String> param = createBaseParams();
        param.put("userID", userId);
        param.put("RepairDate",date);
        param.put("isVip", String.valueOf(isVip));

        String methodName = url.substring(url.lastIndexOf("/")+1);
        String respStr = null;
        try
        {
            respStr = doPost(url, param, String.class);
        } catch (Exception e)
        {
            throw new ServerException(methodName,e);
        }
        if (StringUtil.isEmpty(respStr))
        {
            throw new ServerException(methodName,"respStr is empty");
        }

        Result<Coupon> ret = null;
        try
        {
            Type type=  new TypeToken<Result<Coupon>>() {}.getType();
            ret = GsonUtil.getGson().fromJson(respStr,type);
        } catch (Exception e)
        {
        }
        if (ret == null)
        {
            throw new ServerException(methodName,"data convert exception");
        }
        if (!"1".equalsIgnoreCase(StringUtil.replaceTrim_R_N(ret.getStatus())))
        {
            throw new Exception("msg:" + ret.getMessage());
        }
        Coupon time=ret.getReturnJSON();
        return time;
    }


    /**
     * 获取签到奖品详情
     */
    public PunchPrize findSignLuckyDetail(String userId) throws Exception
    {
        String url = buildApiUrl("/User/FindSignLuckyDetail");

        Map<String, String> param = createBaseParams();
        param.put("userID", userId);

        String methodName = getMethodName(url);
        String respStr = null;
        try
        {
            respStr = doPost(url, param, String.class);
        } catch (Exception e)
        {
            throw new ServerException(methodName,e);
        }
        if (StringUtil.isEmpty(respStr))
        {
            throw new ServerException(methodName,"respStr is empty");
        }

        Result<PunchPrize> ret = null;
        try
        {
            ret = GsonUtil.getGson().fromJson(respStr,
                    new TypeToken<Result<PunchPrize>>() {}.getType());
        } catch (Exception e)
        {
        }
        if (ret == null)
        {
            throw new ServerException(methodName,"data convert exception");
        }
        if (!"1".equalsIgnoreCase(StringUtil.replaceTrim_R_N(ret.getStatus())))
        {
            throw new Exception("msg:" + ret.getMessage());
        }
        return ret.getReturnJSON();
    }


    /**
     * RequestParam path: the manager supplies the endpoint, request sends it, and checks run in
     * order null reply, invalid status, missing data; the message list itself may be null.
     */
    public List<MsgItem> getMessageListC(String userID) throws Exception{
        RequestParam requestParam=RequestParamManager.GET_MESSAGE_LIST_C();
        String url=requestParam.getUrl();
        Map<String,Object> params=new HashMap<String, Object>();
        params.put("UserID",userID);
        String methodName = getMethodName(url);

        Type type=new TypeToken<ResponseModel<RespMsgItem>>(){}.getType();
        ResponseModel<RespMsgItem> responseModel;
        try{
            responseModel=request(requestParam, params,type);
        }catch (Exception e){
            throw e;
        }

        if (responseModel == null) {
            throw new ServerException(methodName,"data convert exception");
        }

        if(isStatusInvalid(responseModel.getStatus())){
            throw new ServerException(methodName,"status invalid");
        }

        if(responseModel.getData()==null){
            throw new ServerException(methodName,"data empty");
        }else{
            return responseModel.getData().getMsgs();
        }

    }

    /**
     * Same checks as getMessageListC for the other message list.
     */
    public List<MsgItem> getMessageListU(String userID) throws Exception{
        RequestParam requestParam=RequestParamManager.GET_MESSAGE_LIST_U();
        Map<String,Object> params=new HashMap<String, Object>();
        params.put("UserID",userID);
        String methodName = getMethodName(requestParam.getUrl());

        Type type=new TypeToken<ResponseModel<RespMsgItem>>(){}.getType();
        ResponseModel<RespMsgItem> responseModel;
        try{
            responseModel=request(requestParam, params,type);
        }catch (Exception e){
            throw e;
        }

        if (responseModel == null) {
            throw new ServerException(methodName,"data convert exception");
        }

        if(isStatusInvalid(responseModel.getStatus())){
            throw new ServerException(methodName,"status invalid");
        }

        if(responseModel.getData()==null){
            throw new ServerException(methodName,"data empty");
        }else{
            return responseModel.getData().getMsgs();
        }
    }

    /**
     * Loads splash-screen entries; an empty parameter map is passed because the endpoint takes no
     * arguments.
     */
    public List<ScreenInfo> getOpenScreenInfo() throws Exception{
        RequestParam requestParam=RequestParamManager.GET_OPEN_SCREEN_INFO();
        String url=requestParam.getUrl();
        Map<String,Object> params=new HashMap<String, Object>();

        String methodName = getMethodName(url);

        Type type=new TypeToken<ResponseModel<RespScreenInfo>>(){}.getType();
        ResponseModel<RespScreenInfo> responseModel;
        try{
            responseModel=request(requestParam, params,type);
        }catch (Exception e){
            throw e;
        }

        if (responseModel == null) {
            throw new ServerException(methodName,"data convert exception");
        }

        if(isStatusInvalid(responseModel.getStatus())){
            throw new ServerException(methodName,"status invalid");
        }

        if(responseModel.getData()==null){
            throw new ServerException(methodName,"data empty");
        }else{
            return responseModel.getData().getScreens();
        }
    }

    /**
     * Loads downloadable reading fonts with null parameters; an empty font list is treated as a
     * failure like missing data.
     */
    public List<ReadFontItem> getFontList() throws Exception{
        RequestParam requestParam=RequestParamManager.GET_FONT_LIST();
        String methodName = getMethodName(requestParam.getUrl());

        Type type=new TypeToken<ResponseModel<RespReadFontItem>>(){}.getType();
        ResponseModel<RespReadFontItem> responseModel;
        try{
            responseModel=request(requestParam, null,type);
        }catch (Exception e){
            throw e;
        }

        if (responseModel == null) {
            throw new ServerException(methodName,"data convert exception");
        }

        if(isStatusInvalid(responseModel.getStatus())){
            throw new ServerException(methodName,"status invalid");
        }

        if(responseModel.getData()==null){
            throw new ServerException(methodName,"data empty");
        }else{

            List<ReadFontItem> list=responseModel.getData().getFonts();
            if(list==null || list.size()==0){
                throw new ServerException(methodName,"data empty");
            }
            return list;
        }
    }

    /**
     * Loads server-side app settings as a string map; an empty map is an error.
     */
    public Map<String,String> getAppConfigs() throws Exception{
        RequestParam requestParam=RequestParamManager.GET_APP_CONFIGS();
        String url=requestParam.getUrl();
        Map<String,Object> params=new HashMap<String, Object>();

        String methodName = getMethodName(url);

        Type type=new TypeToken<ResponseModel<RespConfigDetail>>(){}.getType();
        ResponseModel<RespConfigDetail> responseModel;
        try{
            responseModel=request(requestParam, params,type);
        }catch (Exception e){
            throw e;
        }

        if (responseModel == null) {
            throw new ServerException(methodName,"data convert exception");
        }

        if(isStatusInvalid(responseModel.getStatus())){
            throw new ServerException(methodName,"status invalid");
        }

        if(responseModel.getData()==null){
            throw new ServerException(methodName,"data empty");
        }else{

            Map<String,String> map=responseModel.getData().getConfigDetail();
            if(map==null || map.size()==0){
                throw new ServerException(methodName,"data empty");
            }

            return map;
        }
    }

    /**
     * Loads one page of comments for a chapter; page values are kept as Integer objects in the
     * Object-valued map.
     */
    public ChapterDiscussData getChapterDiscuss(String chapterId,int pageIndex,int pageSize) throws Exception{
        RequestParam requestParam=RequestParamManager.GET_CHAPTER_DISCUSS();
        String url=requestParam.getUrl();
        Map<String,Object> params=new HashMap<String, Object>();
        params.put("ChapterId", chapterId);
        params.put("PageIndex", pageIndex);
        params.put("PageSize",pageSize);

        String methodName = getMethodName(url);

        Type type=new TypeToken<ResponseModel<ChapterDiscussData>>(){}.getType();
        ResponseModel<ChapterDiscussData> responseModel;
        try{
            responseModel=request(requestParam, params,type);
        }catch (Exception e){
            throw e;
        }

        if (responseModel == null) {
            throw new ServerException(methodName,"data convert exception");
        }

        if(isStatusInvalid(responseModel.getStatus())){
            throw new ServerException(methodName,"status invalid");
        }

        ChapterDiscussData result=responseModel.getData();
        if(result==null){
            throw new ServerException(methodName,"data empty");
        }else{
            return result;
        }
    }

    /**
     * Loads one page of replies for a comment id.
     */
    public ChapterReply getChapterDiscussReply(String id ,int pageIndex,int pageSize) throws Exception{
        RequestParam requestParam=RequestParamManager.GET_CHAPTER_DISCUSS_REPLY();
        String url=requestParam.getUrl();
        Map<String,Object> params=new HashMap<String, Object>();
        params.put("Id", id);
        params.put("PageIndex", pageIndex);
        params.put("PageSize",pageSize);

        String methodName = getMethodName(url);

        Type type=new TypeToken<ResponseModel<ChapterReply>>(){}.getType();
        ResponseModel<ChapterReply> responseModel;
        try{
            responseModel=request(requestParam, params,type);
        }catch (Exception e){
            throw e;
        }

        if (responseModel == null) {
            throw new ServerException(methodName,"data convert exception");
        }

        if(isStatusInvalid(responseModel.getStatus())){
            throw new ServerException(methodName,"status invalid");
        }

        ChapterReply result=responseModel.getData();
        if(result==null){
            throw new ServerException(methodName,"data empty");
        }else{
            return result;
        }
    }

    /**
     * Posts a chapter comment; an invalid status throws, a failed status returns false, anything
     * else returns true.
     */
    public boolean createDiscuss(String chapterID,String content) throws Exception{
        RequestParam requestParam=RequestParamManager.CREATE_DISCUSS();
        String url=requestParam.getUrl();
        Map<String,Object> params=new HashMap<String, Object>();
        params.put("ChapterId", chapterID);
        params.put("Content", content);

        String methodName = getMethodName(url);

        Type type=new TypeToken<ResponseModel>(){}.getType();
        ResponseModel responseModel;
        try{
            responseModel=request(requestParam, params,type);
        }catch (Exception e){
            throw e;
        }

        if (responseModel == null) {
            throw new ServerException(methodName,"data convert exception");
        }

        if(isStatusInvalid(responseModel.getStatus())){
            throw new ServerException(methodName,"status invalid");
        }

        return !isStatusFailed(responseModel.getStatus());
    }

    public boolean praiseDiscuss(String discussId) throws Exception{
        RequestParam requestParam=RequestParamManager.PRAISE_DISCUSS();
        String url=requestParam.getUrl();
        Map<String,Object> params=new HashMap<String, Object>();
        params.put("DiscussId", discussId);

        String methodName = getMethodName(url);

        Type type=new TypeToken<ResponseModel>(){}.getType();
        ResponseModel responseModel;
        try{
            responseModel=request(requestParam, params,type);
        }catch (Exception e){
            throw e;
        }

        if (responseModel == null) {
            throw new ServerException(methodName,"data convert exception");
        }

        if(isStatusInvalid(responseModel.getStatus())){
            throw new ServerException(methodName,"status invalid");
        }

        return !isStatusFailed(responseModel.getStatus());
    }

    public boolean createDiscussReply(String discussId,String replyId,String content) throws Exception{
        RequestParam requestParam=RequestParamManager.CREATE_DISCUSS_REPLY();
        String url=requestParam.getUrl();
        Map<String,Object> params=new HashMap<String, Object>();
        params.put("DiscussId", discussId);
        // An empty replyId becomes the integer 0, e.g. "" sends 0 while "17" sends "17", marking a
        // reply to the comment itself.
        params.put("ReplyId", StringUtil.isEmpty(replyId)?0:replyId);
        params.put("Content", content);

        String methodName = getMethodName(url);

        Type type=new TypeToken<ResponseModel>(){}.getType();
        ResponseModel responseModel;
        try{
            responseModel=request(requestParam, params,type);
        }catch (Exception e){
            throw e;
        }

        if (responseModel == null) {
            throw new ServerException(methodName,"data convert exception");
        }

        if(isStatusInvalid(responseModel.getStatus())){
            throw new ServerException(methodName,"status invalid");
        }

        return !isStatusFailed(responseModel.getStatus());
    }


    /**
     * Updates push settings; switch is 1 or 0. Only a null reply throws here, and a failed status
     * returns false.
     */
    public boolean updateDeviceToken(int favTag,boolean isSwitchOn) throws Exception{
        RequestParam requestParam=RequestParamManager.UPDATE_DEVICE_TOKEN();
        String url=requestParam.getUrl();
        Map<String,Object> params=new HashMap<String, Object>();
        params.put("favTag", favTag);
        params.put("switch", isSwitchOn?1:0);

        String methodName = getMethodName(url);

        Type type=new TypeToken<ResponseModel>(){}.getType();
        ResponseModel responseModel;
        try{
            responseModel=request(requestParam, params,type);
        }catch (Exception e){
            throw e;
        }

        if (responseModel == null) {
            throw new ServerException(methodName,"data convert exception");
        }

        return !isStatusFailed(responseModel.getStatus());
    }

    /**
     * Loads chat-room settings; a failed status returns null, otherwise the data is returned,
     * which may also be null.
     */
    public RespIrcGeneralInfo getIrcGeneralInfo() throws Exception{
        RequestParam requestParam=RequestParamManager.GET_IRC_GENERAL_INFO();
        String url=requestParam.getUrl();
        Map<String,Object> params=new HashMap<String, Object>();

        String methodName = getMethodName(url);

        Type type=new TypeToken<ResponseModel<RespIrcGeneralInfo>>(){}.getType();
        ResponseModel<RespIrcGeneralInfo> responseModel;
        try{
            responseModel=request(requestParam, params,type);
        }catch (Exception e){
            throw e;
        }

        if (responseModel == null) {
            throw new ServerException(methodName,"data convert exception");
        }


        return isStatusFailed(responseModel.getStatus())?null:responseModel.getData();
    }



    /**
     * Loads the home page of a user by id; missing data throws.
     */
    public PersonHomePageResult getUserHomePage(String userId) throws Exception
    {
        RequestParam requestParam=RequestParamManager.GET_USER_HOME_PAGE();
        String url=requestParam.getUrl();
        Map<String,Object> params=new HashMap<String, Object>();
        params.put("Id",userId);

        String methodName = getMethodName(url);

        Type type=new TypeToken<ResponseModel<PersonHomePageResult>>(){}.getType();
        ResponseModel<PersonHomePageResult> responseModel;
        try{
            responseModel=request(requestParam, params,type);
        }catch (Exception e){
            throw e;
        }

        if (responseModel == null) {
            throw new ServerException(methodName,"data convert exception");
        }

        if(isStatusInvalid(responseModel.getStatus())){
            throw new ServerException(methodName,"status invalid");
        }

        PersonHomePageResult data=responseModel.getData();
        if(data==null){
            throw new ServerException(methodName,"data empty");
        }else{
            return data;
        }
    }


    /**
     * 获取用户的动态
     */
    public PersonHomePageListResult getUserDynamics(String userId,int page) throws Exception
    {
        RequestParam requestParam=RequestParamManager.GET_USER_DYNAMICS();
        String url=requestParam.getUrl();
        String methodName = getMethodName(url);

        Map<String,Object> params=new HashMap<String, Object>();
        params.put("Id",userId);
        params.put("PageIndex",page);
        params.put("PageSize",50);

        Type type=new TypeToken<ResponseModel<PersonHomePageListResult>>(){}.getType();
        ResponseModel<PersonHomePageListResult> responseModel;
        try{
            responseModel=request(requestParam, params,type);
        }catch (Exception e){
            throw e;
        }

        if (responseModel == null) {
            throw new ServerException(methodName,"data convert exception");
        }

        if(isStatusInvalid(responseModel.getStatus())){
            throw new ServerException(methodName,"status invalid");
        }

        PersonHomePageListResult data=responseModel.getData();
        if(data==null){
            throw new ServerException(methodName,"data empty");
        }else{
            return data;
        }
    }


    /**
     * 读 书 排 行 榜 - 获 取 用 户 本 周 阅 读 时 长
     */
    public UserWeekReadTimeResult getUserWeekReadTimes() throws Exception
    {
        RequestParam requestParam=RequestParamManager.GET_USER_WEEK_READ_TIMES();
        String url=requestParam.getUrl();
        String methodName = getMethodName(url);

        Type type=new TypeToken<ResponseModel<UserWeekReadTimeResult>>(){}.getType();
        ResponseModel<UserWeekReadTimeResult> responseModel;
        try{
            responseModel=request(requestParam, null,type);
        }catch (Exception e){
            throw e;
        }

        if (responseModel == null) {
            throw new ServerException(methodName,"data convert exception");
        }

        if(isStatusInvalid(responseModel.getStatus())){
            throw new ServerException(methodName,"status invalid");
        }

        UserWeekReadTimeResult data=responseModel.getData();
        if(data==null){
            throw new ServerException(methodName,"data empty");
        }else{
            return data;
        }
    }

    /**
     * 判断 是 否 能 够 使 用 时 长 兑 券
     */
    public Boolean getTimeExchangeCoupon() throws Exception
    {
        RequestParam requestParam=RequestParamManager.GET_TIME_EXCHANGE_COUPON();
        String url=requestParam.getUrl();
        String methodName = getMethodName(url);

        Type type=new TypeToken<ResponseModel>(){}.getType();
        ResponseModel responseModel;
        try{
            responseModel=request(requestParam, null,type);
        }catch (Exception e){
            throw e;
        }

        if (responseModel == null) {
            throw new ServerException(methodName,"data convert exception");
        }

        if(isStatusInvalid(responseModel.getStatus())){
            throw new ServerException(methodName,"status invalid");
        }

        return isStatusFailed(responseModel.getStatus())?false:true;
    }


    /**
     * 获取 用 户 书 架 书 籍 信 息
     */
    public BookItemResult getBookProgressList(String otherUserId, int page) throws Exception
    {
        RequestParam requestParam=RequestParamManager.GET_BOOK_PROGRESS_LIST();
        String url=requestParam.getUrl();
        String methodName = getMethodName(url);

        Map<String,Object> params=new HashMap<String, Object>();
        params.put("OtherUserId",otherUserId);
        params.put("PageIndex",page);
        params.put("PageSize",15);

        Type type=new TypeToken<ResponseModel<BookItemResult>>(){}.getType();
        ResponseModel<BookItemResult> responseModel;
        try{
            responseModel=request(requestParam, params, type);
        }catch (Exception e){
            throw e;
        }

        if (responseModel == null) {
            throw new ServerException(methodName,"data convert exception");
        }

        if(isStatusInvalid(responseModel.getStatus())){
            throw new ServerException(methodName,"status invalid");
        }

        BookItemResult data=responseModel.getData();
        if(data==null){
            throw new ServerException(methodName,"data empty");
        }else{
            return data;
        }
    }

    /**
     * Turns a link into a share link; the url argument is the link to convert, while the endpoint
     * comes from the RequestParam.
     */
    public String getShareUrl(String url) throws Exception{
        RequestParam requestParam=RequestParamManager.SHARE_URL();
        String endpoint=requestParam.getUrl();
        Map<String,Object> params=new HashMap<String, Object>();
        params.put("url",url);

        String methodName = getMethodName(endpoint);

        Type type=new TypeToken<ResponseModel<RespShareUrl>>(){}.getType();
        ResponseModel<RespShareUrl> responseModel;
        try{
            responseModel=request(requestParam, params,type);
        }catch (Exception e){
            throw e;
        }

        if (responseModel == null) {
            throw new ServerException(methodName,"data convert exception");
        }

        if(isStatusInvalid(responseModel.getStatus())){
            throw new ServerException(methodName,"status invalid");
        }

        if(responseModel.getData()==null){
            throw new ServerException(methodName,"data empty");
        }else{
            return responseModel.getData().getUrl();
        }
    }

    /**
     * get instance
     */
    public static UserApi getInstance()
    {
        return new UserApi();
    }

    /**
     * 微信网页支付
     */
    public String payByWechatWeb(Map<String,String> params) throws Exception
    {
        String url = "https://tbook.bookapp.example/webapi/order/OtherPayByWechat";
        String methodName = url.substring(url.lastIndexOf("/")+1);
        String respStr = null;
        try
        {
            respStr = doPost(url,params, String.class);
        } catch (Exception e)
        {
            throw new ServerException("微信网页支付发生错误"+methodName,e.getMessage());
        }
        if (StringUtil.isEmpty(respStr))
        {
            throw new ServerException("微信网页支付发生错误"+methodName,"respStr is empty,respStr=["+respStr+"]");
        }

        // Invalid JSON or a missing "status" throws JSONException directly, without the
        // ServerException wrapping used above.
        JSONObject jo=new JSONObject(respStr);
        int status=jo.getInt("status");
        // Any status other than 1 is reported with the code in the message, e.g. status 0 gives
        // the error-code text ending in 0.
        if(status!=1){
            throw new ServerException("微信网页支付发生错误"+methodName,"错误码:"+status);
        }

        String payUrl=jo.getString("data");
        if(StringUtil.isEmpty(payUrl)){
            throw new ServerException("微信网页支付发生错误"+methodName,"data is empty,data=["+payUrl+"]");
        }

        return payUrl;
    }

}
