/*
 * Submits a completed recharge order to the server and keeps a local record of it. As an
 * account-authenticated task at the normal login level, it saves a RechargeRecord with notice
 * status 0, sends the order through UserApi.payPal, and maps the returned status text with
 * parseOrderStatus. It then saves the record again with the mapped status. A status that cannot be
 * mapped raises an exception after the first save, leaving the record at status 0.
 */
package com.pelverix.task;

import android.accounts.Account;
import android.content.Context;

import com.google.inject.Inject;
import com.pelverix.account.AccountAuthenticatedTask;
import com.pelverix.db.RechargeRecordDao;
import com.pelverix.model.RechargeRecord;

import api.UserApi;

/**
 * 提交充值记录
 */
public class RechargeOrderTask extends AccountAuthenticatedTask {
     private final String orderId;
     private final int goldNum;
     private final String userId;
     private final float price;
    @Inject
    RechargeRecordDao rechargeRecordDao;
    /**
     * Holds the raw server reply once submitRecharge has called the server; it stays empty before
     * that.
     */
    String orderStatus = "";
    @Inject
    UserApi apiClient;

    public RechargeOrderTask(Context context, String orderId, String userId, float price,int goldNum){
        super(context);
        this.orderId = orderId;
        this.userId = userId;
        this.price = price;
        this.goldNum = goldNum;
    }

    protected String submitRecharge(Account activeAccount) throws Exception {
        RechargeRecord record = new RechargeRecord();
        // The first save is best effort: a database error is printed and the server call still
        // goes ahead.
        try{
            record.setCreateTime(System.currentTimeMillis());
            record.setGoldNum(goldNum);
            record.setNoticeStatus(0);
            record.setOrderId(orderId);
            record.setPrice(price);
            record.setUserId(userId);
            record.setPayChannel(9);
            rechargeRecordDao.saveRecord(record);
        }catch (Exception e){
            e.printStackTrace();
        }
        orderStatus=apiClient.payPal(orderId,userId,price,goldNum);
        int status=parseOrderStatus(orderStatus);
        // An unrecognised, null or empty reply maps to -1 and fails the task, with the raw text in
        // the message.
        if(status<0){
            throw new Exception("订单处理失败,orderStatus="+orderStatus);
        }
        record.setNoticeStatus(status);
        // The same record object is saved again, now carrying the mapped status.
        rechargeRecordDao.saveRecord(record);
        return orderStatus;
    }

    public String getOrderStatus(){
        return orderStatus;
    }

    @Override
    public CHECK_LOGIN_LEVEL requiredLoginLevel() {
        return CHECK_LOGIN_LEVEL.NORMAL;
    }

    /**
     * <PRE>
     *     1. 将 CREATED, PENDING, IN_PROGRESS 分配到状态0(待处理).
     *     2. 将 APPROVED 分配到状态1(成功)
     *     3. 将 FAILED分配到状态 2(失败).
     *     4. 将 CANCELED, EXPIRED分配到状态 3(已取消)
     * </PRE>
     * @return 如果-1：解析失败
     */
    public static int parseOrderStatus(String statusStr){
        // Matching is case-insensitive, e.g. "APPROVED" gives 1 and "Expired" gives 3; any other
        // text gives -1.
        int status=-1;
        if(statusStr!=null&&statusStr.trim().length()!=0){
            String statusTemp=statusStr.toLowerCase();
            if(statusTemp.equals("created")||statusTemp.equals("pending")||statusTemp.equals("in_progress")){
                status =0;
            }else if(statusTemp.equals("approved")){
                status=1;
            }else if(statusTemp.equals("failed")){
                status=2;
            }else if (statusTemp.equals("canceled")||statusTemp.equals("expired")){
                status=3;
            }
        }
        return status;
    }

    @Override
    protected Object execute(Account activeAccount) throws Exception {
        return submitRecharge(activeAccount);
    }

    public String getOrderId() {
        return orderId;
    }

    public String getUserId() {
        return userId;
    }

    public float getPrice() {
        return price;
    }

    public int getGoldNum() {
        return goldNum;
    }
}
