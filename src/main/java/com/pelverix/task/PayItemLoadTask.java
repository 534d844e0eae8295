/*
 * Loads the recharge item list and keeps it in a static field shared by all instances.
 * loadPayItems returns the list saved in UserManager straight away when forceReload is false and
 * that list is non-empty. Otherwise it asks the server on behalf of the current user, saves a
 * reply that has a config list, and picks the new list, the old saved list or PayItemResult's
 * default list, in that order. filterByPayType then reads the static cache, or the defaults when
 * it is empty, and keeps the items whose supported methods name the given pay type.
 */
package com.pelverix.task;

import android.content.Context;

import com.core.sdk.core.LogUtil;
import com.core.sdk.utils.StringUtil;
import com.google.inject.Inject;
import com.pelverix.base.BaseTask;
import com.pelverix.model.PayItemResult;
import com.pelverix.model.RechargeItem;
import com.pelverix.model.User;
import com.pelverix.pay.PAY_TYPE;
import com.pelverix.util.UserManager;

import java.util.ArrayList;
import java.util.List;

import api.UserApi;

/**
 * 充值配置项加载任务
 */
public class PayItemLoadTask extends BaseTask {
    private static final String LOG_TAG = "PayItemLoadTask";

    @Inject
    UserApi apiClient;
    /**
     * Written by loadPayItems and read by filterByPayType; the final assignment and the read in
     * cachedOrDefaultItems take the same lock.
     */
    private static List<RechargeItem> cachedItems = null;
    /**
     * Defaults to true, so the one-argument constructor always goes to the server when a user ID
     * is known.
     */
    private boolean forceReload = true;

    protected List<RechargeItem> loadPayItems() throws Exception {
        // Falls back to a directly built client when injection has not set the field.
        if (apiClient == null) {
            apiClient = new UserApi();
        }
        PayItemResult oldPayItemResult = UserManager.getPayItemResult(), newPayItemResult = null;
        User userModel = UserManager.getUser();
        // Stays empty when there is no logged-in user, which skips the server call and leads to
        // the old or default list.
        String userId = "";
        if (userModel != null && StringUtil.isNotEmpty(userModel.getUserID())) {
            userId = userModel.getUserID();
        }
        // With forceReload false, a non-empty saved list is used without any server call.
        if (!forceReload && oldPayItemResult != null) {
            List<RechargeItem> list = oldPayItemResult.getConfigs();
            if (list != null && list.size() > 0) {
                cachedItems = list;
                return cachedItems;
            }
        }
        try {
            if (StringUtil.isNotEmpty(userId)) {
                newPayItemResult = apiClient.findRechargeConfigs(userId);
                if (newPayItemResult != null && newPayItemResult.getConfigs() != null) {
                    UserManager.savePayItemResult(newPayItemResult);
                }
            }
        } catch (Exception e) {
            // Server errors are printed and ignored; newPayItemResult stays null, so the old or
            // default list is used.
            e.printStackTrace();
        }
        // LOG_TAG is a static string constant, so this block shares one lock with
        // cachedOrDefaultItems across all instances.
        synchronized (LOG_TAG) {
            String from = "new";
            // A reply without a config list counts as no reply.
            if (newPayItemResult != null && newPayItemResult.getConfigs() != null) {
                cachedItems = newPayItemResult.getConfigs();
            } else {
                if (oldPayItemResult != null && oldPayItemResult.getConfigs() != null) {
                    from = "old";
                    cachedItems = oldPayItemResult.getConfigs();
                } else {
                    from = "default";
                    cachedItems = PayItemResult.getDefaultCfgList();
                }
            }
            // from records which source supplied the list, e.g. "from=old,size=6".
            LogUtil.i(LOG_TAG, "from=" + from + ",size=" + cachedItems.size());
            return cachedItems;
        }
    }

    @Override
    protected boolean shouldShowDialog() {
        return true;
    }

    /**
     * As a side effect, every cached item's price unit is set: 1 for the paypal type and 0 for any
     * other, whether or not the item matches.
     */
    public static List<RechargeItem> filterByPayType(PAY_TYPE pay_type) {
        List<RechargeItem> list = cachedOrDefaultItems();
        List<RechargeItem> result = new ArrayList<RechargeItem>();
        String name = pay_type.name();
        for (RechargeItem rechargeItem : list) {
            // Matching is a substring test of the enum constant's name against the lowercased
            // method string, e.g. name "paypal" matches "card,paypal".
            String supportPayMethodsStr = StringUtil.toLowerCase(rechargeItem.getSupportPayMethods());
            if (pay_type == PAY_TYPE.paypal) {
                rechargeItem.setPriceUnit(1);
            } else {
                rechargeItem.setPriceUnit(0);
            }
            if (supportPayMethodsStr.contains(name)) {
                result.add(rechargeItem);
            }
        }
        return result;
    }

    /**
     * Returns the cached list only when it is non-empty; otherwise it returns the default list.
     */
    private static List<RechargeItem> cachedOrDefaultItems() {
        synchronized (LOG_TAG) {
            if (cachedItems != null && cachedItems.size() != 0) {
                return cachedItems;
            }
            return PayItemResult.getDefaultCfgList();
        }
    }

    @Override
    protected Object execute() throws Exception {
        return loadPayItems();
    }

    public PayItemLoadTask(Context context) {
        super(context);
    }

    public PayItemLoadTask(Context context, boolean forceReload) {
        super(context);
        this.forceReload = forceReload;
    }
}
