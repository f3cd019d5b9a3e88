package com.rallador.assistant.app.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.rallador.assistant.R;
import com.rallador.assistant.app.AppConfig;
import com.rallador.assistant.app.AppContext;
import com.rallador.assistant.app.login.LoginActivity;
import com.lidroid.xutils.exception.DbException;

/**
 * For the token-out and account-disabled codes (ConstantsString.TOKEN_OUT, USER_DISABLE): the
 * stored login is cleared as when a login expires (user id, token, user and customer rows), the
 * server's message is shown, and its button opens the login screen.
 */
public class TokenOutDialog {

	public static void showDialog(final Context context, String message) {
		AppConfig.exit(context);
		AppConfig.clearToken(context);
		try {
			DbHelper.deleteUserInfo(AppContext.getAppContext().mDbUtils);
			DbHelper.deleteCustomerInfo(AppContext.getAppContext().mDbUtils);
		} catch (DbException e) {
			e.printStackTrace();
		}
		new AlertDialog.Builder(context).setIcon(R.drawable.dialog_small_icon).setMessage(message)
				.setCancelable(false).setPositiveButton("重新登录", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						context.startActivity(new Intent(context, LoginActivity.class));
					}
				}).show();
	}
}
