// Stand-in for the WeChat SDK's PayReq: a payment request, answered by the stand-in IWXAPI.sendReq.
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
