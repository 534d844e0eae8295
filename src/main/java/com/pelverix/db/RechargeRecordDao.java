/*
 * Keeps each recharge record as a JSON row keyed by order id, with the user id and the record's
 * own creation time stored for listing.
 */
package com.pelverix.db;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.pelverix.model.RechargeRecord;

import java.util.List;

/**
 * 本地充值记录(订单号为键)。
 */
@Singleton
public class RechargeRecordDao {

    private final DbHelper helper;

    @Inject
    public RechargeRecordDao(DbHelper helper) {
        this.helper = helper;
    }

    public synchronized void saveRecord(RechargeRecord record) {
        if (record == null || record.getOrderId() == null) {
            return;
        }
        ContentValues v = new ContentValues();
        v.put("order_id", record.getOrderId());
        v.put("user_id", record.getUserId());
        v.put("create_time", record.getCreateTime());
        v.put("json", helper.toJson(record));
        // Saving an order id again replaces the whole row, so each order keeps only its latest
        // record.
        helper.getWritableDatabase().insertWithOnConflict(DbHelper.T_RECHARGE_RECORDS, null, v, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public RechargeRecord findRecord(String orderId) {
        if (orderId == null) {
            return null;
        }
        // Null when no row has this order id.
        return helper.queryOneJson("SELECT json FROM " + DbHelper.T_RECHARGE_RECORDS + " WHERE order_id = ?",
                new String[]{orderId}, RechargeRecord.class);
    }

    public List<RechargeRecord> findRecordsByUser(String userId) {
        // Newest first by the record's creation time; a null user id is sent as the empty string.
        return helper.queryJson("SELECT json FROM " + DbHelper.T_RECHARGE_RECORDS + " WHERE user_id = ? ORDER BY create_time DESC",
                new String[]{userId == null ? "" : userId}, RechargeRecord.class);
    }
}
