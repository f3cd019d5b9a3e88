/*
 * Shows a list of Comment beans as rows with an avatar, a display name, a time and the comment
 * text. The constructor builds one display config whose loading and failure images are both the
 * default avatar. getView passes avatar paths, prefixed with ConstantsNetwork.SERVER_URL_TEST, to
 * the application's shared bitmap loader. A null comment list is treated as empty.
 */
package com.rallador.assistant.app.information;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.rallador.assistant.R;
import com.rallador.assistant.app.AppContext;
import com.rallador.assistant.app.bean.Comment;
import com.rallador.assistant.app.widget.CircleImageView;
import com.rallador.assistant.app.constants.ConstantsNetwork;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;

import java.util.List;

/**
 * @Description: 评论适配器
 * @FileName: CommentAdapter.class
 */
public class CommentAdapter extends BaseAdapter {
    private Context mContext;
    private List<Comment> mComments;
    private AppContext mAppContext;// 引用程序的管理类
    private BitmapDisplayConfig mBitmapDisplayConfig;

    /**
     * The activity's application must be an AppContext or the cast below throws. Its shared
     * mBitmapUtils loads the avatars.
     */
    public CommentAdapter( Activity context, List<Comment> comments) {
        mComments = comments;
        mContext = context;

        mAppContext = (AppContext) context.getApplication();// 取得管理类的对象
        // 设置图片加载配置
        mBitmapDisplayConfig = new BitmapDisplayConfig();
        // BitmapDisplayConfig的Loading图片为列表头像默认图
        mBitmapDisplayConfig.setLoadingDrawable(mContext.getResources().getDrawable(
                R.drawable.img_useravatars_loading));
        // BitmapDisplayConfig的LoadFailed图片为列表头像默认图
        mBitmapDisplayConfig.setLoadFailedDrawable(mContext.getResources().getDrawable(
                R.drawable.img_useravatars_loading));
    }

    @Override
    public int getCount() {
    	// A null list gives zero rows, so getItem is never called on it.
    	return mComments == null ? 0 : mComments.size();
    }

    @Override
    public Comment getItem(int position) {
        return mComments.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	// A new row is inflated on every call and convertView is ignored, so a row without an
    	// avatar URL never shows a previous comment's image.
    	View view = LayoutInflater.from(mContext).inflate(R.layout.information_comment_list_item, null);
        
    	CircleImageView imgHead = (CircleImageView) view.findViewById(R.id.comment_list_userhead);
        TextView txtMembername = (TextView)view.findViewById(R.id.comment_list_txt_membername);
        TextView txtTime = (TextView)view.findViewById(R.id.comment_list_txt_time);
        TextView txtTitle = (TextView)view.findViewById(R.id.comment_list_txt_title);
        
        Comment comment = getItem(position);
        // A null or empty nickname falls back to the account name.
        if(comment.getNickname() != null && !comment.getNickname().equals(""))
        {
        	txtMembername.setText(comment.getNickname());
        }
        else
        {
        	txtMembername.setText(comment.getAccount());
        }
        txtTime.setText(comment.getCreate_time());
        txtTitle.setText(comment.getComment_content());
        
        // When the avatar path is null or empty, no load starts and the head image stays as the
        // layout defines it.
        if(comment.getAvatar_url() != null && !comment.getAvatar_url().equals(""))
        {
        	// The stored path is appended to the server constant as-is, so a path of "/a.png"
        	// becomes SERVER_URL_TEST + "/a.png".
        	mAppContext.mBitmapUtils.display(imgHead, ConstantsNetwork.SERVER_URL_TEST + comment.getAvatar_url(), mBitmapDisplayConfig);
        }

        return view;
    }
}
