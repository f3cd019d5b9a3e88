// Stand-in for the WeChat SDK's IWXAPI: the app is registered, the WeChat client is never
// installed, and no request (a payment included) is sent: sendReq answers false.
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelpay.PayReq;

public interface IWXAPI {

	boolean registerApp(String appId);

	boolean isWXAppInstalled();

	boolean sendReq(PayReq req);
}
