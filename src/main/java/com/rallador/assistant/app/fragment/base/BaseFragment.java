package com.rallador.assistant.app.fragment.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.rallador.assistant.app.AppContext;
import com.lidroid.xutils.ViewUtils;
import com.umeng.analytics.MobclickAgent;

public class BaseFragment extends Fragment {
	public AppContext mAppContext;

	private View mRootView;
	private boolean isReload;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 取得AppContext的对象
		mAppContext = (AppContext) getActivity().getApplication();
	}

	/**
	 * 加载视图
	 * 
	 * @param inflater
	 * @param container
	 * @param savedInstanceState
	 * @param resource
	 * @return
	 */
	public View inflateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState, int resource) {
		// The root view is inflated and injected only once; later calls return the same instance,
		// so its views and injected fields keep their state.
		if (mRootView == null) {
			mRootView = inflater.inflate(resource, null);
			ViewUtils.inject(this, mRootView);
		} else {
			// A later call returns the loaded view (a tab or pager detached it and removed it from
			// its container); it is never reset.
			isReload = true;
		}

		// 缓存的mRootView需要判断是否已经被加过parent， 如果有parent需要从parent删除，要不然会发生这个mRootView已经有parent的错误。
		ViewGroup parent = (ViewGroup) mRootView.getParent();
		if (parent != null) {
			parent.removeView(mRootView);
		}
		return mRootView;
	}

	/**
	 * 视图是否已经加载过
	 * 
	 * @return
	 */
	public boolean isLoaded() {
		return isReload;
	}

	@Override
	public void onPause() {
		super.onPause();
		// 友盟统计
		MobclickAgent.onPause(mAppContext);
	}

	@Override
	public void onResume() {
		super.onResume();
		// 友盟统计
		MobclickAgent.onResume(mAppContext);
	}
}
