/*
 * Adapter entity describing one recharge option: an id, a money amount, the coins it buys and
 * extra rewards, plus display fields for activity tiers and an image. Fields that the
 * four-argument constructor does not set keep the defaults given in their initialisers.
 */
package com.pelverix.model;

import com.core.sdk.ui.adapter.AdapterEntity;

/**
 * 充值模型
 * 
 *
 *
 */
public class RechargeItem implements AdapterEntity {

	private String id;

	/**
	 * A float, while coin is an int; getDefaultCfgList pairs money 15 with coin 1500.
	 */
	private float money;

	private int coin;

	/**
	 * 赠送的月票
	 */
	private int presentCoupon;

	/**
	 * 充值金额单位值
	 */
	private int priceUnit = 0;

	/**
	 * 送会员日
	 */
	private int sendVip;

	/**
	 * 是否是活动
	 */
	private int isActivity = 0;

	/**
	 * 活动标题
	 */
	private String activityTitle = "";

	/**
	 * 首冲赠送的月票
	 */
	private int firstRechargeCoupon = 0;

	/**
	 * Stays null unless set; neither constructor assigns it.
	 */
	private String imgUrl;

	/**
	 * 该充值档支持的支付方式，以逗号分隔：alipay、wxpay、qq_pay、union_pay、credit_pay
	 */
	private String supportPayMethods = "alipay,wxpay,qq_pay,union_pay,credit_pay";

	/**
	 * Leaves id and imgUrl null and the numeric fields at 0, except where a field initialiser
	 * gives another value.
	 */
	public RechargeItem() {
		super();
	}

	/**
	 * Sets only these four fields. priceUnit, sendVip, isActivity and firstRechargeCoupon stay 0,
	 * activityTitle stays empty and supportPayMethods keeps its full default list.
	 */
	public RechargeItem(String id, float money, int coin, int presentCoupon) {
		this.id = id;
		this.money = money;
		this.coin = coin;
		this.presentCoupon = presentCoupon;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getSupportPayMethods() {
		return supportPayMethods;
	}

	/**
	 * Expects the same comma-separated form as the default; nothing here parses or checks it.
	 */
	public void setSupportPayMethods(String supportPayMethods) {
		this.supportPayMethods = supportPayMethods;
	}

	public float getMoney() {
		return money;
	}

	public void setMoney(float money) {
		this.money = money;
	}

	public int getCoin() {
		return coin;
	}

	public void setCoin(int coin) {
		this.coin = coin;
	}

	public int getPresentCoupon() {
		return presentCoupon;
	}

	public void setPresentCoupon(int presentCoupon) {
		this.presentCoupon = presentCoupon;
	}

	public int getPriceUnit() {
		return priceUnit;
	}

	public void setPriceUnit(int priceUnit) {
		this.priceUnit = priceUnit;
	}

	public int getSendVip() {
		return sendVip;
	}

	public void setSendVip(int sendVip) {
		this.sendVip = sendVip;
	}

	public int getIsActivity() {
		return isActivity;
	}

	public void setIsActivity(int isActivity) {
		this.isActivity = isActivity;
	}

	public String getActivityTitle() {
		return activityTitle;
	}

	public void setActivityTitle(String activityTitle) {
		this.activityTitle = activityTitle;
	}

	public int getFirstRechargeCoupon() {
		return firstRechargeCoupon;
	}

	public void setFirstRechargeCoupon(int firstRechargeCoupon) {
		this.firstRechargeCoupon = firstRechargeCoupon;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}
}
