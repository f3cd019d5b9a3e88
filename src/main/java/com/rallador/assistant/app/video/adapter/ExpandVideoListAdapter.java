/*
 * Shows a list of ExpandVideoBean items, each row with a title, a view count and an image, and
 * reuses inflated rows through a ViewHolder kept in the row's tag. getView builds the image
 * address from a server prefix and the bean's image path. It hands loading to the bitmap utility
 * reached through the context, so that context has to be an ExpandCourseActivity or the cast
 * fails. A row with no image path shows the placeholder drawable directly.
 */
package com.rallador.assistant.app.video.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.rallador.assistant.R;
import com.rallador.assistant.app.constants.ConstantsNetwork;
import com.rallador.assistant.app.video.ExpandCourseActivity;
import com.rallador.assistant.app.video.bean.ExpandVideoBean;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.List;

/**
 * 展开列表的Adapter
 *
 */
public class ExpandVideoListAdapter extends BaseAdapter {

	private List<ExpandVideoBean> list;
	private LayoutInflater layoutInflater;

	private Context context;
	private ImageLoader loader = ImageLoader.getInstance();

	public ExpandVideoListAdapter(Context context, List<ExpandVideoBean> list) {
		this.list = list;
		this.layoutInflater = LayoutInflater.from(context);
		this.context = context;
		// ImageLoader.getInstance() is a process-wide singleton, and it is set up here with the
		// library's default configuration for this context.
		loader.init(ImageLoaderConfiguration.createDefault(context));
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
		if (convertView == null) {
			// Passing the parent with attachToRoot false lets the layout's params be resolved
			// against the list, but the list stays the one that adds the row.
			convertView = layoutInflater.inflate(R.layout.item_video_expand_course_list, parent, false);
			ViewHolder viewHolder = new ViewHolder();
			viewHolder.titleTextView = (TextView) convertView.findViewById(R.id.tv_video_title);
			viewHolder.courseImageView = (ImageView) convertView.findViewById(R.id.iv_video_play);
			viewHolder.numTextView = (TextView) convertView.findViewById(R.id.tv_video_users);
			convertView.setTag(viewHolder);

		}
		// Both fresh and recycled rows get their holder from the tag set just above, so each field
		// below is rebound on every call.
		ViewHolder viewHolder = (ViewHolder) convertView.getTag();

		viewHolder.titleTextView.setText(list.get(position).getTitle());
		// Appending "" turns the count into a String, so setText shows it as text.
		viewHolder.numTextView.setText(list.get(position).getView_num() + "");

		String picURL = list.get(position).getImage();
		// The image is requested only for a non-null, non-empty path. Otherwise the ImageView
		// shows the default drawable.
		if (picURL != null && !"".equals(picURL)) {
			// The loading and failure drawables are the same placeholder the else branch uses, so
			// a row looks the same whether its image is absent, loading or failed.
			BitmapDisplayConfig displayConfig = new BitmapDisplayConfig();
			displayConfig.setLoadingDrawable(context.getResources().getDrawable
					                                                ( R.drawable.iv_video_expand_course_list_a));
			displayConfig.setLoadFailedDrawable(context.getResources().getDrawable(R.drawable
					                                                                       .iv_video_expand_course_list_a));

			// The bean holds only a relative path, and the full address is that path appended to
			// the server image prefix.
			String imgUrl = ConstantsNetwork.SERVER_CC_IMAGE_URL + list.get(position).getImage();
			System.out.println("--------------->" + imgUrl);
			((ExpandCourseActivity) context).mAppContext.mBitmapUtils.display(viewHolder.courseImageView, imgUrl,
			                                                                  displayConfig);
		} else {
			// Setting the placeholder explicitly matters for recycled rows, which would otherwise
			// keep the previous item's picture.
			viewHolder.courseImageView.setImageResource(R.drawable.iv_video_expand_course_list_a);
		}
		return convertView;
	}

	class ViewHolder {
		TextView titleTextView;//标题
		ImageView courseImageView;//图片
		TextView numTextView;//学习人数
	}

}
