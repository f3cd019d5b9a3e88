// Stand-in for ShareSDK's Wechat platform: signs in with the account in the system property
// "sharesdk.Wechat" (see cn.sharesdk.framework.Platform).
package cn.sharesdk.wechat.friends;

import android.content.Context;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.wechat.utils.WechatClientNotExistException;

public class Wechat extends Platform {

	public Wechat(Context context) {
		super(context);
	}

	@Override
	public String getName() {
		return "Wechat";
	}

	/** Without an account the WeChat client counts as not installed. */
	@Override
	protected Throwable noAccountError() {
		return new WechatClientNotExistException();
	}
}
