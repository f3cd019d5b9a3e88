/*
 * Inflates the top news layout through BaseFragment's inflateView and adds no further behaviour;
 * onViewCreated only hands off to the superclass.
 */
package com.rallador.assistant.app.information;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.rallador.assistant.R;
import com.rallador.assistant.app.fragment.base.BaseFragment;

public class NewsBaseFragment extends BaseFragment {
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflateView(inflater, container, savedInstanceState, R.layout.top_news_layout);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);	
	}

}
