/*
 * Shows the comments of the article held by the hosting NewsDetailsActivity, paging them in from
 * the comment index endpoint by offset and posting new ones to the create endpoint. onViewCreated
 * calls its init steps in a fixed order: the activity and adapter are fetched first, then the
 * footer is attached, then the first page is requested, then listeners are registered.
 * mCommentList backs the adapter, while offset, isLoadmore and the footer view together track
 * paging: the footer stays while full pages keep arriving. A text watcher on the activity's edit
 * field switches which activity controls are visible. After a successful post, submit resets
 * paging and reloads from the first page.
 */
package com.rallador.assistant.app.information;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.rallador.assistant.R;
import com.rallador.assistant.app.AppConfig;
import com.rallador.assistant.app.bean.Comment;
import com.rallador.assistant.app.constants.ConstantsNetwork;
import com.rallador.assistant.app.constants.ConstantsString;
import com.rallador.assistant.app.fragment.base.BaseFragment;
import com.rallador.assistant.app.util.ProgressBarDialog;
import com.rallador.assistant.app.util.UIHelper;
import com.rallador.assistant.app.widget.pull2refreshlistview.PullToRefreshBase;
import com.rallador.assistant.app.widget.pull2refreshlistview.PullToRefreshListView;
import com.rallador.umeng.UmengAbout;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommentFragment extends BaseFragment {
	
	@ViewInject(R.id.information_comment_list)
	private PullToRefreshListView mListView;
	
	/**
	 * Given to the adapter in initVariable; loadData appends to it and submit clears it, and each
	 * change is followed by notifyDataSetChanged.
	 */
	private List<Comment> mCommentList = new ArrayList<Comment>();
	private CommentAdapter mAdapter;
	
	@ViewInject(R.id.progressbar_wrapper)
	private View mProgressWrapper;
	
	/**
	 * Inflated once in initView and then attached or detached by addFooterView and
	 * removeFooterView as replies arrive.
	 */
	private View mFooterView;
	
	private NewsDetailsActivity mActivity;
	
	/**
	 * Offset sent with the next page request. It grows after each non-empty page and is set back
	 * to 0 by submit.
	 */
	private int offset;
	/**
	 * Page size used to judge whether more comments may exist: a page whose size is a non-zero
	 * multiple of it keeps the footer.
	 */
	private static final int PAGE_NUM = 10;
	
	/**
	 * Set once the last item becomes visible and cleared when loadData's reply or failure arrives,
	 * so scrolling at the bottom sends one request at a time.
	 */
	private boolean isLoadmore;
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflateView(inflater, container, savedInstanceState, R.layout.information_comment_layout);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		Log.i("zj", "CommentFragment onViewCreated");
		// Order matters: initView and initData use mActivity and mAdapter, which initVariable
		// sets.
		initVariable();
		initView();
		initData();
		initListener();
	}
	
	private void initListener() {
		mActivity.mEditContent.addTextChangedListener(watcher);
		mListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
				// The flag is set right after the request is sent and is only cleared in
				// loadData's callbacks, so repeated bottom events while a page is in flight send
				// nothing.
				if (!isLoadmore) {
					Log.i("zj", "footerViewCount=" + mListView.getRefreshableView().getFooterViewsCount());
					loadData();
				}
				isLoadmore = true;
			}
		});
	}

	private void initData() {
		// The progress wrapper stays visible until the first reply; both of loadData's callbacks
		// hide it.
		mListView.setAdapter(mAdapter);
		mProgressWrapper.setVisibility(View.VISIBLE);
		Log.i("zj", "footerViewCount=" + mListView.getRefreshableView().getFooterViewsCount());
		loadData();
	}

	private void initView() {
		mFooterView = LayoutInflater.from(mActivity).inflate(R.layout.list_footerview, null);
		// Attached before the first request so the footer shows while page one loads.
		addFooterView();
	}

	private void initVariable() {
		mActivity = (NewsDetailsActivity) getActivity();
		mAdapter = new CommentAdapter(getActivity(), mCommentList);
	}
	
	private void addFooterView() {
		mListView.getRefreshableView().addFooterView(mFooterView);
		Log.i("zj", "footerViewCount=" + mListView.getRefreshableView().getFooterViewsCount());
	}
	
	
	private void removeFooterView() {
		// Does nothing when the list reports no footers at all.
		if(mListView.getRefreshableView().getFooterViewsCount() != 0){
			mListView.getRefreshableView().removeFooterView(mFooterView);
		}
	}
	
	private TextWatcher watcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			
			// Whitespace-only text counts as empty. Pager item 0 shows the comment wrapper when
			// empty; any other item shows the submit text view with another label. Any non-empty
			// text shows the submit view on every item.
			if(s.toString().trim().length() == 0) {
				if(mActivity.mViewPager.getCurrentItem() == 0)
				{
					mActivity.mCommentWrapper.setVisibility(View.VISIBLE);
					mActivity.mTxtSubmit.setVisibility(View.GONE);
				}
				else {
					mActivity.mCommentWrapper.setVisibility(View.INVISIBLE);
					mActivity.mTxtSubmit.setVisibility(View.VISIBLE);
					mActivity.mTxtSubmit.setText("原文");
				}
			} else {
				if(mActivity.mViewPager.getCurrentItem() == 0)
				{
					mActivity.mCommentWrapper.setVisibility(View.INVISIBLE);
					mActivity.mTxtSubmit.setVisibility(View.VISIBLE);
					mActivity.mTxtSubmit.setText("发表");
				}
				else {
					mActivity.mCommentWrapper.setVisibility(View.INVISIBLE);
					mActivity.mTxtSubmit.setVisibility(View.VISIBLE);
					mActivity.mTxtSubmit.setText("发表");
				}
			}
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}
		
		@Override
		public void afterTextChanged(Editable s) {
		}
	};
	
	
	/**
	 * Sends user id, post id, comment text and login token from the activity as GET query
	 * parameters; the progress dialog opened here is closed in both callbacks.
	 */
	protected void submit() {
		ProgressBarDialog.start(getActivity());
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("user_id", String.valueOf(mActivity.mUserID));
		params.addQueryStringParameter("post_id", String.valueOf(mActivity.mInformation.getPost_id()));
		params.addQueryStringParameter("content", mActivity.mCommentContent);
		params.addQueryStringParameter("login_token", AppConfig.getToken(mActivity));
		// Expiry 0 keeps this request's reply from being reused from the HTTP cache; loadData does
		// the same.
		mAppContext.mHttpUtils.configCurrentHttpCacheExpiry(0);
		mAppContext.mHttpUtils.send(HttpRequest.HttpMethod.GET, ConstantsNetwork.getURL("api/comment/create_do"), params, new RequestCallBack<String>(){

			@Override
			public void onFailure(HttpException exception, String msg) {
				ProgressBarDialog.stop();
				UIHelper.toastMessage(mActivity, "发布评论失败，请重试");
				Log.i("发布评论失败信息：", String.valueOf(msg));
			}

			@Override
			public void onSuccess(ResponseInfo<String> info) {
				ProgressBarDialog.stop();
				UmengAbout.statistics(getActivity(), "comment");
				Log.i("zj", "result = " + info.result);
				// Scrolls back to the top before the reply is parsed, so this happens even when
				// the post is rejected.
				mListView.getRefreshableView().setSelection(0);
				try {
					JSONObject jsonObject = new JSONObject(info.result);
					if(jsonObject.getString("stacode").equals("1000") )
					{
						// The static NewsFragment fields are only set when the activity has a
						// non-empty news title.
						if(mActivity.mNewsTitle != null && !mActivity.mNewsTitle.equals("")) {
							NewsFragment.ISREFRESH = true;
							NewsFragment.REFRESH_TITLE = mActivity.mNewsTitle;
						}
						UIHelper.toastMessage(mActivity, "发布评论成功");
						// Raises the count by one at once; the reload below then overwrites it
						// with the server's count.
						mActivity.mInformation.setComment_number(mActivity.mInformation.getComment_number()+1);
						mActivity.mTxtCommentCount.setText(String.valueOf(mActivity.mInformation.getComment_number()));
						// Resetting offset and clearing the list before loadData makes the reload
						// start again from the first page instead of appending after old items.
						offset = 0;
						mCommentList.clear();
						mAdapter.notifyDataSetChanged();
						loadData();
						mActivity.mEditContent.setText("");
						// Moves the pager to item 1 once the post is accepted.
						mActivity.mViewPager.setCurrentItem(1, true);
					}
					else if (!jsonObject.getString("stacode").equals(ConstantsString.TOKEN_OUT)) {
						UIHelper.toastMessage(mActivity, "发布评论失败，请重试");
					}
				} catch (JSONException e) {
					e.printStackTrace();
					UIHelper.toastMessage(mActivity, "发布评论失败，请重试");
				}
				
			}
		});
	}
	
	
	/**
	 * Requests one page for the current post at the current offset. A null body or a JSON error is
	 * handled like a network failure: the footer is removed and an error toast is shown.
	 */
	private void loadData() {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("post_id", String.valueOf(mActivity.mInformation.getPost_id()));
		params.addQueryStringParameter("offset", String.valueOf(offset));
		mAppContext.mHttpUtils.configCurrentHttpCacheExpiry(0);
		mAppContext.mHttpUtils.send(HttpRequest.HttpMethod.GET, ConstantsNetwork.getURL("api/comment/index"), params, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException exception, String msg) {
				Log.i("zj", "CommentFragment resutl = " + msg);
				isLoadmore = false;
				mProgressWrapper.setVisibility(View.GONE);
				removeFooterView();
				mAdapter.notifyDataSetChanged();
				UIHelper.toastMessage(mActivity, R.string.error_connect);
			}
			@Override
			public void onSuccess(ResponseInfo<String> info) {
				Log.i("zj", "CommentFragment resutl = " + info.result);
				isLoadmore = false;
				mProgressWrapper.setVisibility(View.GONE);
				if(info.result == null) {
					removeFooterView();
					mAdapter.notifyDataSetChanged();
					UIHelper.toastMessage(mActivity, R.string.error_connect);
				} else {	
					try {
						JSONObject jsonObject = new JSONObject(info.result);
						if(jsonObject.getString("stacode").equals("1000") ) {
							// The server's total count replaces the local one, both in the model
							// and in the header text.
							mActivity.mInformation.setComment_number(jsonObject.getInt("count"));
							mActivity.mTxtCommentCount.setText(String.valueOf(jsonObject.getInt("count")));
							// An empty string or "[]" counts as no more data: the footer is
							// removed and offset is left unchanged.
							if(jsonObject.getString("data") != null && !"".equals(jsonObject.getString("data")) && !"[]".equals(jsonObject.getString("data"))  ) {
								JSONArray commentJsonArray = jsonObject.getJSONArray("data");
								List<Comment> comments = Comment.json2List(commentJsonArray.toString());
								if(comments != null)
									mCommentList.addAll(comments);
								// Example: a page of 10 keeps the footer because 10 % 10 == 0; a
								// page of 7 removes it. The add branch only runs on the first
								// page.
								if(comments.size() != 0 && comments.size()%PAGE_NUM == 0) {
									if(offset == 0 ) {
										if(mListView.getRefreshableView().getFooterViewsCount() == 1)
											addFooterView();
									}
								} else {
									removeFooterView();
									Log.i("zj", "footerViewCount=" + mListView.getRefreshableView().getFooterViewsCount());
								}
								mAdapter.notifyDataSetChanged();
								// Steps by PAGE_NUM; for example 0, 10, 20.
								offset += PAGE_NUM; 
							} else {
								removeFooterView();
								mAdapter.notifyDataSetChanged();
							}
						} else {
							// A non-success status only shows a toast; the list, footer and offset
							// stay as they were.
							UIHelper.toastMessage(mActivity, R.string.error_connect);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						removeFooterView();
						mAdapter.notifyDataSetChanged();
						UIHelper.toastMessage(mActivity, R.string.error_connect);
					}
				}
			}
		});
	}

}
