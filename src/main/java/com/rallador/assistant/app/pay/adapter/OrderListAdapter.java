/*
 * Binds each OrderBean to an order row showing its number, time, title, head count, price and
 * payment state, with a pay button that opens PayActivity for that order. getView builds one
 * ViewHolder for each newly inflated row and reuses it from the view tag after that. The state
 * shown depends on pay_status and, for unpaid orders, on whether the endtime deadline has passed.
 */
package com.rallador.assistant.app.pay.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.rallador.assistant.PayActivity;
import com.rallador.assistant.R;
import com.rallador.assistant.app.pay.bean.OrderBean;
import com.rallador.assistant.app.util.DateTools;

import java.util.List;

/**
 * 
 * 功能：订单列表适配器
 *
 */
public class OrderListAdapter extends BaseAdapter {

	private LayoutInflater layoutInflater;
	private List<OrderBean> list;
	private Context context;

	/**
	 * Caches the row's views so that findViewById runs only once per inflated row.
	 */
	private class ViewHolder {
		TextView startTimeTextView;
		TextView showStatusTextView;
		TextView orderNoTextView;
		TextView titleTextView;
		TextView numTextView;
		TextView showNumTextView;
		TextView priceTextView;
		Button goPayBtn;
	}

	public OrderListAdapter(Context context, List<OrderBean> list) {
		layoutInflater = LayoutInflater.from(context);
		this.list = list;
		this.context = context;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.item_my_orders, null);
			ViewHolder viewHolder = new ViewHolder();
			viewHolder.startTimeTextView = (TextView) convertView
					.findViewById(R.id.tv_start_time);
			viewHolder.showStatusTextView = (TextView) convertView
					.findViewById(R.id.tv_status);
			viewHolder.orderNoTextView = (TextView) convertView
					.findViewById(R.id.tv_order_no);
			viewHolder.titleTextView = (TextView) convertView
					.findViewById(R.id.tv_order_title);
			viewHolder.numTextView = (TextView) convertView
					.findViewById(R.id.tv_order_num);
			viewHolder.showNumTextView = (TextView) convertView
					.findViewById(R.id.tv_people_num);
			viewHolder.priceTextView = (TextView) convertView.findViewById(R.id.tv_order_price);
			viewHolder.goPayBtn = (Button) convertView.findViewById(R.id.btn_go_pay);
			convertView.setTag(viewHolder);
		}
		ViewHolder viewHolder = (ViewHolder) convertView.getTag();

		if (list.get(position) != null) {
			viewHolder.orderNoTextView.setText("订单号：" + list.get(position).getOut_trade_no());
			viewHolder.startTimeTextView.setText(DateTools.getFormatDate2(list.get(position).getLog_time()));
			// Status 1 is a finished order: green status text, grey price and no pay button.
			if (list.get(position).getPay_status() == 1) {
				viewHolder.showStatusTextView.setText("订单已完成");
				viewHolder.showStatusTextView.setTextColor(Color.parseColor("#96C241"));
				viewHolder.goPayBtn.setVisibility(View.GONE);
				viewHolder.priceTextView.setTextColor(Color.parseColor("#666666"));
			} else if (list.get(position).getPay_status() == 2 || list.get(position).getPay_status() == 0) {
				long curTime = System.currentTimeMillis() / 1000;
				// For example, an endtime 1000 seconds after now gives a positive difference, so
				// the deadline and the "去支付" button are shown; a difference of 0 or less shows
				// "订单超时" instead.
				if (list.get(position).getEndtime() - curTime > 0) {
					viewHolder.showStatusTextView.setText(DateTools.getFormatDate3(list.get(position).getEndtime()) + "前支付");
					viewHolder.goPayBtn.setText("去支付");
					viewHolder.goPayBtn.setVisibility(View.VISIBLE);
					viewHolder.priceTextView.setTextColor(Color.parseColor("#F27245"));
				} else {
					viewHolder.showStatusTextView.setText("订单超时");
					viewHolder.goPayBtn.setVisibility(View.GONE);
					viewHolder.priceTextView.setTextColor(Color.parseColor("#666666"));
				}
				// Applies to both the pending text and the timed-out text, and replaces any color
				// left over on a recycled row.
				viewHolder.showStatusTextView.setTextColor(Color.parseColor("#F27245"));
			}
			viewHolder.titleTextView.setText(list.get(position).getName());
			viewHolder.numTextView.setText("x" + list.get(position).getNums());
			viewHolder.showNumTextView.setText("共" + list.get(position).getNums() + "人，实付：");
			viewHolder.priceTextView.setText("￥" + list.get(position).getPrice());

			// A new listener is set on every bind, so the captured position matches the row now
			// shown, even on a recycled view.
			viewHolder.goPayBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// PayActivity receives price, out_trade_no, order_id and title as extras, all
					// read from the order at the captured position.
					Intent intent = new Intent(context, PayActivity.class);
					intent.putExtra("price", list.get(position).getPrice());
					intent.putExtra("out_trade_no",list.get(position).getOut_trade_no());
					intent.putExtra("order_id", list.get(position).getOrder_id());
					intent.putExtra("title", list.get(position).getName());
					context.startActivity(intent);
				}
			});
		}
		return convertView;
	}

}
