/*
 * Builds an exam-enrolment order. The item id, name and unit price come from the launching intent.
 * A two-level list of exam places is loaded from the server and picked in a popup. The chosen
 * place, the head count from the plus and minus handlers, and the place's group rebate feed
 * calcuPrice, which keeps totalPricce and miusPrice current. commit_onClick validates the form and
 * hands everything to BuyListCommitActivity in an EnrollPersonInfoBean.
 */
package com.rallador.assistant.app.pay;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.rallador.assistant.R;
import com.rallador.assistant.app.AppConfig;
import com.rallador.assistant.app.activity.base.BaseActivity;
import com.rallador.assistant.app.constants.ConstantsNetwork;
import com.rallador.assistant.app.pay.bean.AddressBean;
import com.rallador.assistant.app.pay.bean.EnrollPersonInfoBean;
import com.rallador.assistant.app.pay.utils.KeySortUtil;
import com.rallador.assistant.app.util.ProgressBarDialog;
import com.rallador.assistant.app.util.StringUtils;
import com.rallador.assistant.app.util.ToastUtil;
import com.rallador.assistant.app.util.UIHelper;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 功能：
 * 购买情况页面
 */
public class BuyListActivity extends BaseActivity {

    private PopupWindow mPopupWindow = null;
    private ListView levelOneListView, levelTwoListView;
    /**
     * oneAddressList holds the top-level groups from the server. twoAddressList is the place list
     * of the group last picked; the level-two click handler indexes into it, so it must always be
     * the list twoAdapter shows.
     */
    private List<AddressBean> oneAddressList, twoAddressList;

    private MyLevelListAdapter adapter, twoAdapter;
    private TextView addressTextView, infoTextView, buyTitleTextView, numTextView, priceTextView;
    private ImageView addImageView, miusImageView;
    private EditText nameEditText, phoneEditText;
    /**
     * Starts at 1 and never drops below 0, because the minus handler only decrements above zero.
     */
    private int currentNum = 1;
    /**
     * Null until a place is picked or the first place is preselected; while null, commit refuses
     * and calcuPrice prices zero.
     */
    private AddressBean currentAddress; //当前考试地点
    /**
     * Formatted total; it starts as the raw unit price text from the intent and is rewritten by
     * calcuPrice with two decimals.
     */
    private String totalPricce = "0";
    /**
     * Parsed with Integer.parseInt in calcuPrice, so it must be a whole-number string.
     */
    private String singlePrice;
    private String miusPrice;
    private String title, id;
    private String userId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buy_list);
        // initView creates the place lists before showPopWindow hands oneAddressList to the first
        // adapter; getCount would fail on a null list. The popup must also exist before
        // getAddressData's reply fills levelTwoListView.
        initView();
        showPopWindow();
        getAddressData();
    }

    private void initView() {
        id = getIntent().getStringExtra("id");
        title = getIntent().getStringExtra("name");
        singlePrice = getIntent().getStringExtra("price");
        userId = String.valueOf(AppConfig.getUserIdFromSharedPreferences(this));
        buyTitleTextView = (TextView) findViewById(R.id.tv_buy_title);
        nameEditText = (EditText) findViewById(R.id.et_name);
        phoneEditText = (EditText) findViewById(R.id.et_phone);
        priceTextView = (TextView) findViewById(R.id.tv_price);
        infoTextView = (TextView) findViewById(R.id.tv_info);
        addressTextView = (TextView) findViewById(R.id.tv_exam_place_show);
        numTextView = (TextView) findViewById(R.id.tv_num);
        addImageView = (ImageView) findViewById(R.id.imageview_add);
        miusImageView = (ImageView) findViewById(R.id.iv_mius);
        oneAddressList = new ArrayList<>();

        twoAddressList = new ArrayList<>();
        buyTitleTextView.setText(title + "");
        priceTextView.setText("￥" + singlePrice);
        totalPricce = singlePrice + "";
    }

    /**
     * 选择地址
     */
    public void chooseAddress_onClick(View view) {

        // The popup opens only once places have loaded; before that, or after a failed request,
        // the tap does nothing.
        if (oneAddressList != null && oneAddressList.size() > 0) {
            mPopupWindow.showAtLocation((View) findViewById(R.id.main),
                    Gravity.BOTTOM | Gravity.RIGHT, 0, 0);
        }
    }

    /**
     * 提交
     */
    public void commit_onClick(View view) {
        // Only the first missing or invalid item is reported; the phone number is checked by
        // StringUtils.isMobileNO after trimming.
        if (currentAddress == null) {
            ToastUtil.showToast(this, "选择考试地点");
        } else if (nameEditText.getText().toString().trim().length() == 0) {
            ToastUtil.showToast(this, "填写姓名");
        } else if (phoneEditText.getText().toString().trim().length() == 0) {
            ToastUtil.showToast(this, "填写手机号");
        } else if (!StringUtils.isMobileNO(phoneEditText.getText().toString().trim())) {
            UIHelper.toastMessage(this, "手机号格式不正确");
        } else if (currentNum <= 0) {
            ToastUtil.showToast(this, "人数不能为0");
        } else {
            // currentAddress is only set right before showCurrentAddress runs calcuPrice, and
            // count changes also rerun it, so totalPricce and miusPrice match the current count
            // here.
            EnrollPersonInfoBean enrollPersonInfoBean = new EnrollPersonInfoBean(id, title, currentAddress
                    .getArea_name(), currentAddress.getId(), nameEditText.getText().toString().trim(),
                    phoneEditText.getText().toString().trim(), currentNum + "", totalPricce + "", miusPrice);
            Intent intent = new Intent(this, BuyListCommitActivity.class);
            intent.putExtra("bean", enrollPersonInfoBean);
            startActivity(intent);
        }

    }

    /**
     * 增加人数
     */
    public void add_onClick(View view) {
        currentNum++;
        numTextView.setText(currentNum + "人");

        // Any increment leaves the count at 1 or more, so the active minus icon replaces the gray
        // one set at zero.
        if (currentNum > 0) {
            miusImageView.setImageResource(R.drawable.icon_mius);
        }
        calcuPrice();
    }

    /**
     * The rebate applies only when the place has a positive rebate and its threshold nums is at
     * most the head count; the rebate is on a scale of 10. Example: unit price 100, 3 people,
     * rebate "8", nums "2" gives 300 × 8 / 10 = 240.00 total and 60.00 discount; with 1 person the
     * threshold is missed, so the total is 100.00 and the discount 0.
     */
    private void calcuPrice() {
        DecimalFormat df = new DecimalFormat("######0.00");

        if (currentAddress == null || currentNum <= 0) {
            totalPricce = "0";
            miusPrice = "0";
        } else {
            if (currentAddress.getRebate() != null && !"".equals(currentAddress.getRebate())
                    && Double.parseDouble(currentAddress.getRebate()) > 0
                    && Integer
                    .parseInt(currentAddress.getNums()) <= currentNum) {
                totalPricce = df.format((Integer.parseInt(singlePrice) * currentNum)
                        * Double.parseDouble(currentAddress.getRebate()) / 10);
                // The discount is taken from the already rounded total, so the two shown figures
                // add back to the full price.
                miusPrice = df.format((Integer.parseInt(singlePrice) * currentNum) - Double.parseDouble(totalPricce));
            } else {
                totalPricce = df.format((Integer.parseInt(singlePrice) * currentNum));
                miusPrice = "0";
            }
        }
        priceTextView.setText("￥" + totalPricce);
    }

    /**
     * 减少人数
     */
    public void mius_onClick(View view) {

        // At zero the minus icon is grayed and calcuPrice shows a price of 0.
        if (currentNum > 0) {
            currentNum--;
            numTextView.setText(currentNum + "人");

        }
        if (currentNum == 0) {
            miusImageView.setImageResource(R.drawable.icon_mius_gray);
        }
        calcuPrice();
    }

    private void showPopWindow() {
        // The view tree and listeners are built on the first call only; the window settings below
        // run on every call.
        if (mPopupWindow == null) {
            View popupWindow = LayoutInflater.from(this).inflate(
                    R.layout.popwindow_list, null);
            levelOneListView = (ListView) popupWindow.findViewById(R.id.listview_level_one);
            levelTwoListView = (ListView) popupWindow.findViewById(R.id.listview_level_two);
            adapter = new MyLevelListAdapter(oneAddressList);
            adapter.notifyDataSetChanged();
            levelOneListView.setAdapter(adapter);
            levelOneListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                    // Picking a group replaces both the second column's list and its adapter,
                    // keeping the level-two handler's index in step with the rows shown.
                    twoAddressList = oneAddressList.get(position).getInfo();
                    twoAdapter = new MyLevelListAdapter(twoAddressList);
                    twoAdapter.notifyDataSetChanged();
                    levelTwoListView.setAdapter(twoAdapter);
                }
            });
            levelTwoListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                    currentAddress = twoAddressList.get(position);
                    mPopupWindow.dismiss();
                    showCurrentAddress();
                }
            });
            WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            // Holds the display height; the popup is full width and a quarter of that height tall.
            int width = wm.getDefaultDisplay().getHeight();
            mPopupWindow = new PopupWindow(popupWindow, ViewGroup.LayoutParams.MATCH_PARENT,
                    width / 4);
        }
        mPopupWindow.setFocusable(true);
        mPopupWindow.setOutsideTouchable(true);
        // A background drawable is set together with the focusable and outside-touchable flags so
        // that a touch outside the popup can dismiss it.
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
    }

    /**
     * Shows the chosen exam place, its price and its group rebate hint.
     */
    private void showCurrentAddress() {
        addressTextView.setText(currentAddress.getArea_name());
        calcuPrice();
        // nums must parse as an integer. A threshold of 0 hides the hint; otherwise the hint shows
        // the head-count threshold and the rebate on the 10-point scale, e.g. nums 5 and rebate 9
        // for 5 or more people at 9/10 of the price.
        if (Integer.parseInt(currentAddress.getNums()) == 0) {
            infoTextView.setVisibility(View.INVISIBLE);
        } else {
            infoTextView.setVisibility(View.VISIBLE);
            infoTextView
                    .setText(currentAddress.getNums() + "人或"
                            + currentAddress.getNums() + "人以上报考，"
                            + currentAddress.getRebate() + "折优惠");
        }
    }

    /**
     * 获取地点
     */
    private void getAddressData() {
        ProgressBarDialog.start(this);
        Map<String, String> map = new HashMap<String, String>();
        map.put("user_id", userId);

        // The key is derived by KeySortUtil from the same user_id map and sent with the login
        // token.
        String key = KeySortUtil.sort(map);
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("user_id", userId);
        params.addQueryStringParameter("login_token", AppConfig.getToken(this));
        params.addQueryStringParameter("key", key);
        mAppContext.mHttpUtils.send(HttpRequest.HttpMethod.GET, ConstantsNetwork.getURL("api/goods/get_area"),
                params, new RequestCallBack<String>() {

                    @Override
                    public void onFailure(HttpException arg0, String arg1) {
                        ProgressBarDialog.stop();
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> arg0) {
                        ProgressBarDialog.stop();
                        System.out.println("getAddressData返回数据：" + arg0.result);
                        try {
                            JSONObject jsonObj = new JSONObject(arg0.result);
                            if (jsonObj.getString("stacode").equals("1000")) {
                                JSONArray jsonArray = jsonObj.getJSONArray("data");
                                // Each element is mapped to an AddressBean with Gson and appended,
                                // not replaced; onCreate runs this request once.
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    AddressBean addressBean = new Gson().fromJson(jsonArray.get(i).toString(), AddressBean.class);
                                    oneAddressList.add(addressBean);
                                }

                                // After loading, the first group's places fill the second column
                                // and its first place is preselected, which also prices the order.
                                if (oneAddressList != null && oneAddressList.size() > 0) {
                                    twoAddressList = oneAddressList.get(0).getInfo();
                                    twoAdapter = new MyLevelListAdapter(twoAddressList);
                                    twoAdapter.notifyDataSetChanged();
                                    levelTwoListView.setAdapter(twoAdapter);
                                    if (twoAddressList != null && twoAddressList.size() > 0) {
                                        currentAddress = twoAddressList.get(0);
                                        showCurrentAddress();
                                    }
                                }

                            }
                        } catch (Exception e) {
                            // Any parse or mapping error is only logged, leaving the lists as far
                            // as they were filled.
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Keeps the caller's list rather than a copy, so the adapter built on oneAddressList reads the
     * groups added later by getAddressData.
     */
    private class MyLevelListAdapter extends BaseAdapter {
        private List<AddressBean> list;

        public MyLevelListAdapter(List<AddressBean> list) {
            super();
            this.list = list;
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
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // Rows are inflated once and reused; the ViewHolder stored as the tag saves the view
            // lookup on recycled rows.
            if (convertView == null) {
                convertView = LayoutInflater.from(BuyListActivity.this).inflate(
                        R.layout.popwindow_list_item, null);
                viewHolder = new ViewHolder();
                viewHolder.textView = (TextView) convertView
                        .findViewById(R.id.tv_address_name);
                convertView.setTag(viewHolder);

            }
            System.out.println("--------getView---->" + list.get(position).getArea_name());
            viewHolder = (ViewHolder) convertView.getTag();
            // Appending "" makes a null area name show as the text "null".
            viewHolder.textView.setText(list.get(position).getArea_name() + "");
            return convertView;
        }

        private class ViewHolder {
            TextView textView;
        }

    }
}
