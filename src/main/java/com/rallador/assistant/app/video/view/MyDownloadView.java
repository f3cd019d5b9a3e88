/*
 * Builds one row for a cache download that is still in progress. The constructor inflates the item
 * layout and fills in the title, the progress text and the progress bar. It picks a state icon
 * from a Downloader state code and then adds the inflated view as its only child. Afterwards the
 * owner can update the row in place through setProgress and setProgressText without rebuilding it.
 * getTitle reads back the title shown.
 */
package com.rallador.assistant.app.video.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bokecc.sdk.mobile.download.Downloader;
import com.rallador.assistant.R;

public class MyDownloadView extends RelativeLayout {
    private LayoutInflater layoutInflater;
    protected TextView titleView;
    protected TextView contentView;
    protected ImageView ivDownloadState;
    private ProgressBar progressBar;

    public MyDownloadView(Context context, String title,String subTitle,int stats,String info,int progress) {
        super(context);
        layoutInflater = LayoutInflater.from(context);
        // Inflated with no parent and attached by addView at the end, so every view lookup runs on
        // the detached tree first.
        View loadingView = layoutInflater.inflate(R.layout.item_mycache_state_loading, null);
        this.contentView = (TextView) loadingView.findViewById(R.id.tv_the_first_few_chapter);
        this.ivDownloadState= (ImageView) loadingView.findViewById(R.id.iv_mycache_download_state);
        this.progressBar=(ProgressBar) loadingView.findViewById(R.id.progressbar1);
        this.titleView =(TextView) loadingView.findViewById(R.id.tv_the_first_few_set);
        this.titleView.setText(title);
        this.contentView.setText(info);
        this.progressBar.setProgress(progress);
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
        // A stats value that matches none of the four constants leaves the icon as the layout
        // defines it.
        this.addView(loadingView);
    }
    
    public String getTitle() {
    	// Appending to an empty string turns the CharSequence held by the TextView into a String.
    	return titleView.getText()+"";
    }
    
    public void setProgress(int progress) {
    	progressBar.setProgress(progress);
    }
    
    public void setProgressText(String info) {
    	contentView.setText(info);
    }

}
