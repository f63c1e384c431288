/*
 * Mutable holder for one order's data, filled by the caller through setters and read by StvPay
 * when building the pre-order and query requests and the QR dialog text. The constructor sets
 * outTradeNo, attach and body to empty strings and totalFee to -1; every other field stays null
 * until set.
 */
package com.lordalia.paylib;

/**
 * 与支付相关信息
 */
public class StvPayInfo{
	private String attach; // CP自定义信息
	private String cpName; // CP名称
	private String body; // 支付时显示的名称
	/**
	 * -1 is the constructor's default, so an amount never set is sent to the server and shown as
	 * "-1".
	 */
	private int totalFee;
	private String notifyUrl; // 通知地址
	private String appChannel; // 渠道
	private String detail;
	private String corpId;
	private String appId;
    private String outTradeNo;
	/**
	 * Sent with the pre-order request only; order queries use the sign returned by the pre-order
	 * response instead.
	 */
	private String sign;

    public StvPayInfo() {
        this.outTradeNo = "";
        this.attach = "";
        this.totalFee =  -1;
        this.body = "";
    }

    public String getCpName() {
		return cpName;
	}

	public void setCpName(String cpName) {
		this.cpName = cpName;
	}

	public String getDetail() {
		return detail;
	}


	public void setDetail(String detail) {
		this.detail = detail;
	}


	public String getAppChannel() {
		return appChannel;
	}


	public void setAppChannel(String appChannel) {
		this.appChannel = appChannel;
	}


	public String getNotifyUrl() {
		return notifyUrl;
	}


	public void setNotifyUrl(String notifyUrl) {
		this.notifyUrl = notifyUrl;
	}
	
	public String getSign() {
		return sign;
	}


	public void setSign(String sign) {
		this.sign = sign;
	}

	public String getCorpId() {
		return corpId;
	}


	public void setCorpId(String cpId) {
		this.corpId = cpId;
	}


	public String getAppId() {
		return appId;
	}


	public void setAppId(String appId) {
		this.appId = appId;
	}

    public String getOutTradeNo() {
        return outTradeNo;
    }


    public void setOutTradeNo(String cpOrderId) {
        this.outTradeNo = cpOrderId;
    }

    public String getAttach() {
        return attach;
    }


    public void setAttach(String cpUserInfo) {
        this.attach = cpUserInfo;
    }

    public int getTotalFee() {
		return totalFee;
	}

	public void setTotalFee(int amount) {
		this.totalFee = amount;
	}

	public String getBody() {
		return body;
	}

	public void setBody(String productName) {
		this.body = productName;
	}
}
