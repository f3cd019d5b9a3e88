/*
 * Shows one client's BMI history, with the client passed in as a serialized CustomerInfoDetial
 * extra. Every onResume fetches the record list from the server, refills listDatas, rebinds the
 * list adapter and rebuilds a time chart of the results. A long press on a row asks for
 * confirmation, sends a delete request with that record's id, and reloads everything when the
 * reply's stacode is 1000. The list carries a header at position 0, so data rows sit one position
 * after their listDatas index. The measure button opens BmpActiivty for the same client.
 */
package com.rallador.assistant.app.tool;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.rallador.assistant.R;
import com.rallador.assistant.app.AppConfig;
import com.rallador.assistant.app.bean.CustomerBMIRecode;
import com.rallador.assistant.app.bean.CustomerInfoDetial;
import com.rallador.assistant.app.constants.ConstantsNetwork;
import com.rallador.assistant.app.personal.PersonalBaseActivity;
import com.rallador.assistant.app.util.HardwareStateCheck;
import com.rallador.assistant.app.util.ProgressBarDialog;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.chart.PointStyle;
import org.achartengine.model.TimeSeries;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 工具--BMI计算-BMI记录
 */
public class BMIRecord_Activtiy extends PersonalBaseActivity
{
	private LinearLayout Chartlayout;
	private ListView mListv;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		setContentView(R.layout.activity_tool_bmirecord);
		super.onCreate(savedInstanceState);
		initWidget();
		// bean must be set here because onResume, which runs after onCreate, calls getRecordData,
		// and that reads bean.getId().
		bean = (CustomerInfoDetial) getIntent().getSerializableExtra("CustomerInfoDetial");
		// Binds the still-empty list so the header shows while the first request is in flight.
		setListvAdp();
		setHeadViewTitle(bean.getClient_name() + "-BMI记录");
	}

	private void initWidget()
	{
		hideRightTextView();
		Chartlayout = (LinearLayout) findViewById(R.id.bmirecord_lay_chart);
		mListv = (ListView) findViewById(R.id.bmirecord_lv_list);
		// The header reuses the row layout as column titles and shifts every data row down by one
		// position.
		View v = LayoutInflater.from(getActivity()).inflate(R.layout.activity_tool_bmirecord_item, null);
		mListv.addHeaderView(v);
		
		mListv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				   // 第0行是列表头，不对应记录
				   if (position < 1) {
					   return false;
				   }
				   AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				   builder.setTitle("删除记录");
				   builder.setMessage("确定删除该条记录？");
				   // Converts the list position to a listDatas index: position 1 is the first
				   // record. The id is read now, when the dialog is built, not when the user
				   // confirms.
				   String recordId = "" + listDatas.get(position-1).getId();
				   builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					
					public void onClick(DialogInterface dialog, int which) {
						ProgressBarDialog.start(BMIRecord_Activtiy.this);
						Map<String, Object> params = new HashMap<String, Object>();
						params.put("user_id", AppConfig.getUserIdFromSharedPreferences(getActivity()));
						params.put("id", recordId);
						mAq.ajax(ConstantsNetwork
								.getURL("api/user/del_bmi_log"), params,
								JSONObject.class, new AjaxCallback<JSONObject>() {

							@Override
							public void callback(String url,
									JSONObject object, AjaxStatus status) {
								Log.e("=====BMI_DELETE========", String.valueOf(object));
								ProgressBarDialog.stop();
								try {
									// A null response is reported as a failure, after the
									// progress dialog has already been stopped.
									if(object == null || object.getInt("stacode")!=1000)
									{
										Toast.makeText(getActivity(), "网络请求失败，请稍后再试", Toast.LENGTH_SHORT).show();
									}
									else {
										// After a successful delete, the whole list and chart are
										// fetched again instead of removing the row locally.
										getRecordData();
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}catch (Exception e) {
									e.printStackTrace();
								}
							}
								
							});
					}
				});
				   builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					
					public void onClick(DialogInterface dialog, int which) {
						
						
					}
				});
				builder.show();
				// Reports the long press as not consumed, whichever path is taken.
				return false;
			}
		});
	}

	public void onClick(View v)
	{
		Intent intent;
		// Only the measure button is handled; clicks from any other view do nothing.
		switch (v.getId())
		{
		// 测量BMI
		case R.id.bmi_bt_2bmi:
			intent = new Intent();
			intent.putExtra("CustomerInfoDetial", bean);
			intent.setClass(getActivity(), BmpActiivty.class);
			startActivity(intent);
			break;
		}
	}

	private CustomerInfoDetial bean;
	private AQuery mAq= new AQuery(getActivity());
	/**
	 * Shared by the adapter, the chart and the delete handler. It is cleared and refilled on each
	 * successful fetch.
	 */
	private List<CustomerBMIRecode> listDatas = new ArrayList<CustomerBMIRecode>();

	/**
	 * Builds a fresh renderer on every reload with one series renderer, matching the single series
	 * that getDataset adds. The axis ranges are left for getDataset to set.
	 */
	private XYMultipleSeriesRenderer getRenderer()
	{
		// 图标显示渲染器
		XYMultipleSeriesRenderer mRenderer = new XYMultipleSeriesRenderer();
		// 设置图表中曲线本身的样式
		int chartTextSize = getResources().getDimensionPixelSize(R.dimen.tool_bmp_chart_textsize);
		int chartMarginl = getResources().getDimensionPixelSize(R.dimen.tool_bmp_chart_marginl);
		int chartMargintr = getResources().getDimensionPixelSize(R.dimen.tool_bmp_chart_margintr);
		int chartMarginb = getResources().getDimensionPixelSize(R.dimen.tool_bmp_chart_marginb);
		int poingSize = getResources().getDimensionPixelSize(R.dimen.tool_bmp_chart_pointsize);
		int linewidth = getResources().getDimensionPixelSize(R.dimen.tool_bmp_chart_linewidth);
		mRenderer.setApplyBackgroundColor(true);
		mRenderer.setBackgroundColor(Color.parseColor("#c9b698"));
		mRenderer.setAxisTitleTextSize(chartTextSize);
		mRenderer.setChartTitleTextSize(chartTextSize);
		mRenderer.setLabelsTextSize(chartTextSize);
		mRenderer.setLegendTextSize(chartTextSize);
		mRenderer.setShowGrid(true);
		mRenderer.setMarginsColor(Color.parseColor("#c9b698"));
		mRenderer.setGridColor(Color.WHITE);
		mRenderer.setYTitle("bmi");
		mRenderer.setYLabels(10);
		mRenderer.setXLabels(10);
		// 设置轴线和数轴的对齐颜色
		mRenderer.setXLabelsColor(Color.WHITE);
		mRenderer.setYLabelsColor(0, Color.WHITE);
		// 设置X轴和Y轴的颜色
		mRenderer.setAxesColor(Color.WHITE);
		// 设置数轴文本的颜色
		mRenderer.setLabelsColor(Color.WHITE);
		// 上、左、下、右边距
		mRenderer.setMargins(new int[] { chartMargintr, chartMarginl, chartMarginb, chartMargintr });
		mRenderer.setPointSize(poingSize);
		XYSeriesRenderer renderer = new XYSeriesRenderer();
		renderer.setPointStyle(PointStyle.CIRCLE);
		renderer.setColor(Color.WHITE);
		renderer.setLineWidth(linewidth);
		renderer.setFillPoints(true);
		mRenderer.addSeriesRenderer(renderer);
		return mRenderer;
	}

	/**
	 * 返回曲线数据集 包括数据，X轴值，Y轴值，获取最小值，最大值，重新赋值
	 **/
	private XYMultipleSeriesDataset getDataset(XYMultipleSeriesRenderer mRenderer)
	{
		XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
		TimeSeries series = new TimeSeries("");

		Double xAxisMin = 0d;
		Double xAxisMax = 0d;
		Double YAxisMin = 0d;
		Double YAxisMax = 0d;
		// Each record becomes one chart point, x being the date and y the BMI result. The axis
		// bounds expand to include every point, with padding.
		for (int i = 0; i < listDatas.size(); i++)
		{
			CustomerBMIRecode bean = listDatas.get(i);
			// Only the first three dash-separated parts are used. If the day part holds anything
			// besides digits, Integer.valueOf throws, the catch below swallows it and that record
			// gets no point.
			String[] date_strs = bean.getDate().split("-");
			try
			{
				// java.util.Date counts the year from 1900 and the month from 0, hence the two
				// subtractions.
				Date date = new Date(Integer.valueOf(date_strs[0]) - 1900, Integer.valueOf(date_strs[1]) - 1, Integer.valueOf(date_strs[2]));
				series.add(date, Double.valueOf(bean.getClient_result()));
				int n = series.getItemCount() - 1;
				// Zero means "not set yet". X is padded by one day (86400000 ms) and Y by 4 on
				// each side. Results 20 and then 25 give a Y range of 16 to 24 after the first
				// point and 16 to 29 after the second. With no records every bound stays 0.
				if (xAxisMin == 0 || xAxisMin >= series.getX(n))
				{
					xAxisMin = series.getX(n) - 86400000d;
				}
				if (xAxisMax == 0 || xAxisMax <= series.getX(n))
				{
					xAxisMax = series.getX(n) + 86400000d;
				}
				if (YAxisMin == 0 || YAxisMin >= series.getY(n))
				{
					YAxisMin = series.getY(n) - 4;
				}
				if (YAxisMax == 0 || YAxisMax <= series.getY(n))
				{
					YAxisMax = series.getY(n) + 4;
				}
			}
			catch (Exception e)
			{
				e.toString();
			}
		}
		mRenderer.setXAxisMax(xAxisMax);
		mRenderer.setXAxisMin(xAxisMin);
		mRenderer.setYAxisMax(YAxisMax);
		mRenderer.setYAxisMin(YAxisMin);
		dataset.addSeries(series);
		return dataset;
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		getRecordData();
	};

	/**
	 * Loads the client's records and redraws both the list and the chart. The offline message is
	 * only shown; the request is still sent.
	 */
	private void getRecordData()
	{
		// 判断网络
		if (!HardwareStateCheck.isConect(getActivity()))
		{
			mAq.id(R.id.dialog_bg).text("网络链接异常！");
		}
		ProgressBarDialog.start(this);

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("user_id", AppConfig.getUserIdFromSharedPreferences(getActivity()));
		params.put("client_id", bean.getId());
		mAq.ajax(ConstantsNetwork.getURL("api/user/bmi_list"), params, JSONObject.class, new AjaxCallback<JSONObject>()
		{
			@Override
			public void callback(String url, JSONObject object, AjaxStatus status)
			{
				ProgressBarDialog.stop();
				Log.e("=====BMI_RECORDE========", String.valueOf(object));
				// A null reply returns before clearing, so the list and chart from the previous
				// load stay visible.
				if (object == null)
				{
					Toast.makeText(getActivity(), "网络请求失败，请稍后再试", Toast.LENGTH_SHORT).show();
					return;
				}
				listDatas.clear();
				try
				{
					// With a stacode other than 1000, listDatas stays empty, and the list and
					// chart below are rebuilt empty.
					if (object.getInt("stacode") != 1000)
					{
						mAq.id(R.id.dialog_bg).text("网络异常！");
					}
					else
					{
						JSONArray jsonArry = object.getJSONArray("data");
						for (int i = 0; i < jsonArry.length(); i++)
						{
							JSONObject ojb = jsonArry.getJSONObject(i);
							CustomerBMIRecode bean = new CustomerBMIRecode();
							bean.setAge(ojb.getInt("age"));
							bean.setId(ojb.getInt("id"));
							bean.setClient_result(ojb.getString("client_result"));
							bean.setDate(ojb.getString("date_create_time"));
							bean.setHeight(ojb.getInt("height"));
							bean.setWeight(ojb.getInt("body_weight"));
							listDatas.add(bean);
						}
					}

					mAq.id(R.id.dialog_bg).visibility(View.GONE);
					setListvAdp();

					// Removing the old chart first keeps each reload from stacking another chart
					// view in the layout.
					Chartlayout.removeAllViews();

					// 图标显示渲染器
					XYMultipleSeriesRenderer mRenderer = getRenderer();
					XYMultipleSeriesDataset dataset = getDataset(mRenderer);
					// X labels are formatted with the pattern "yy/M/d", built from the dates in
					// the series.
					GraphicalView mChartView = ChartFactory.getTimeChartView(getActivity(), dataset, mRenderer, "yy/M/d");
					Chartlayout.addView(mChartView, new ViewGroup.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT));
					Chartlayout.requestLayout();
					if (listDatas.size() == 0)
					{
						Toast.makeText(getActivity(), "暂无添加记录", Toast.LENGTH_SHORT).show();
					}
					mAq.id(R.id.dialog_bg).text("暂无添加记录");
				}
				catch (JSONException e)
				{
					e.printStackTrace();
					// If parsing fails partway, the adapter is rebound with whatever records were
					// added before the failure, and the chart is not rebuilt.
					setListvAdp();
				}catch (Exception e) {
			 		e.printStackTrace();
					setListvAdp();
				}
			}
		});
	}

	private void setListvAdp()
	{
		// A new adapter is created on every call. It reads listDatas live, so its count and rows
		// follow the list's current contents.
		mListv.setAdapter(new BaseAdapter()
		{
			@Override
			public long getItemId(int position)
			{
				return 0;
			}

			@Override
			public Object getItem(int position)
			{
				return listDatas.get(position);
			}

			@Override
			public int getCount()
			{
				return listDatas.size();
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent)
			{
				if (convertView == null)
				{
					// A recycled row view is reused as is; only its two texts are overwritten, the
					// date on the left and the BMI result on the right.
					convertView = LayoutInflater.from(getActivity()).inflate( R.layout.activity_tool_bmirecord_item, null);
				}
				CustomerBMIRecode bean = listDatas.get(position);
				AQuery aq = new AQuery(convertView);

				aq.id(R.id.activity_tool_bmirecord_item_txtl).text(bean.getDate());
				aq.id(R.id.activity_tool_bmirecord_item_txtr).text(bean.getClient_result());
				return convertView;
			}
		});
	}

}
