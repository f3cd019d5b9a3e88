/*
 * Shows a search box whose AutoCompleteTextView takes its suggestions from a fixed list of eight
 * strings. After the layout is inflated, onViewCreated binds the box and then hands that list to
 * Adp_AutoCEditText as the box's adapter.
 */
package com.rallador.assistant.app.knowledge;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;

import com.rallador.assistant.R;
import com.rallador.assistant.app.fragment.base.BaseFragment;

import java.util.ArrayList;

public class SonSearchFragment extends BaseFragment {

	/** 搜索的输入框 */
	private AutoCompleteTextView editText_searchFragment_serch = null;

	@Override
	public View onCreateView(final LayoutInflater inflater,
			final ViewGroup container, final Bundle savedInstanceState) {
		return inflateView(inflater, container, savedInstanceState,
				R.layout.knowledge_search_layout);
	}

	@Override
	public void onViewCreated(final View view, final Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// initView must run before initData, because initData calls methods on the field that
		// initView assigns.
		initView(view);
		initData();
		initListenner();
	}

	private void initView(final View view) {
		this.editText_searchFragment_serch = (AutoCompleteTextView) view
				.findViewById(R.id.editText_searchFragment_serch);
	}

	private void initData() {
		// AutoCompleteTextView开始提示前最少需要输入的字符个数
		editText_searchFragment_serch.setThreshold(0);
		// These fixed entries mix Latin and Chinese text and are the only source of suggestions.
		ArrayList<String> array = new ArrayList<String>();
		array.add("abc");
		array.add("比特币");
		array.add("woai中国");
		array.add("中国woaini");
		array.add("zhongguo我爱ni");
		array.add("bcd");
		array.add("b");
		array.add("zd");

		final Adp_AutoCEditText adp_AutoCEditText;
		adp_AutoCEditText = new Adp_AutoCEditText(getActivity(), array);
		editText_searchFragment_serch.setAdapter(adp_AutoCEditText);
	}

	private void initListenner() {

	}
}
