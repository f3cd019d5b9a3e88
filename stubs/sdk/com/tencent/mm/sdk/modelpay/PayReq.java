// Stand-in for the WeChat SDK's PayReq: a payment request, which the stand-in IWXAPI never sends.
package com.tencent.mm.sdk.modelpay;

public class PayReq {
	public String appId;
	public String partnerId;
	public String prepayId;
	public String packageValue;
	public String nonceStr;
	public String timeStamp;
	public String sign;
}
