/*
 * Runs password recovery across three screens: FindPasswordActivity checks the account and an
 * image captcha, FindNextActivity sends an SMS code to the account's masked phone, and
 * UpdatePasswordActivity sets the new password, after which login opens. The captcha and SMS codes
 * are read from the stub server's store (captchas in issue order, SMS codes by phone), so the test
 * types what the server issued. type, toast, next and server come from LoginActivityTest.
 */
package com.rallador.assistant.app.login;

import static com.rallador.assistant.app.login.LoginActivityTest.next;
import static com.rallador.assistant.app.login.LoginActivityTest.server;
import static com.rallador.assistant.app.login.LoginActivityTest.toast;
import static com.rallador.assistant.app.login.LoginActivityTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.EditText;
import android.widget.ImageView;

import com.google.gson.JsonObject;
import com.rallador.assistant.R;
import com.rallador.assistant.app.AppTestRunner;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

/**
 * Find password by account and image captcha (FindPasswordActivity, FindNextActivity,
 * UpdatePasswordActivity). Nothing in the app starts it, so it is started as the system would.
 */
@RunWith(AppTestRunner.class)
public class FindPasswordTest {

	@Test
	public void accountAndCaptchaThenSmsCodeThenNewPassword() {
		FindPasswordActivity find = Robolectric.setupActivity(FindPasswordActivity.class);
		List<JsonObject> captchas = AppTestRunner.server().store.list("captchas");
		ImageView picture = find.findViewById(R.id.iv_get_code);
		// The picture loads asynchronously; the wait ends once a drawable 120 wide is shown.
		AppTestRunner.idleUntil(() -> picture.getDrawable() != null && picture.getDrawable().getIntrinsicWidth() == 120);
		// A new code (a tap on the picture) comes with a picture of its own: the code is drawn on it.
		Bitmap first = ((BitmapDrawable) picture.getDrawable()).getBitmap();
		picture.performClick();
		// A different bitmap object marks the new picture; after that the two stored codes and the
		// two pictures' pixels must both differ.
		AppTestRunner.idleUntil(() -> ((BitmapDrawable) picture.getDrawable()).getBitmap() != first);
		assertNotEquals(captchas.get(0).get("code"), captchas.get(1).get("code"));
		assertFalse(first.sameAs(((BitmapDrawable) picture.getDrawable()).getBitmap()));
		type(find, R.id.et_account, "nutri01");
		type(find, R.id.et_code, "zzzz");
		find.findViewById(R.id.ll_right).performClick();
		// A wrong code is refused with a toast.
		toast("验证码输入错误");
		// The code of the last captcha issued, the one the tap brought, is typed upper-cased.
		type(find, R.id.et_code, captchas.get(captchas.size() - 1).get("code").getAsString().toUpperCase());
		find.findViewById(R.id.ll_right).performClick();
		AppTestRunner.idleUntil(find::isFinishing);

		FindNextActivity code = next(find, FindNextActivity.class);
		// The account's phone is shown masked.
		assertEquals("138****0001", ((EditText) code.findViewById(R.id.et_phone)).getText().toString());
		code.findViewById(R.id.tv_get_code).performClick();
		// The get-code button turning disabled marks that the request was made, so the SMS code is
		// in the store when it is read next.
		AppTestRunner.idleUntil(() -> !code.findViewById(R.id.tv_get_code).isEnabled());
		type(code, R.id.et_code, AppTestRunner.server().store.smsCodes.get("13800000001"));
		code.findViewById(R.id.ll_right).performClick();

		UpdatePasswordActivity update = next(code, UpdatePasswordActivity.class);
		type(update, R.id.et_new_password, "found2024");
		type(update, R.id.et_confirm, "found2024");
		// Collects the query parameter names of the password-update requests made after this
		// point.
		List<String> queries = LoginActivityTest.passwordUpdateQueries();
		update.findViewById(R.id.ll_right).performClick();
		AppTestRunner.idleUntil(update::isFinishing);
		assertEquals("[[id, device_type]]", queries.toString()); // the password goes in the body
		// Read back from the server's store, the account's password is now the new one.
		assertEquals("found2024", server("nutri01").password);
		// After the update, the screen started is LoginActivity.
		next(update, LoginActivity.class);
	}
}
