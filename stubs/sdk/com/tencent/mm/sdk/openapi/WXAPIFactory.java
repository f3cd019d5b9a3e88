// Stand-in for the WeChat SDK's WXAPIFactory: makes the stand-in IWXAPI (see IWXAPI).
// FOR TESTS ONLY: setPaidForTests(true) makes sendReq answer that the payment was made. Neither the
// app, a setting nor a start calls it, so every payment answers unpaid.
package com.tencent.mm.sdk.openapi;

import android.content.Context;

import com.tencent.mm.sdk.modelpay.PayReq;

public class WXAPIFactory {
	private static boolean paid;

	/** For tests only: whether sendReq answers paid (true) or unpaid (false, the default). */
	public static void setPaidForTests(boolean paid) {
		WXAPIFactory.paid = paid;
	}

	public static IWXAPI createWXAPI(Context context, String appId) {
		return new IWXAPI() {
			@Override
			public boolean registerApp(String appId) {
				return true;
			}

			@Override
			public boolean sendReq(PayReq req) {
				return paid;
			}
		};
	}
}
