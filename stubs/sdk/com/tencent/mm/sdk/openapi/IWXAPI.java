// Stand-in for the WeChat SDK's IWXAPI: the app is registered, and no WeChat client pays: sendReq
// answers false (unpaid), unless a test has set it to answer paid (WXAPIFactory.setPaidForTests).
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelpay.PayReq;

public interface IWXAPI {

	boolean registerApp(String appId);

	boolean sendReq(PayReq req);
}
