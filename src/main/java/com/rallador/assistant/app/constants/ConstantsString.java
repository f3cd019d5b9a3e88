/*
 * Holds shared strings and codes: preference keys and the preference file name, the app's folders
 * on external storage, image request codes, and the server status codes that callers compare with
 * the response field stacode. SD_PATH is read from the external storage directory when the class
 * loads. APP_IN_SD_PATH and the camera folder below it end in a separator, so file names can be
 * appended directly. The three request codes 0x1111, 0x2222 and 0x3333 differ from each other, so
 * one result handler can tell camera, gallery and crop apart.
 */
package com.rallador.assistant.app.constants;

import android.os.Environment;

import java.io.File;

public class ConstantsString {
	
	public static final String BAIKE_URL = "baikeURL";
	public static final String BAIKE = "http://wapbaike.baidu.com/item/";
	public static final String TITLE = "title";
	
	/** SD目录*/
	public static final String SD_PATH = Environment.getExternalStorageDirectory().getAbsolutePath();
	
	/** 当前应用在SD卡上的目录*/
	public static final String APP_IN_SD_PATH = SD_PATH + File.separator + "NutriAssistant" + File.separator;
	
	/** 调用相机拍照获取到的图片的存储路*/
	public static final String APP_IMAGE_IN_SD_PATH = APP_IN_SD_PATH + "camera" + File.separator;
	
	/** 裁剪图片请求码*/
	public static final int CROP_PICTURE = 0x3333;
	
	/** 拍照获取图片请求码*/
	public static final int GET_PIC_FROM_CAMERA = 0x1111;
	
	/** 从图库获取图片请求码*/
	public static final int GET_PIC_FROM_PIC_LIB = 0x2222;
	
	/** share preferences name*/
	public static String SHARED_PREFERENCE_NAME = "rallador.shared";
	
	/** 本地知识库的版本号*/
	public static String SHARED_KNOWLEDGE_DB_VERSION = "local_knowledge_database_version";
	
	/** 需要替换的内容类型 0 全部 3、4、5 具体项*/
	public static String SHARED_KNOWLEDGE_CHANGE_TYPE = "knowledge_change_type";
	
	/** SHARED token*/
	public static String TOKEN = "login_token";
	
	public static final String LOCATION_TITLE = "locationTitile";
	
	/** token过期*/
	public static String TOKEN_OUT = "9036";
	
	/** 用户被禁用*/
	public static String USER_DISABLE = "9037";
	
	/** id*/
	public static final String PID = "pid";
	
	/** 添加贡献建议时传递数据签名标识*/
	public static final String ADDORCHANGEACT_SIGN = "sign";
}
