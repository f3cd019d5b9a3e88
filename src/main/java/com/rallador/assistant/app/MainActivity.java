/*
 * Hosts the app's main screen as a four-tab host, pairing each label from the main_tab_name string
 * array with the fragment class in mFragments and the icon in tabIcons at the same index. onCreate
 * runs initVariable, then initData, then initView, and starts UploadInfoService. initVariable
 * reads the "mes" extra and starts DownloadService when it is absent. onResume handles the "mes"
 * and "tabs" extras once per instance. A double back press relaunches this activity with an "exit"
 * extra, which onNewIntent turns into finishing and killing the process.
 */
package com.rallador.assistant.app;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTabHost;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.rallador.assistant.R;
import com.rallador.assistant.app.information.InformationFragment;
import com.rallador.assistant.app.knowledge.New_KnowledgeFragment;
import com.rallador.assistant.app.personal.PersonalCenterFragment;
import com.rallador.assistant.app.service.DownloadService;
import com.rallador.assistant.app.service.UploadInfoService;
import com.rallador.assistant.app.tool.ToolFragment;
import com.rallador.assistant.app.util.ToastUtil;
import com.rallador.assistant.app.util.UIHelper;
import com.igexin.sdk.PushManager;

/**
 * 主界面
 *
 *
 */
public class MainActivity extends FragmentActivity{

    /**
     * Built in initView; onResume and onActivityResult read it, so initView must have run before
     * either is called.
     */
    private FragmentTabHost mTabHost;

    //定义数组来存放Fragment界面
    private Class mFragments[] =
            {InformationFragment.class, New_KnowledgeFragment.class, ToolFragment.class, PersonalCenterFragment.class};


    //Tab选项卡的文字
    private String mTabNames[];

    /**
     * Time of the last back press that did not exit; it starts at 0, so the first press always
     * shows the toast.
     */
    private long mExitTime;



    /**
     * initVariable must come before initView, because the tab loop takes its bound from mTabNames.
     */
    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        setContentView(R.layout.main_layout);
        initVariable();
        initData();
        initView();

        // Started on every creation of the activity, whatever extras the intent carries.
        Intent intent = new Intent(this, UploadInfoService.class);
        startService(intent);
    }

    /**
     * Initialises push messaging, then offers a rating dialog only when AppConfig.getLanuchTime
     * returns exactly 10.
     */
    private void initData() {
        PushManager.getInstance().initialize(this);
        if(AppConfig.getLanuchTime(this) == 10){
            AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
            builder.setTitle("提示");
            builder.setMessage("亲，您还没有对“营养师学院”进行评分，有您的支持我才能不断的进步！");
            builder.setPositiveButton("去评分", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    try {
                        Uri uri = Uri.parse("market://details?id="+getPackageName());
                        Intent intent = new Intent(Intent.ACTION_VIEW,uri);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }catch (Exception e){
                        e.printStackTrace();
                        ToastUtil.showToast(MainActivity.this, "未找到应用商店");
                    }
                }
            });
            // A null listener means the cancel button only dismisses the dialog.
            builder.setNegativeButton("取消",null);
            AlertDialog dialog = builder.create();
            // The window type is set before show(), because show() attaches the window.
            dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
            dialog.show();
        }
    }

    /**
     * 初始化组件
     */
    private void initView() {

        // The layout must use android.R.id.tabhost, and fragments are placed in
        // main_real_tabcontent.
        mTabHost = (FragmentTabHost) this.findViewById(android.R.id.tabhost);

        mTabHost.setup(this, getSupportFragmentManager(), R.id.main_real_tabcontent);

        mTabHost.getTabWidget().setDividerDrawable(null);
        // mFragments and tabIcons are indexed by the same i, so the string array must not have
        // more than four entries. Each tab's tag is its name, which onActivityResult uses to find
        // the fragment.
        for(int i = 0; i < mTabNames.length ; i++){
            TabHost.TabSpec tabSpec = 	mTabHost.newTabSpec(mTabNames[i]);

            tabSpec.setIndicator(getTabIndicator(i));

            mTabHost.addTab(tabSpec, mFragments[i], null);

            // getChildAt(i) exists only after addTab, so the background is set inside the loop.
            mTabHost.getTabWidget().getChildAt(i).setBackgroundResource(R.drawable.main_tab_bg_selector);
        }

        //预先测量第一个选项卡和mTabHost
        int w = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        // UNSPECIFIED with size 0 lets the first tab and the host compute their natural sizes
        // before the first layout pass.
        int h = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);

        mTabHost.getTabWidget().getChildAt(0).measure(w, h);

        mTabHost.measure(w, h);

    }

    /**
     * 给每个Tab按钮设置图标和文字
     * @param index
     * @return
     */
    private View getTabIndicator(int index){

        // Builds one indicator view, taking its text from mTabNames and its icon from tabIcons at
        // the same index.
        View view = LayoutInflater.from(this).inflate(R.layout.tab_item_view, null);
        TextView txt = (TextView) view.findViewById(R.id.tab_item_view_txt);
        ImageView iView = (ImageView) view.findViewById(R.id.tab_item_view_icon);
        iView.setImageResource(tabIcons[index]);
        txt.setText(mTabNames[index]);

        return view;

    }

    /**
     * Field initialisers run before onCreate, so this array is ready when initView calls
     * getTabIndicator.
     */
    private int[] tabIcons = {
            R.drawable.tab_information_btn,
            R.drawable.tab_knowledge_btn,R.drawable.tab_tool_btn, R.drawable.tab_center_btn };

    /**
     * "mes" extra of the current intent; null on a normal launch.
     */
    private String mes;
    /**
     * "tabs" extra, a one-based tab number held as a string.
     */
    private String tab;
    /**
     * With no "mes" extra DownloadService starts here; when "mes" is present, onResume decides
     * instead.
     */
    private void initVariable() {
        mTabNames = this.getResources().getStringArray(R.array.main_tab_name);
        mes = getIntent().getStringExtra("mes");
        System.out.println("main mes:  "+ mes);

        if (mes == null) {
            Intent intent = new Intent(this, DownloadService.class);
            startService(intent);
        }
    }

    /**
     * Example: a press at t=0 sets mExitTime; a press at t=1500 exits because 1500 < 2000; a press
     * at t=2500 resets the timer and toasts again. Returning true consumes the key, so the default
     * back handling never finishes the activity.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {

        if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
            if (System.currentTimeMillis() - mExitTime < 2000) {
                // Broadcasts the "android.intent.action.stopself" action to any receiver
                // registered for it before the process exits.
                Intent intent1 = new Intent("android.intent.action.stopself");
                sendBroadcast(intent1);
                // The "exit" extra is acted on in onNewIntent.
                Intent intent = new Intent(MainActivity.this, MainActivity.class);
                intent.putExtra("exit", true);
                startActivity(intent);
            } else {
                mExitTime = System.currentTimeMillis();
                UIHelper.toastMessage(this, "再按一次退出程序");
            }

            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * Keeps the extras from being handled again, since onResume runs after every pause.
     */
    private int openCounts = 0;
    @Override
    protected void onResume() {
        super.onResume();
        mes = getIntent().getStringExtra("mes");
        if (mes!=null&&openCounts==0) {
            tab = getIntent().getStringExtra("tabs");
            mes = getIntent().getStringExtra("mes");
            System.out.println("-------"+mes);
            if (tab!=null) {
                System.out.println("-------"+tab);
                // "tabs" is one-based: "2" selects index 1. A non-numeric value makes
                // Integer.valueOf throw NumberFormatException.
                mTabHost.setCurrentTab(Integer.valueOf(tab) - 1 );
                tab = null;
            }

            // Only "updateAPP" starts DownloadService; any other value only switches the tab.
            if (mes.equals("updateAPP")) {
                Intent intent = new Intent(this, DownloadService.class);
                startService(intent);
                mes = null;
            }
            openCounts++;
        }
    }

    /** Pictures the personal tab asked for (its avatar) come back here; the tab shown takes them. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Fragments hosted by FragmentTabHost are looked up by the current tab's tag, its name,
        // and the result is passed to the fragment of the selected tab.
        Fragment tab = getSupportFragmentManager().findFragmentByTag(mTabHost.getCurrentTabTag());
        if (tab != null) {
            tab.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // setIntent makes later getIntent calls in onResume see this intent, not the launching
        // one.
        setIntent(intent);
        if (getIntent().getBooleanExtra("exit", false)) {
            finish();
            // finish() alone would leave the process alive, so the process is killed and the VM
            // exited.
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(0);
        }
    }

}
