/*
 * Application subclass that builds the process-wide tools when the app starts and publishes itself
 * through the static mAppContext. onCreate copies the bundled database first, then opens
 * rallador.db and food.db, sets up HTTP, image and location helpers, counts the launch, and wipes
 * user data when the 15-day login window has passed. That wipe relies on mAppContext and mDbUtils
 * being set earlier in onCreate.
 */
package com.rallador.assistant.app;

import android.app.Application;
import android.util.Log;

import com.androidquery.callback.BitmapAjaxCallback;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.rallador.assistant.app.personal.PersonalCenterFragment;
import com.rallador.assistant.app.util.DataFileUtil;
import com.rallador.assistant.app.util.DbHelper;
import com.rallador.assistant.app.util.UpdateDbUtils;
import com.rallador.assistant.app.video.util.NewDataSet;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.DbException;

import java.io.File;
import java.io.IOException;

/**
 * 
 * @description 全局的Context
 */
public class AppContext extends Application {
	/** 全局的上下文 */
	public static AppContext mAppContext;
	public BitmapUtils mBitmapUtils;
	public HttpUtils mHttpUtils;
	public DbUtils mDbUtils;
	public DbUtils mFoodDbUtils;
	public LocationClient mLocationClient;

	@Override
	public void onCreate() {
		super.onCreate();
		Log.i("zj", "Appcontext  onCreate");
		// Set first, because deleteUserData reaches mDbUtils through this static field.
		mAppContext = this;
		/** ----------初始化工作------------- */
		// 网络访问框架
		mHttpUtils = new HttpUtils();
		mHttpUtils.configTimeout(15 * 1000);
		//复制数据库文件到data/data/pakage下
		copyDb();
		// 数据存储工具
		mDbUtils = DbUtils.create(this, "rallador.db", 5,new DbUtils.DbUpgradeListener() {
			
			@Override
			public void onUpgrade(DbUtils dbUtils, int oldVersion, int newVersion) {
				// Any schema version change drops the whole rallador.db, so the local user and
				// customer data is lost.
				if (oldVersion != newVersion){
					try {
						dbUtils.dropDb();
					} catch (DbException e) {
						e.printStackTrace();
					}
				}
			}
		});
		// Turns on xUtils debug logging for rallador.db.
		mDbUtils.configDebug(true);
		// copyDb runs before either create call, so any file it copies is already in place when
		// the databases are opened.
		mFoodDbUtils = DbUtils.create(this, "food.db");
		// 图片加载工具
		mBitmapUtils = new BitmapUtils(this, getCacheDir().getPath());
		
		
		//百度定位sdk
		initLocationOpt();
		/** ---------核心工作结束----------- */
		AppConfig.setLanuchTime(this);
		// Login expiry is checked only after mDbUtils exists, since deleteUserData deletes rows
		// through it; a DbException is only printed.
		try {
			checkExpire();
		} catch (DbException e) {
			e.printStackTrace();
		}
		try {
			UpdateDbUtils.checkDBVersion(getApplicationContext());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
private void initLocationOpt(){
	//初始化定位组件
	mLocationClient = new LocationClient(this.getApplicationContext());				
	
	LocationClientOption option = new LocationClientOption();
			option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);		// 高精度定位模式：这种定位模式下，会同时使用网络定位和GPS定位，优先返回最高精度的定位结果；
			option.setCoorType("bd09ll");								// 返回的定位结果是百度经纬度，默认值gcj02
			option.setScanSpan(500);									// 定位请求间隔（毫秒）
			option.setIsNeedAddress(true);								// 返回的定位结果包含地址信息
			option.setNeedDeviceDirect(false);							// 不返回手机当前方向

	
	// The client is only configured here; nothing in this class starts it.
	mLocationClient.setLocOption(option);
	
	NewDataSet.init(this);
}
	@Override
	public void onLowMemory() {
		super.onLowMemory();
		// Frees AQuery's bitmap cache when the system reports low memory.
		BitmapAjaxCallback.clearCache();
	}

	/**
	 * 复制数据库文件到data/data/pakage下
	 */
	private void copyDb() {
		DataFileUtil dataFileUtil = new DataFileUtil(this);
		// Copies only when checkDataBase reports true; an IOException is turned into an Error,
		// which aborts application start-up.
		boolean dbExist = dataFileUtil.checkDataBase();
		if (dbExist) {
			try {
				dataFileUtil.copyDataBase();
				Log.i("zj", "The database copyDataBase success");
			} catch (IOException e) {
				throw new Error("Error copying database");
			}
		}
	}
private void deleteUserData() throws DbException{
	AppConfig.exit(this); //clear sharedpreference
	DbHelper.deleteUserInfo(mAppContext.mDbUtils);
	DbHelper.deleteCustomerInfo(mAppContext.mDbUtils); 

	File file = new File(PersonalCenterFragment.FILE_SAVEPATH);
	// Only direct children are deleted; File.delete fails on any non-empty subdirectory, which is
	// left in place.
	if (file.exists() && file.isDirectory()) {
		File[] files = file.listFiles();
		for (int i = 0; i < files.length; i++) {
			files[i].delete();
		}
	}
}
	private void checkExpire() throws DbException{
		if(AppConfig.checkLoginExpire(this)){ //过期重新登陆
			// This reset is erased again by AppConfig.exit inside deleteUserData, so the next
			// launch reads 0 and checkLoginExpire starts a new window there.
			AppConfig.setLoginExpire(this); //重置过期时间
			deleteUserData();  //清空用户数据
		}
	}
	public static AppContext getAppContext() {
		return mAppContext;
	}

}
