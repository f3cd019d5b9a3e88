/*
 * Hosts three swipe pages (introduction, ranking and full ranking) under a sliding tab strip, with
 * a header title from the Intent and a more-menu for correcting, adding and praising. When online
 * at startup it asks the server whether the item is praised, and the callback rebuilds the popup
 * so its labels and third icon match that state. Choosing praise posts it and, on success, flips
 * is_praised and rebuilds the popup again. The more button opens the menu only when a connection
 * exists and the stored user id isn't 0.
 */
package com.rallador.assistant.app.knowledge;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.rallador.assistant.R;
import com.rallador.assistant.app.AppConfig;
import com.rallador.assistant.app.pageradapter.AppFragmentPagerAdapter;
import com.rallador.assistant.app.util.HardwareStateCheck;
import com.rallador.assistant.app.util.PopupUtil;
import com.rallador.assistant.app.util.UIHelper;
import com.rallador.assistant.app.widget.TopSlidingTabIndicator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class NutritionDetailsActivity extends FragmentActivity {


	private ViewPager mViewPager;
	private FragmentTabHost mTabHost;
	private TopSlidingTabIndicator mTabIndicator;
	private ImageView mImgMore;
	/**
	 * Set in initData as a fixed-size list view backed by the static
	 * FoodDetailsActivity.makeupNamesInteger array.
	 */
	public List<String> makeupnameIntegerStrings;
	
	private int[] drowableId = { R.drawable.img_change_error,
			R.drawable.img_add_or_change,
			R.drawable.img_praise };
	/**
	 * Same as drowableId except that the third icon is the praised image; initPopup picks one set
	 * from is_praised.
	 */
	private int[] drowablePraised = { R.drawable.img_change_error,
			R.drawable.img_add_or_change,
			R.drawable.img_praised };
	private PopupWindow mPopupWindow;
	private String[] popTitles_texts;
	/**
	 * Starts false. The startup check can set it to true, and a successful praise toggles it.
	 */
	private Boolean is_praised = false;
	private TextView textView_title = null;
	public String title = null;
	private ArrayList<Fragment> mFragments = new ArrayList<Fragment>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_nutrition_details);
		
		initView();
		initData();
		initListener();
		
	}
	
	private void initView() {
		textView_title = (TextView)findViewById(R.id.headview_title);
		mViewPager = (ViewPager) findViewById(R.id.viewpager);
		mTabIndicator = (TopSlidingTabIndicator) findViewById(R.id.nutrition_detail_tab);
		
		// Order of adding fixes the tab order: 0 introduction, 1 ranking, 2 full ranking.
		mFragments.add(new NutriIntroduceFragment());
		mFragments.add(new NutriRankingFragment());
		mFragments.add(new NutriRankingAllFragment());
		mViewPager.setAdapter(new AppFragmentPagerAdapter(getSupportFragmentManager(),
				mFragments, null));
		mTabIndicator.setViewPager(mViewPager);
		//************* 右上角菜单 *****************
		initPopup();
	}

	private void initData() {
		
		makeupnameIntegerStrings = Arrays.asList(FoodDetailsActivity.makeupNamesInteger);
		
		title = getIntent().getStringExtra("title");
		if(title !=null){
			textView_title.setText(title);
		}else {
			UIHelper.toastMessage(this, "接收的Title为空");
		}
		// Offline, the check is skipped and the unpraised popup built in initView stays.
		if (HardwareStateCheck.isConect(NutritionDetailsActivity.this)) {
			NetWorkCheackPraise nutCheckPraise = new NetWorkCheackPraise();
			nutCheckPraise.isPraised(NutritionDetailsActivity.this, null,
					new NetWorkCheackPraise.IsPraiCallback() {
						@Override
						public void isPraised(int isPraised) {
							if (isPraised == 1) {
								is_praised = true;
							}
							// Rebuilt even when isPraised isn't 1, which yields the unpraised
							// menu.
							initPopup();
						}
					});
		}
	}
	
	private void initListener() {
		mImgMore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if ( !HardwareStateCheck.isConect(NutritionDetailsActivity.this)) {
					UIHelper.toastMessage(NutritionDetailsActivity.this,
							R.string.check_connect);
				}else if (String.valueOf( AppConfig.getUserIdFromSharedPreferences(NutritionDetailsActivity.this)).equals("0")) {
					UIHelper.toastMessage(NutritionDetailsActivity.this,
							R.string.no_login);
				} else if (mPopupWindow.isShowing()) {
					mPopupWindow.dismiss();
				} else {
					mPopupWindow.showAsDropDown(mImgMore);
				}
			}
		});
	}
	
	/**
	 * Each call builds a new PopupWindow into mPopupWindow. mImgMore is looked up again but is the
	 * same view, so the listener set in initListener keeps working.
	 */
	private void initPopup() {
		mImgMore = (ImageView) findViewById(R.id.headview_more);
		int[] drawable;
		if (!is_praised) {
			popTitles_texts = getResources().getStringArray(
					R.array.knowledge_popup_title);
			drawable = drowableId;
		} else {
			popTitles_texts = getResources().getStringArray(
					R.array.knowledge_popup_praise);
			drawable = drowablePraised;
		}
		mPopupWindow = PopupUtil.getPopupWindow(this, drawable, popTitles_texts,
				popupItemClickListener);
		PopupUtil.notifyDataChange();
	}
	
	public void back(View v) {
		NutritionDetailsActivity.this.finish();
	}
	
	// ************************* PopupWindow中Item监听方法 ******************************
		private AdapterView.OnItemClickListener popupItemClickListener = new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				mPopupWindow.dismiss();
	
				// Positions follow the icon and title arrays: 0 correction, 1 addition, 2 praise.
				// Both first cases open AddOrChangeActivity with the title and a sign of 1 or 2.
				switch (position) {
				case 0:
					// 纠错
					Intent changeIntent = new Intent(
							NutritionDetailsActivity.this, AddOrChangeActivity.class);
					changeIntent.putExtra("locationTitile", title);
					changeIntent.putExtra("sign", 1);
					NutritionDetailsActivity.this.startActivity(changeIntent);
					break;
				case 1:
					// 添加
					Intent addIntent = new Intent(NutritionDetailsActivity.this,
							AddOrChangeActivity.class);
					addIntent.putExtra("locationTitile", title);
					addIntent.putExtra("sign", 2);
					NutritionDetailsActivity.this.startActivity(addIntent);
					break;
				case 2:
					// 点赞
					NetWorkPraise nutPraise = new NetWorkPraise();
					nutPraise.commitPraise(NutritionDetailsActivity.this, null,
							new NetWorkPraise.IsPraise_SuccessCallBack() {
								@Override
								public void isPraise_Succ(int success) {
									if (success == 1) {
										// Toggled, not set, so each successful commit flips the
										// state and the rebuilt menu follows it.
										is_praised = !is_praised;
									}
									initPopup();
								}
							});
					break;
				default:
					break;
				}
	
			}
		};

}
