/*
 * Binds a list of Information articles to news list rows showing title, tag, view count and image.
 * Each row is inflated fresh, and the tags "专题", "关注" and "活动" each get their own background
 * colour, while any other tag hides the tag view. Images load asynchronously through the app's
 * BitmapUtils and fade in from a transparent drawable; rows with no image URL hide the image view.
 */
package com.rallador.assistant.app.information;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.rallador.assistant.R;
import com.rallador.assistant.app.AppContext;
import com.rallador.assistant.app.bean.Information;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;

import java.util.List;

public class NewsListAdapter extends BaseAdapter {
	/**
	 * Held by reference, not copied, so the caller's later changes appear after
	 * notifyDataSetChanged.
	 */
	private List<Information> mInformations;
	private Context mContext;
	private AppContext mAppContext;
	private BitmapDisplayConfig mDisplayConfig;

	public NewsListAdapter(Activity context, List<Information> informations) {
		mContext = context;
		mInformations = informations;
		// The application object must be AppContext, or this cast throws ClassCastException.
		mAppContext = (AppContext) context.getApplicationContext();
		// A single default display config is shared by every row's image load.
		mDisplayConfig = new BitmapDisplayConfig();
	}

	@Override
	public int getCount() {
		return mInformations.size();
	}

	@Override
	public Information getItem(int position) {
		return mInformations.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids are not stable when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View contentView, ViewGroup parent) {
		// A new row is inflated on every call and contentView is ignored, so tag and image
		// visibility never carry over from another item.
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.information_top_news_list_item, null);
		TextView txtTitle = (TextView) view
				.findViewById(R.id.top_news_list_item_title);
		TextView txtTag = (TextView) view
				.findViewById(R.id.top_news_list_item_tag);
		TextView txtViewNum = (TextView) view
				.findViewById(R.id.top_news_list_item_viewnum);
		ImageView img = (ImageView) view
				.findViewById(R.id.top_news_list_item_img);

		Information information = getItem(position);
		txtTitle.setText(information.getPost_name());
		txtTag.setText(information.getPost_tag());
		// A null tag matches none of these names and falls through to hiding the tag view.
		if ("专题".equals(information.getPost_tag())) {
			txtTag.setBackgroundColor(Color.parseColor("#ed8294"));
		} else if ("关注".equals(information.getPost_tag())) {
			txtTag.setBackgroundColor(Color.parseColor("#a0d336"));
		} else if ("活动".equals(information.getPost_tag())) {
			txtTag.setBackgroundColor(Color.parseColor("#81d8c8"));
		} else {
			txtTag.setVisibility(View.GONE);
		}
		// Appending "" turns the count into text; an int passed to setText would be read as a
		// string resource id.
		txtViewNum.setText(information.getPost_browse() + "");
		if (information.getPost_image() != null
				&& !information.getPost_image().equals("")) {
			mAppContext.mBitmapUtils.display(img,
					information.getPost_image(), mDisplayConfig,
					new BitmapLoadCallBack<ImageView>() {

						@Override
						public void onLoadCompleted(ImageView imageView,
								String uri, Bitmap bitmap,
								BitmapDisplayConfig displayConfig,
								BitmapLoadFrom from) {
							// Replaces the library's default display with a 500 ms fade from
							// transparent.
							fadeInDisplay(imageView, bitmap);
						}

						// On failure the image view is left as the layout defines it.
						@Override
						public void onLoadFailed(ImageView imageView,
								String uri, Drawable drawable) {
						}
					});
		} else {
			img.setVisibility(View.GONE);
		}
		return view;
	}

	private void fadeInDisplay(ImageView imageView, Bitmap bitmap) {
		// Two layers, the shared transparent drawable then the loaded bitmap; startTransition
		// cross-fades from the first to the second.
		final TransitionDrawable transitionDrawable = new TransitionDrawable(
				new Drawable[] { NewsFragment.TRANSPARENT_DRAWABLE,
						new BitmapDrawable(imageView.getResources(), bitmap) });
		imageView.setImageDrawable(transitionDrawable);
		transitionDrawable.startTransition(500);

	}

	private class Holder {
		private TextView txtTitle;
		private TextView txtTag;
		private TextView txtViewNum;
		private ImageView img;

	}

}
