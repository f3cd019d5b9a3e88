/*
 * Follows the exam home screen's result icon to the see-results screen and checks that its hand-in
 * button asks for confirmation. It also checks that cancelling that question answers with a toast.
 */
package com.rallador.assistant.app.examination;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.TextView;

import com.rallador.assistant.R;
import com.rallador.assistant.app.AppTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(AppTestRunner.class)
public class ExaminationOnlineExamTest {

	@Test
	public void examHomeOpensTheSeeResultsScreenAndItsHandInQuestion() {
		ExaminationOnlineExam home = Robolectric.buildActivity(ExaminationOnlineExam.class).setup().get();
		home.findViewById(R.id.iv_headview_result).performClick();
		// The recorded intent is replayed into a built activity so the next screen gets the same
		// extras.
		Intent seeResults = shadowOf(home).getNextStartedActivity();
		ExaminationSeeResultActivity see = Robolectric.buildActivity(ExaminationSeeResultActivity.class, seeResults).setup().get();
		see.findViewById(R.id.ib_examination_see_result).performClick();
		AlertDialog handIn = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("您还有题目未做完,确定交卷吗?",
				((TextView) handIn.findViewById(R.id.tv_examination_dialog_title)).getText().toString());
		handIn.findViewById(R.id.btn_examination_dialog_cancel).performClick();
		assertEquals("取消", ShadowToast.getTextOfLatestToast());
	}
}
