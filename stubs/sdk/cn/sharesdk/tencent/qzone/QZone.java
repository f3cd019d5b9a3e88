// Stand-in for ShareSDK's QZone platform: signs in with the account in the system property
// "sharesdk.QZone" (see cn.sharesdk.framework.Platform).
package cn.sharesdk.tencent.qzone;

import android.content.Context;

import cn.sharesdk.framework.Platform;

public class QZone extends Platform {

	public QZone(Context context) {
		super(context);
	}

	@Override
	public String getName() {
		return "QZone";
	}
}
