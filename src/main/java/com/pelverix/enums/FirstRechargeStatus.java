package com.pelverix.enums;

/**
 * First-recharge gift state: not recharged yet, gift not taken, gift taken.
 */
public enum FirstRechargeStatus {
    un_completed, un_receive, already_receive;
}
