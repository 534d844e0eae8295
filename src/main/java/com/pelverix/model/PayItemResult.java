/*
 * Serializable holder for a list of recharge options and a first-recharge flag, stamped with the
 * time it was built. getDefaultCfgList supplies a built-in option list that callers can use when
 * no configs are set.
 */
package com.pelverix.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PayItemResult implements Serializable {
	
	private static final long serialVersionUID = 1L;
	
	private List<RechargeItem> configs;
	
	/**
	 * False until setFirstRecharge is called.
	 */
	private boolean isFirstRecharge;
	
	public static long getSerialVersionUID() {
		return serialVersionUID;
	}

	/**
	 * 最后一次更新时间
	 */
	private long lastUpdateTime=System.currentTimeMillis();
		
	public List<RechargeItem> getConfigs() {
		return configs;
	}

	public void setConfigs(List<RechargeItem> configs) {
		this.configs = configs;
	}

	public long getLastUpdateTime() {
		return lastUpdateTime;
	}

	public void setLastUpdateTime(long lastUpdateTime) {
		this.lastUpdateTime = lastUpdateTime;
	}

	/**
	 * 获取默认配置的充值模型集合
	 * @return
	 */
	public static List<RechargeItem> getDefaultCfgList(){
		
		// Each call returns a new list of six items, so callers may change it freely. Every item
		// gives 100 coins per money unit: 30 gives 3000 coins plus 200 present coupons.
		List<RechargeItem> rchargeItems=new ArrayList<>();
		String x="39d932ad2432847ef343630c35a98a29";
		rchargeItems.add(new RechargeItem(x, 15, 1500, 0));

		x="39d91dc118ef9352fe5d2f3d90a5902b";
		rchargeItems.add(new RechargeItem(x, 30, 3000, 200));

		x="39d91dc38db004ce3442e41a7fa9bf24";
		rchargeItems.add(new RechargeItem(x, 60, 6000, 500));

		x="39d932ad6995ffe854916a7d80eb7524";	
		rchargeItems.add(new RechargeItem(x, 98, 9800,1000));

		x="39d93d67326680d20101b96063bb87c8";
		rchargeItems.add(new RechargeItem(x, 198, 19800, 3000));

		x="39d932adb1be847cc495ac3b0adea34e";
		rchargeItems.add(new RechargeItem(x, 618, 61800, 10000));

		return rchargeItems;
		
	}

	public boolean isFirstRecharge() {
		return isFirstRecharge;
	}

	public void setFirstRecharge(boolean firstRecharge) {
		isFirstRecharge = firstRecharge;
	}
}
