/*
 * Payment channels; StvPay accepts a channel only if its name and code both match.
 */
package com.lordalia.paylib;

public enum PayType {
    ypay("01"),
    tenpay("02"),
    alipay("03");

    private String code;

    private PayType(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
