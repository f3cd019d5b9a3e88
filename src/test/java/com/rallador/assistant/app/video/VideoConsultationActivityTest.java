/*
 * Tests the question form opened from the player. A question of a picked type is sent, with its
 * type id and phone stored on the server, and the form refuses each missing or malformed field in
 * turn with a toast, storing nothing. fill sets the three fields and submits, so each call is a
 * full attempt. Players are closed after each test.
 */
package com.rallador.assistant.app.video;

import static com.rallador.assistant.app.AppTestRunner.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.rallador.assistant.R;
import com.rallador.assistant.app.AppTestRunner;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(AppTestRunner.class)
public class VideoConsultationActivityTest {

	@After
	public void closeThePlayers() {
		VideoNav.closePlayers();
	}

	private static void fill(VideoConsultationActivity ask, String name, String phone, String question) {
		((EditText) ask.findViewById(R.id.et_ask_name)).setText(name);
		((EditText) ask.findViewById(R.id.et_ask_phone)).setText(phone);
		((EditText) ask.findViewById(R.id.et_ask)).setText(question);
		// The submit control is taken as the last child of the question field's parent.
		ViewGroup form = (ViewGroup) ask.findViewById(R.id.et_ask).getParent();
		form.getChildAt(form.getChildCount() - 1).performClick();
	}

	@Test
	public void aQuestionOfThePickedTypeIsSentFromThePlayer() throws Exception {
		TestVideoActivity player = VideoNav.player();
		((ViewGroup) player.findViewById(R.id.tv_video_catalog).getParent()).getChildAt(2).performClick();
		VideoConsultationActivity ask = VideoNav.open(shadowOf(player).getNextStartedActivity());
		TextView type = ask.findViewById(R.id.tv_ask_typename);
		// The form's default type 课程内容 arrives asynchronously, so the test waits for it before
		// opening the picker.
		idleUntil(() -> "课程内容".equals(type.getText().toString()));
		((View) type.getParent()).performClick();
		// The type list lives in the latest popup window, not in the activity's views.
		ListView types = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.lv_asktype);
		// Idling lays out the popup's list so that its rows can be clicked.
		shadowOf(Looper.getMainLooper()).idle();
		shadowOf(types).performItemClick(2);
		assertEquals("证书办理", type.getText().toString());

		fill(ask, "张三", "13912345678", "证书怎么办理？");
		// A successful submission finishes the form.
		idleUntil(ask::isFinishing);
		assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
		JSONObject question = VideoNav.stored("video_questions").getJSONObject(0);
		// Picking row 2 sends type_id "3".
		assertEquals("3", question.getString("type_id"));
		assertEquals("13912345678", question.getString("mobile"));
	}

	@Test
	public void eachMissingOrWrongFieldIsRefusedInTurn() {
		VideoNav.login();
		VideoConsultationActivity ask = Robolectric.setupActivity(VideoConsultationActivity.class);
		// Each attempt fixes one more field. The checks come in the order name, phone, phone
		// format, question, and only the first failure is shown.
		fill(ask, "", "", "");
		assertEquals("填写姓名", ShadowToast.getTextOfLatestToast());
		fill(ask, "张三", "", "");
		assertEquals("填写手机号", ShadowToast.getTextOfLatestToast());
		fill(ask, "张三", "1391234", "");
		assertEquals("手机号格式不正确", ShadowToast.getTextOfLatestToast());
		// A question of only a space counts as empty, and a 7-digit phone is refused as malformed.
		fill(ask, "张三", "13912345678", " ");
		assertEquals("提问不能为空", ShadowToast.getTextOfLatestToast());
		assertEquals(0, AppTestRunner.server().store.list("video_questions").size());
	}
}
