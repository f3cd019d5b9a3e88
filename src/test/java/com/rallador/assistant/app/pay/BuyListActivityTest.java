/*
 * Tests the course order form, started with a course id, a name and a unit price of 1980. The
 * price shown is the count times 1980, cut by the chosen exam place's group rebate once the count
 * reaches that place's threshold. Choosing a place in the two-level popup changes both the rule
 * and the price. Next hands an EnrollPersonInfoBean to the following screen, and each missing or
 * bad input stops it with its own toast.
 */
package com.rallador.assistant.app.pay;

import static com.rallador.assistant.app.AppTestRunner.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.rallador.assistant.R;
import com.rallador.assistant.app.AppTestRunner;
import com.rallador.assistant.app.UserSteps;
import com.rallador.assistant.app.pay.bean.EnrollPersonInfoBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

@RunWith(AppTestRunner.class)
public class BuyListActivityTest {

	@Test
	public void formPricesTheGroupRebateOfThePlaceChosen() {
		UserSteps.login();
		BuyListActivity form = open();
		TextView price = (TextView) form.findViewById(R.id.tv_price);
		assertEquals("3人或3人以上报考，9折优惠", ((TextView) form.findViewById(R.id.tv_info)).getText().toString());
		// Two taps from the starting count of one give three people.
		tapTimes(form, R.id.imageview_add, 2);
		assertEquals("3人", ((TextView) form.findViewById(R.id.tv_num)).getText().toString());
		// 3 × 1980 = 5940; the 9折 rebate keeps 90%, which gives 5346.00.
		assertEquals("￥5346.00", price.getText().toString()); // 北京海淀: 9折 from 3 people

		((View) form.findViewById(R.id.tv_exam_place_show).getParent()).performClick();
		PopupWindow picker = shadowOf(form.getApplication()).getLatestPopupWindow();
		ListView regions = (ListView) picker.getContentView().findViewById(R.id.listview_level_one);
		// Picks the region at position 1, then the first place in that region's list.
		regions.performItemClick(null, 1, 1);
		ListView places = (ListView) picker.getContentView().findViewById(R.id.listview_level_two);
		places.performItemClick(null, 0, 0);
		assertEquals("上海徐汇考点", ((TextView) form.findViewById(R.id.tv_exam_place_show)).getText().toString());
		assertEquals("5人或5人以上报考，8折优惠", ((TextView) form.findViewById(R.id.tv_info)).getText().toString());
		// Three people are below this place's threshold of five, so the price is 3 × 1980 =
		// 5940.00 with no rebate.
		assertEquals("￥5940.00", price.getText().toString());
		tapTimes(form, R.id.imageview_add, 2);
		// Five people: 5 × 1980 = 9900, and 8折 at 80% gives 7920.00.
		assertEquals("￥7920.00", price.getText().toString());

		fill(form, "张三", "13912345678");
		UserSteps.tap(form.getWindow().getDecorView(), "下一步");
		Intent next = shadowOf(form).getNextStartedActivity();
		EnrollPersonInfoBean bean = (EnrollPersonInfoBean) next.getSerializableExtra("bean");
		// The bean carries the chosen place's address id, the count, the price and the saving,
		// 9900 − 7920 = 1980.00.
		assertEquals("21", bean.getAddressId());
		assertEquals("5", bean.getNums());
		assertEquals("7920.00", bean.getPrice());
		assertEquals("1980.00", bean.getMiusPrice());
	}

	@Test
	public void eachMissingOrBadInputIsRefusedWithItsText() {
		UserSteps.login();
		BuyListActivity form = open();
		View root = form.getWindow().getDecorView();
		// The checks run in this order: name, phone, phone format, then count; each case changes
		// only the input it targets.
		fill(form, "", "13912345678");
		UserSteps.tap(root, "下一步");
		assertEquals("填写姓名", ShadowToast.getTextOfLatestToast());
		fill(form, "张三", "");
		UserSteps.tap(root, "下一步");
		assertEquals("填写手机号", ShadowToast.getTextOfLatestToast());
		fill(form, "张三", "1391234567");
		UserSteps.tap(root, "下一步");
		assertEquals("手机号格式不正确", ShadowToast.getTextOfLatestToast());
		fill(form, "张三", "13912345678");
		// One tap on minus takes the count from one to zero.
		tapTimes(form, R.id.iv_mius, 1);
		UserSteps.tap(root, "下一步");
		assertEquals("人数不能为0", ShadowToast.getTextOfLatestToast());
		// None of the refused taps started the next screen.
		assertNull(shadowOf(form).getNextStartedActivity());

		// Empties the areas array of the store's courses seed, which this test relies on to supply
		// the next form's places.
		JsonArray areas = AppTestRunner.server().store.seed("courses").getAsJsonObject().getAsJsonArray("areas");
		while (areas.size() > 0) {
			areas.remove(0);
		}
		// Built directly instead of through open(), which would wait for a place that never comes.
		BuyListActivity noPlaces = Robolectric.buildActivity(BuyListActivity.class, intent()).setup().get();
		fill(noPlaces, "张三", "13912345678");
		UserSteps.tap(noPlaces.getWindow().getDecorView(), "下一步");
		assertEquals("选择考试地点", ShadowToast.getTextOfLatestToast());
	}

	/** The form as the course detail opens it, once the server's places have arrived. */
	private static BuyListActivity open() {
		BuyListActivity form = Robolectric.buildActivity(BuyListActivity.class, intent()).setup().get();
		TextView place = (TextView) form.findViewById(R.id.tv_exam_place_show);
		// The default place appears once the server's places have arrived, so this waits for it.
		idleUntil(() -> "北京海淀考点".equals(place.getText().toString()));
		return form;
	}

	private static Intent intent() {
		return new Intent().putExtra("id", "1").putExtra("name", "公共营养师（四级）培训班").putExtra("price", "1980");
	}

	private static void fill(BuyListActivity form, String name, String phone) {
		((EditText) form.findViewById(R.id.et_name)).setText(name);
		((EditText) form.findViewById(R.id.et_phone)).setText(phone);
	}

	private static void tapTimes(BuyListActivity form, int id, int times) {
		for (int i = 0; i < times; i++) {
			form.findViewById(id).performClick();
		}
	}
}
