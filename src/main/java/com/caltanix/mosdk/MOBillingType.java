/*
 * Lists the payment types, each with the lowercase string that getMOBillingType returns; Mol and
 * webpay both return "mol".
 */
package com.caltanix.mosdk;

/**
 * 选中的支付类型
 */
public enum MOBillingType {
    Paypal("paypal"),
    Mol("mol"),
    webpay("mol"),
    Mycard("mycard");

    private final String billingType;

    private MOBillingType(String billingType) {
        this.billingType = billingType;
    }

    public String getMOBillingType() {
        return billingType;
    }
}
