/*
 * Loads all reading records from ReadRecordDao and mirrors them into a static map keyed by book
 * ID, which the static helpers read and update. The map is shared by all instances; loading adds
 * or replaces entries but never removes them.
 */
package com.pelverix.task;

import android.content.Context;

import com.core.sdk.utils.StringUtil;
import com.google.inject.Inject;
import com.pelverix.base.BaseTask;
import com.pelverix.core.ReadRecord;
import com.pelverix.db.ReadRecordDao;

import java.util.HashMap;
import java.util.List;

/**
 * 阅读记录读取
 */
public class ReadRecordLoadTask extends BaseTask {
    /**
     * Keys are the book IDs as the records return them, with no change of case.
     */
    private static HashMap<String, ReadRecord> readRecordCache = new HashMap<String, ReadRecord>();

    public ReadRecordLoadTask(Context context) {
        super(context);
    }

    @Inject
    ReadRecordDao  readRecordDao;

    public List<ReadRecord> loadReadRecords() throws Exception {
            // Records with the same book ID overwrite one another, so the last one in the list
            // wins.
            List<ReadRecord> records= readRecordDao.getAllReadRecords();
            if(records!=null&&records.size()>0){
            	for (ReadRecord readRecord : records) {
            		readRecordCache.put(readRecord.getBookId(), readRecord);
				}
            }
        	return records;
        }

    @Override
    public Object execute() throws Exception {
        return loadReadRecords();
    }

    /**
     * 获取内存中的缓存
     */
    public static HashMap<String, ReadRecord> getReadRecordCache() {
        // The live map is returned, so changes made by callers affect the cache directly.
        return readRecordCache;
    }

    /**
     * 将新的值放入到缓存中
     */
    public static void putReadRecord(String bookID, ReadRecord record) {

        // Empty IDs and null records are ignored, so the map never holds them.
        if (StringUtil.isEmpty(bookID) || record == null) {
            return;
        }

        readRecordCache.put(bookID, record);
    }

    /**
     * 从缓存中获取阅读记录
     */
    public static ReadRecord getReadRecord(String bookID) {

        return readRecordCache.get(bookID);
    }
    
    public static int  getReadState(String bookID){
    	ReadRecord record = getReadRecord(bookID);
    	// A book without a cached record reports state 1.
    	return record==null?1:record.getReadState();
    }
}
