/*
 * Lists the payment channels, as enum constants, that a payment can use.
 */
package com.pelverix.pay;

/**
 * 支付方式。
 */
public enum PAY_TYPE {
    alipay, wxpay, paypal, qq_pay, union_pay, credit_pay
}
