/*
 * Builds one row for a cached video. The constructor inflates the item layout, sets the title,
 * subtitle and size text, and chooses a state icon from a Downloader state code. It then adds the
 * inflated view as its only child. Unlike the download row, this class has no setters, so a change
 * of state or size means building a new instance.
 */
package com.rallador.assistant.app.video.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bokecc.sdk.mobile.download.Downloader;
import com.rallador.assistant.R;

public class MyVideoListView extends RelativeLayout {
    private LayoutInflater layoutInflater;
    protected TextView titleView;
    protected TextView contentView;
    protected TextView sizeView;
    protected ImageView ivDownloadState;

    public MyVideoListView(Context context, String title,String subTitle,int stats,String size) {
        super(context);
        layoutInflater = LayoutInflater.from(context);
        // Inflated without a parent, so the fields are resolved on this detached tree before it is
        // attached at the end.
        View myCache=layoutInflater.inflate(R.layout.item_mycache_state, null);
        this.titleView =(TextView) myCache.findViewById(R.id.tv_the_first_few_set);
        this.contentView = (TextView) myCache.findViewById(R.id.tv_the_first_few_chapter);
        this.sizeView =(TextView) myCache.findViewById(R.id.tv_the_video_size);
        this.ivDownloadState= (ImageView) myCache.findViewById(R.id.iv_mycache_download_state);
        this.titleView.setText(title);
        this.contentView.setText(subTitle);
        this.sizeView.setText(size);
        // state codes: 200 downloading (pause icon), 300 paused (download icon), 100 waiting, 400 finished
        if(stats==Downloader.PAUSE) {
        	this.ivDownloadState.setImageResource(R.drawable.mycache_download);
        }else if(stats==Downloader.DOWNLOAD) {
        	this.ivDownloadState.setImageResource(R.drawable.mycache_pause);
        }else if(stats==Downloader.WAIT) {
        	this.ivDownloadState.setImageResource(R.drawable.mycache_wait);
        }else if(stats==Downloader.FINISH) {
        	this.ivDownloadState.setImageResource(R.drawable.mycache_play);
        }
        // Any stats value outside the four handled constants keeps the icon the layout gives by
        // default.
        this.addView(myCache);
    }

}
