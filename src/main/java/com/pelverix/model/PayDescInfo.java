/*
 * Works out the coin price of a chapter, and a matching description, from the book and the user's
 * VIP state. getInstance tests the rules in order (VIP book read by a VIP user, free book,
 * discounted book, VIP user) and takes the first match, falling back to the full price p.
 */
package com.pelverix.model;

import com.pelverix.util.UserManager;

import java.io.Serializable;

/**
 * 书籍支付，数据模型<br>
 * 
 *
 */
public class PayDescInfo implements Serializable {

	private static final long serialVersionUID = 1L;
	
	private int needPayCoin;
	
	private String payDesc;
	
	private boolean isVipUser=false;
	
	public static long getSerialVersionUID() {
		return serialVersionUID;
	}
	
	public int getNeedPayCoin() {
		return needPayCoin;
	}

	public void setNeedPayCoin(int needPayCoin) {
		this.needPayCoin = needPayCoin;
	}

	public String getPayDesc() {
		return payDesc;
	}

	public void setPayDesc(String payDesc) {
		this.payDesc = payDesc;
	}

	public boolean isVipUser() {
		return isVipUser;
	}

	public void setVipUser(boolean isVipUser) {
		this.isVipUser = isVipUser;
	}

	public static PayDescInfo getInstance(Book book,int p){
		String payDesc;
		int v=p;
		VipInfo vipInfo=UserManager.getVipInfo();
		// A user counts as VIP only when VipInfo exists and its free time is above zero.
		boolean isVip=(vipInfo!=null && vipInfo.getVipFreeTime()>0);
		if(book.isVip() && isVip){
			v=0;
			payDesc="VIP用户也是VIP书籍-免费";
		}else{
			if(book.hasFree()){
				v=0;
				payDesc="限免";
			}else{
				if(book.hasDiscount()){
					v=book.getDiscountGoldNum();
					payDesc=""+v+"分一章";
				}else{
					if(isVip){
						// Rounds up, so p=13 gives 10.4 and costs 11, while p=15 costs exactly 12.
						v=(int)Math.ceil(p*0.8f);
						payDesc="是VIP用户但不是VIP书籍-享8折";
					}else{
						payDesc="无任何优惠-"+v+"金币";
					}
					
				}
			}
		}
		PayDescInfo r=new PayDescInfo();
		r.setNeedPayCoin(v);
		r.setPayDesc(payDesc);
		r.setVipUser(isVip);
		return r;
	}

}
