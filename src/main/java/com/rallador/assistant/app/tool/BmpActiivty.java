package com.rallador.assistant.app.tool;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.rallador.assistant.R;
import com.rallador.assistant.app.bean.CustomerInfoDetial;
import com.rallador.assistant.app.personal.PersonalBaseActivity;

/**
 * 工具--BMI计算
 * BMI = weight (kg) / height (m)², one decimal, in the bands of the Chinese adult standard. The
 * result is saved as a BMI record of the customer passed in as "CustomerInfoDetial", or of one
 * picked from the customer list when none was passed.
 */
public class BmpActiivty extends PersonalBaseActivity {

	/** Request code of the customer list in picker mode. */
	private static final int SELECT_CUSTOMER = 100;
	/** The gauge runs from BMI 10 (left) to 40 (right). */
	private static final float GAUGE_MIN = 10f, GAUGE_MAX = 40f;

	private CustomerInfoDetial bean;
	private EditText mEdtHeight, mEdtWeight;
	private TextView mTxtResult, mTxtBand;
	private BMP_KPI mKpi;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_tool_bmi);
		super.onCreate(savedInstanceState);
		setHeadViewTitle("BMI计算");
		hideRightTextView();
		mEdtHeight = (EditText) findViewById(R.id.bmi_edt_height);
		mEdtWeight = (EditText) findViewById(R.id.bmi_edt_weight);
		mTxtResult = (TextView) findViewById(R.id.bmi_txt_result);
		mTxtBand = (TextView) findViewById(R.id.bmi_txt_band);
		mKpi = (BMP_KPI) findViewById(R.id.bmi_kpi);
		// The gauge needs its pictures before its first measure.
		mKpi.setMaps(R.drawable.bmp_kpi_bg, R.drawable.bmp_kpi_cursor);
		setCustomer((CustomerInfoDetial) getIntent().getSerializableExtra("CustomerInfoDetial"));
	}

	private void setCustomer(CustomerInfoDetial customer) {
		bean = customer;
		if (bean == null) {
			return;
		}
		TextView name = (TextView) findViewById(R.id.bmi_txt_customer);
		name.setText("客户：" + bean.getClient_name());
		name.setVisibility(View.VISIBLE);
		// A stored height or weight of "0" means none.
		if (mEdtHeight.getText().length() == 0 && bean.getHeight() != null && !bean.getHeight().equals("0")) {
			mEdtHeight.setText(bean.getHeight());
		}
		if (mEdtWeight.getText().length() == 0 && bean.getWeight() != null && !bean.getWeight().equals("0")) {
			mEdtWeight.setText(bean.getWeight());
		}
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bmi_bt_calculate:
			calculate();
			break;
		case R.id.bmi_bt_save:
			String bmi = calculate();
			if (bmi == null) {
				break;
			}
			if (bean == null) {
				startActivityForResult(new Intent(getActivity(), CustomerListActivity.class)
						.putExtra("isSelectCostomer", true), SELECT_CUSTOMER);
			} else {
				save(bmi);
			}
			break;
		}
	}

	/**
	 * Shows the BMI, its band and the gauge. Returns the BMI as text such as "22.5", or null after a
	 * message when the input is not a height and a weight.
	 */
	private String calculate() {
		float height, weight;
		try {
			height = Float.parseFloat(mEdtHeight.getText().toString().trim());
			weight = Float.parseFloat(mEdtWeight.getText().toString().trim());
		} catch (NumberFormatException e) {
			Toast.makeText(getActivity(), "请输入身高和体重", Toast.LENGTH_SHORT).show();
			return null;
		}
		if (height <= 0 || weight <= 0) {
			Toast.makeText(getActivity(), "请输入正确的身高和体重", Toast.LENGTH_SHORT).show();
			return null;
		}
		float meters = height / 100;
		String bmi = String.valueOf(Math.round(weight / (meters * meters) * 10) / 10.0);
		float value = Float.parseFloat(bmi);
		mTxtResult.setText("BMI " + bmi);
		mTxtBand.setText(getBand(value));
		mKpi.goRun(Math.max(0f, Math.min(1f, (value - GAUGE_MIN) / (GAUGE_MAX - GAUGE_MIN))), true);
		return bmi;
	}

	/**
	 * 中国成人BMI标准: 偏瘦 below 18.5, 正常 to 23.9, 超重 to 27.9, 肥胖 from 28.
	 */
	private static String getBand(float bmi) {
		if (bmi < 18.5f) {
			return "偏瘦";
		} else if (bmi < 24f) {
			return "正常";
		} else if (bmi < 28f) {
			return "超重";
		}
		return "肥胖";
	}

	/**
	 * CustomerSaveInfo sends the customer's age, height and weight with the result.
	 */
	private void save(String bmi) {
		bean.setHeight(mEdtHeight.getText().toString().trim());
		bean.setWeight(mEdtWeight.getText().toString().trim());
		CustomerSaveInfo.setBMIRecord(this, bean, bmi);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == SELECT_CUSTOMER && resultCode == RESULT_OK) {
			CustomerInfoDetial customer = (CustomerInfoDetial) data.getSerializableExtra("InfoBean");
			String bmi = calculate();
			if (customer != null && bmi != null) {
				setCustomer(customer);
				save(bmi);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
