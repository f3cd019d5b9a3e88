/*
 * Lets the user pick episodes of a video set for download, checks each pick against free external
 * storage, and queues the picks for the download service. initView turns the passed playlist into
 * mdownloadset, registers a broadcast receiver and binds DownloadService. onItemClick toggles
 * items in and out of mSelectedList, and onClick or the warning dialog's confirm button hands each
 * selected item to downloading. downloading records a DownloadInfo in NewDataSet, puts a
 * Downloader keyed by video id into the public static downloaderHashMap, and for the first item
 * either starts the service or broadcasts to it. initDownloaderHashMap reloads unfinished
 * downloads into that map so their state can be resumed.
 */
package com.rallador.assistant.app.video;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.os.StatFs;
import android.text.format.Formatter;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bokecc.sdk.mobile.download.Downloader;
import com.bokecc.sdk.mobile.exception.ErrorCode;
import com.rallador.assistant.R;
import com.rallador.assistant.app.activity.base.BaseActivity;
import com.rallador.assistant.app.util.LogUtil;
import com.rallador.assistant.app.util.ToastUtil;
import com.rallador.assistant.app.video.adapter.VideoGridviewDownloadAdapter;
import com.rallador.assistant.app.video.bean.VideoDownloadBean;
import com.rallador.assistant.app.video.bean.VideoPlayListBean;
import com.rallador.assistant.app.video.fragment.DownloadService;
import com.rallador.assistant.app.video.model.DownloadInfo;
import com.rallador.assistant.app.video.util.MediaUtil;
import com.rallador.assistant.app.video.util.NewDataSet;
import com.rallador.assistant.app.video.util.ParamsUtil;
import com.rallador.assistant.app.video.util.VideoNetWorkUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class VideoSetDownloadActivity extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener {

    private ImageView mIvheadviewback;
    private TextView mTvvideochapter;
    private TextView mTvselectedUnit;
    private Button mBtdownload;
    private GridView gridView;
    private TextView mTvselected;
    private TextView mTvavailable;
    private VideoGridviewDownloadAdapter mvideodownloadadpter;
    /**
     * Every playlist entry in playlist order. Each bean's type is 1 when unselected, 2 when
     * selected, and 3 when NewDataSet already holds a download for its video id.
     */
    private List<VideoDownloadBean> mdownloadset;
    /**
     * Beans currently selected, in the order they were tapped. downloading receives them in this
     * order, so the first one tapped is the one that starts the service or triggers the broadcast.
     */
    private List<VideoDownloadBean> mSelectedList;
    final String POPUP_DIALOG_MESSAGE = "dialogMessage";
    final String GET_DEFINITION_ERROR = "getDefinitionError";
    /**
     * Null until onServiceConnected runs; downloading treats null the same as a stopped service
     * and starts the service explicitly.
     */
    private DownloadService.DownloadBinder binder;
    /**
     * Static, so it outlives this activity and collects entries from every instance; keys are
     * video ids.
     */
    public static HashMap<String, Downloader> downloaderHashMap = new HashMap<String, Downloader>();
    private Downloader downloader;
    private DownloadedReceiver receiver;
    private Intent service;
    private String title;
    private AlertDialog mExaminationDialog;
    /**
     * Set only by the non-wifi dialog buttons; true lets a later download tap skip the dialog.
     */
    private boolean isCanDown = false;
    int[] definitionMapKeys;
    HashMap<Integer, String> hm;
    /**
     * initView must run before initData because it fills mdownloadset, which initData hands to the
     * grid adapter.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_download);
        initView();
        initData();
        initDownloaderHashMap();
    }

    private void initView() {
        // The receiver registration and service binding made here are released in onDestroy.
        receiver = new DownloadedReceiver();
        registerReceiver(receiver, new IntentFilter("nutriassistant.service.downloading"));
        service = new Intent(context, DownloadService.class);
        bindService(service, serviceConnection, Context.BIND_AUTO_CREATE);
        mIvheadviewback = (ImageView) findViewById(R.id.headview_back);
        mIvheadviewback.setOnClickListener(this);
        mTvvideochapter = (TextView) findViewById(R.id.tv_video_download_chapter);
        mTvselected = (TextView) findViewById(R.id.tv_video_selected_m);
        mTvselectedUnit = (TextView) findViewById(R.id.tv_video_selected_mb);
        mTvavailable = (TextView) findViewById(R.id.tv_video_selected_available);
        mBtdownload = (Button) findViewById(R.id.bt_video_download);
        mBtdownload.setOnClickListener(this);
        gridView = (GridView) findViewById(R.id.gv_video_download);
        mExaminationDialog = new AlertDialog.Builder(getActivity()).create();
        mdownloadset = new ArrayList<VideoDownloadBean>();
        mSelectedList = new ArrayList<VideoDownloadBean>();
        // The starting intent must carry a "data" bundle holding a serializable "list" of
        // VideoPlayListBean; without it the lookups below throw.
        title = getIntent().getStringExtra("title");
        Bundle bundle = getIntent().getBundleExtra("data");
        List<VideoPlayListBean> list = (List<VideoPlayListBean>) bundle.getSerializable("list");
        System.out.println("----------down--list------>" + list);
        for (int i = 0; i < list.size(); i++) {
            VideoPlayListBean listbean = list.get(i);
            // Type 3 marks episodes already recorded in NewDataSet so that onItemClick ignores
            // them; all others start unselected as 1. The loop index is stored as the bean's
            // position and the current time as its timestamp.
            VideoDownloadBean videobean = new VideoDownloadBean(listbean.getTitle(), listbean.getDescription(),
                listbean.getVideo_id(), (NewDataSet.hasDownloadInfo(listbean.getVideo_id())) ? 3
                    : 1, listbean.getTitle(), listbean.getDistinct(), i, new Date());
            mdownloadset.add(i, videobean);
        }
        mTvvideochapter.setText(title);
    }

    private void initData() {
        setHeadViewTitle("下载");// 设置标题
        hideRightBtn();
        mvideodownloadadpter = new VideoGridviewDownloadAdapter(this, mdownloadset);
        System.out.println("----------mdownloadset--------->" + mdownloadset);
        mvideodownloadadpter.notifyDataSetChanged();
        gridView.setAdapter(mvideodownloadadpter);
        gridView.setOnItemClickListener(this);
        // Shows free external storage as text, or 未装载 when none is mounted.
        mTvavailable.setText(getSdFree());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.headview_back: {
                this.finish();
            }
                break;
            case R.id.bt_video_download: {
                Log.i("下载", "下载中------------");
                // An empty selection only shows a toast and leaves the screen open.
                if (mSelectedList == null || mSelectedList.size() <= 0) {
                    ToastUtil.showToast(this, "请选中需要下载的选集");
                    break;
                }
                if (VideoNetWorkUtil.GetNetworkType(getActivity()) == -1) {// 手机网络断开状态
                    break;
                }
                // Network type 1, or an earlier confirmation in the dialog, goes straight to
                // queuing; any other connected type shows the mobile-data warning. Type -1
                // (disconnected) was already turned away above without any message.
                if ((VideoNetWorkUtil.GetNetworkType(getActivity()) == 1) || isCanDown) {
                    for (int i = 0; i < mSelectedList.size(); i++)
                        downloading(i, mSelectedList.get(i).getTitle(), mSelectedList.get(i).getContent(),
                            mSelectedList.get(i).getSize(), mSelectedList.get(i).getVideoId(), 1, mSelectedList.get(i)
                                .getCurrentTime());
                    // The activity closes right after queuing, so the toast tells the user where
                    // to find the downloads.
                    finish();
                    Toast.makeText(context, "\t\t已添加到下载列表\n请到个人中心我的缓存查看", Toast.LENGTH_SHORT).show();
                } else {
                    netInfoDialog();
                }
            }
            default:
                break;
        }
    }

    /**
     * Toggles one episode between unselected and selected. Selection is refused if the total of
     * all selected sizes would exceed free external storage. Afterwards the new selected total is
     * shown, split into a number and a unit.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ImageView imageView = (ImageView) view.findViewById(R.id.iv_video_selected);
        TextView textview = (TextView) view.findViewById(R.id.tv_video_the_first_set);
        VideoDownloadBean videodownloadbean = mdownloadset.get(position);
        // Already-downloaded episodes cannot be toggled.
        if (videodownloadbean.getType() == 3) {
            return;
        }
        // Adds the candidate's size to every selected size before knowing whether this tap selects
        // or deselects; only the select branch uses the sum. Example: with 300 MB already
        // selected, a 200 MB tap and 400 MB free, the sum is 500 MB > 400 MB, so the toast is
        // shown and nothing changes.
        long sum = videodownloadbean.getSize();
        for (int i = 0; i < mSelectedList.size(); i++) {
            VideoDownloadBean bean = mSelectedList.get(i);
            sum += bean.getSize();
        }
        // Returns 0 when storage is unmounted or unreadable, so in that case only zero-sized picks
        // pass.
        long sdFreeBytes = getSdFreeBytes();
        if (videodownloadbean.getType() == 1) {
            if (sum <= sdFreeBytes) {
                // The row's views are updated directly so the change shows at once, before the
                // adapter refresh below.
                imageView.setImageResource(R.drawable.iv_video_selected);
                textview.setTextColor(Color.parseColor("#96c241"));
                videodownloadbean.setType(2);
                videodownloadbean.setCurrentTime(new Date());
                mSelectedList.add(videodownloadbean);
            } else {
                ToastUtil.showToast(this, "空间不足");
            }
        } else if (videodownloadbean.getType() == 2) {
            imageView.setImageResource(R.drawable.iv_video_no_selected);
            textview.setTextColor(Color.parseColor("#333333"));
            videodownloadbean.setType(1);
            if (mSelectedList.contains(videodownloadbean)) {
                mSelectedList.remove(videodownloadbean);
            }
        }
        // Removing and re-adding at the same index keeps the list order; the bean is the same
        // object already changed above.
        mdownloadset.remove(position);
        mdownloadset.add(position, videodownloadbean);
        mvideodownloadadpter.notifyDataSetChanged();
        // Recomputed from scratch so the label reflects the list after the add or remove.
        long sum2 = 0;
        for (int i = 0; i < mSelectedList.size(); i++) {
            VideoDownloadBean bean = mSelectedList.get(i);
            sum2 += bean.getSize();
        }
        String formatFileSize = Formatter.formatFileSize(this, sum2);
        // Every listed unit ends in B, so this returns early only when the formatted text contains
        // no B at all.
        if (!formatFileSize.contains("B") && !formatFileSize.contains("KB") && !formatFileSize.contains("MB")
            && !formatFileSize.contains("GB") && !formatFileSize.contains("TB")) {
            return;
        }
        // Splits off the last two characters as the unit. For "1.50 MB" the number label gets
        // "1.50 " and the unit label gets "MB,可用空间:". For plain bytes such as "512 B" the unit
        // becomes " B".
        int num = formatFileSize.length();
        mTvselected.setText(formatFileSize.substring(0, num - 2));
        mTvselectedUnit.setText(formatFileSize.substring(num - 2, num) + ",可用空间:");
    }

    /**
     * Free space on the internal data partition, formatted for display.
     */
    @SuppressLint("NewApi")
    private String getMemFree() {
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        return Formatter.formatFileSize(this, stat.getAvailableBytes());
    }

    /**
     * Formatted free space on external storage, or 未装载 when it is not mounted or the query throws.
     */
    @SuppressLint("NewApi")
    private String getSdFree() {
        String formatFileSize = "未装载";
        try {
            boolean sdCardExit = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
            if (sdCardExit) {
                File path = Environment.getExternalStorageDirectory();
                StatFs stat = new StatFs(path.getPath());
                long blockSize = stat.getBlockSize();
                long availableBlocks = stat.getAvailableBlocks();
                // getAvailableBytes exists only from API 18, so older devices multiply block size
                // by the available block count, e.g. 4096 × 250000 = 1024000000 bytes.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    formatFileSize = Formatter.formatFileSize(this, stat.getAvailableBytes());
                } else {
                    formatFileSize = Formatter.formatFileSize(this, blockSize * availableBlocks);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return formatFileSize;
    }

    /**
     * Same query as getSdFree but returns raw bytes, with 0 standing for unmounted storage or a
     * failed query.
     */
    @SuppressLint("NewApi")
    private long getSdFreeBytes() {
        long sum = 0;
        try {
            boolean sdCardExit = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
            if (sdCardExit) {
                File path = Environment.getExternalStorageDirectory();
                StatFs stat = new StatFs(path.getPath());
                long blockSize = stat.getBlockSize();
                long availableBlocks = stat.getAvailableBlocks();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    sum = stat.getAvailableBytes();
                } else {
                    sum = (blockSize * availableBlocks);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sum;
    }

    /**
     * Keeps the service's binder so downloading can ask whether the service is stopped.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.i("service disconnected", name + "");
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            binder = (DownloadService.DownloadBinder) service;
        }
    };

    /**
     * 初始化缓存列表，加载到HashMap，以便恢复缓存状态
     */
    private void initDownloaderHashMap() {
        List<DownloadInfo> infos = NewDataSet.getDownloadInfos();
        System.out.println("-------download---------->" + infos);
        for (int i = 0; i < infos.size(); i++) {
            DownloadInfo info = infos.get(i);
            // Finished downloads are skipped; only unfinished ones need a Downloader to resume.
            if (info.getStatus() != Downloader.FINISH) {
                // Keyed and named by videoId, as new downloads are and as DownloadService looks them up.
                String key = info.getVideoId();
                // Entries already in the static map, from an earlier visit or from downloading,
                // are kept rather than replaced.
                if (downloaderHashMap.containsKey(key)) {
                    continue;
                }
                File file = MediaUtil.createFile(key);
                // If the file cannot be created, the entry is left out of the map without any
                // message.
                if (file != null) {
                    String videoId = info.getVideoId();
                    Downloader downloader = new Downloader(file, videoId, "YOUR_USER_ID", "YOUR_API_KEY");// 创建下载对象
                    int definition = info.getDefinition();
                    // -1 means no definition was stored, so the Downloader keeps its own default.
                    if (definition != -1) {
                        downloader.setDownloadDefinition(definition);
                    }
                    downloaderHashMap.put(key, downloader);
                }
            }
        }
    }

    /**
     * Queues one video. If NewDataSet already knows the video id, it only shows a toast. Otherwise
     * it creates the file and a Downloader and stores a WAIT record sized from size. Only the call
     * with i == 0 contacts the service, so one start or broadcast covers a whole batch; later
     * items just sit in NewDataSet as WAIT.
     */
    private void downloading(int i, String title, String content, long size, String videoId, int statusType, Date time) {
        System.out.println("-------downloading----title---->" + title);
        if (NewDataSet.hasDownloadInfo(videoId)) {
            Toast.makeText(context, "文件已存在", Toast.LENGTH_SHORT).show();
        } else {
            File file = MediaUtil.createFile(videoId);
            if (file == null) {
                Toast.makeText(context, "创建文件失败", Toast.LENGTH_LONG).show();
            } else {
                downloader = new Downloader(file, videoId, "YOUR_USER_ID", "YOUR_API_KEY");// 创建下载对象
                // Entries made here are keyed by videoId, and the file is named by videoId too.
                downloaderHashMap.put(videoId, downloader);
                // Progress text starts as "0M/" followed by the total in megabytes, and the
                // numeric progress starts at 0.
                DownloadInfo downloadInfo = new DownloadInfo(videoId, title, content, 0, "0M/"
                    + ParamsUtil.byteToM(size) + " M", size, Downloader.WAIT, time);
                NewDataSet.addDownloadInfo(downloadInfo);
                if (i == 0) {
                    // If the binder is missing or the service is stopped, the service is started
                    // with the first video's title and id, and that record is switched to
                    // DOWNLOAD. A running service is sent the downloading broadcast instead.
                    if (binder == null || binder.isStop()) {// 是否处于停止状态
                        System.out.println("---------binder == null || binder.isStop()-------------->");
                        Intent intent = new Intent(context, DownloadService.class);
                        intent.putExtra("title", title);
                        intent.putExtra("videoId", videoId);
                        startService(intent);
                        if (downloadInfo != null) {
                            downloadInfo.setStatus(Downloader.DOWNLOAD);// 将文件置为开始下载状态
                            NewDataSet.updateDownloadInfo(downloadInfo);
                        }
                    } else {
                        System.out.println("----------sendBroadcast------------->");
                        // This activity's own DownloadedReceiver is registered for this same
                        // action.
                        Intent intent = new Intent("nutriassistant.service.downloading");
                        sendBroadcast(intent);
                    }
                }
                LogUtil.d("------downloading----", videoId + "");
            }
        }
    }

    /**
     * Undoes the binding and receiver registration made in initView; each must be paired with its
     * release, or Android logs a leaked connection or receiver.
     */
    @Override
    public void onDestroy() {
        if (serviceConnection != null) {
            unbindService(serviceConnection);
        }
        unregisterReceiver(receiver);
        LogUtil.d("-----videoSetDown---->", " save data... ... ");
        super.onDestroy();
    }

    /**
     * Turns an errorCode extra on the downloading broadcast into a toast for three SDK error
     * codes. A missing extra reads as -1, and codes other than those three show nothing.
     */
    private class DownloadedReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            int errorCode = intent.getIntExtra("errorCode", -1);
            if (errorCode == ErrorCode.NETWORK_ERROR.Value()) {
                Toast.makeText(context, "网络异常，请检查", Toast.LENGTH_SHORT).show();
            } else if (errorCode == ErrorCode.PROCESS_FAIL.Value()) {
                Toast.makeText(context, "下载失败，请重试", Toast.LENGTH_SHORT).show();
            } else if (errorCode == ErrorCode.INVALID_REQUEST.Value()) {
                Toast.makeText(context, "下载失败，请检查帐户信息", Toast.LENGTH_SHORT).show();
            }
        }

    }

    /**
     * 非wifi网络下载提醒对话框
     */
    private void netInfoDialog() {
        // show() comes first because AlertDialog builds its window content when shown, so the
        // custom layout set afterwards replaces it; the views below are looked up in that layout.
        mExaminationDialog.show();
        mExaminationDialog.getWindow().setContentView(R.layout.activity_play_video_dialog);
        TextView tv_dialog_title = (TextView) mExaminationDialog.getWindow().findViewById(R.id.tv_dialog_title);
        tv_dialog_title.setText("网络提醒");
        TextView tv_examination_dialog_title = (TextView) mExaminationDialog.getWindow().findViewById(
            R.id.tv_examination_dialog_title);
        tv_examination_dialog_title.setText("您当前不处于wifi网络状态，下载视频会消耗您的流量，确定还继续下载吗？");
        Button btn_examination_dialog_cancel = (Button) mExaminationDialog.getWindow().findViewById(
            R.id.btn_examination_dialog_cancel);
        btn_examination_dialog_cancel.setText("取消");
        Button btn_examination_dialog_ok = (Button) mExaminationDialog.getWindow().findViewById(
            R.id.btn_examination_dialog_ok);
        btn_examination_dialog_ok.setText("确定");
        mExaminationDialog.getWindow().findViewById(R.id.btn_examination_dialog_cancel)
            .setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mExaminationDialog.dismiss();
                    // Cancel clears the flag so the next download tap asks again.
                    isCanDown = false;
                }
            });
        mExaminationDialog.getWindow().findViewById(R.id.btn_examination_dialog_ok)
            .setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mExaminationDialog.dismiss();
                    // Setting the flag first makes the check below pass on any connected network,
                    // so this path does not reopen the dialog.
                    isCanDown = true;
                    // Repeats onClick's checks because the selection and network can change while
                    // the dialog is open.
                    if (mSelectedList == null || mSelectedList.size() <= 0) {
                        ToastUtil.showToast(VideoSetDownloadActivity.this, "请选中需要下载的选集");
                        return;
                    }
                    if (VideoNetWorkUtil.GetNetworkType(getActivity()) == -1) {// 手机网络断开状态
                        return;
                    }
                    if ((VideoNetWorkUtil.GetNetworkType(getActivity()) == 1) || isCanDown) {
                        for (int i = 0; i < mSelectedList.size(); i++)
                            downloading(i, mSelectedList.get(i).getTitle(), mSelectedList.get(i).getContent(),
                                mSelectedList.get(i).getSize(), mSelectedList.get(i).getVideoId(), 1,
                                mSelectedList.get(i).getCurrentTime());
                        finish();
                        Toast.makeText(context, "\t\t已添加到下载列表\n请到个人中心我的缓存查看", Toast.LENGTH_SHORT).show();
                    } else {
                        netInfoDialog();
                    }
                }
            });
        // Touches outside the dialog do not dismiss it, so the user has to choose one of the two
        // buttons.
        mExaminationDialog.setCanceledOnTouchOutside(false);
    }
}
