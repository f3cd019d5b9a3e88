/*
 * Builds the server addresses and holds the relative endpoint paths the app sends its requests to.
 * The base address is read once, when the class loads, from the system property server.url, with a
 * fixed default; setting the property later has no effect. getURL joins that base with one of the
 * path constants, such as the user-account, knowledge, exam, video, order, BMI and points paths
 * below. SERVER_URL adds the entrance script to the same base. The image host follows the same
 * property: the video platform's host by default, or the configured base without its final slash.
 */
package com.rallador.assistant.app.constants;

/**   
* 类名: ConstantsNetwork </br>
 */
public class ConstantsNetwork {
	
	/** 服务器路径*/
	public static final String SERVER_URL_TEST = System.getProperty("server.url", "https://api.nutrition.example/");
	
	// 正式测试
	public static final String SERVER_URL = SERVER_URL_TEST + "index.php?c=data_interface&m=Entrance";
	
	/**
	 * Host only, with no trailing slash: the video platform's image host, or with the setting
	 * server.url the server replacement, which stands in for the video platform as well.
	 */
	public static final String SERVER_CC_IMAGE_URL = System.getProperty("server.url") == null ? "http://2.img.bokecc.com"
			: SERVER_URL_TEST.replaceFirst("/$", "");
	/**
	 * @return 接口服务器地址 
	 */
	public static String getURL(String url) {
		StringBuilder serverUrl = new StringBuilder(SERVER_URL_TEST);
		
		// The path is appended as given, with no encoding and no separator added. Query parameters
		// are not put here; callers such as ExamListActivity add them through RequestParams.
		serverUrl.append(url);
		// A new string is built on each call, so callers can call it inline for every request.
		return serverUrl.toString();
	}

	/**
	 * 标准库 index_one①清朝第一　②宋朝第二
	 */
	public static final String GET_CRITERION_TWO_LIST = "api/knowledge/get_standard_small_list";

	/**
	 * 标准库 细目列表接口 ①食物能量第一　②蛋白质第二 'id'=>1
	 */
	public static final String GET_CRITERION_ONE_LIST = "api/knowledge/get_standard_big_list";

	/**
	 * 取得验证码
	 */
	public static final String GET_PHONE_AUTHEN = "get_phone_authen";

	/**
	 * 根据手机号取姓名、图标Url
	 */
	public static final String GET_PHONE_NUMBER = "get_phone_by_account";

	/**
	 * 资讯首页上传json,返回首页数据
	 */
	public static final String GET_CLINICINDEX_LIST = "api/knowledge/know_food_list";

	/**
	 * 搜索食物信息接口
	 */
	public static final String SEARCH_KNOWLEDGE = "api/knowledge/search";

	/**
	 * 取得知识库信息
	 */
	public static final String GET_IMAGE_AUTHEN = "get_image_authen";

	/**
	 * 验证用户 get_id
	 */
	public static final String USER_LOGIN = "user_login";

	/**
	 * app取得版本号与更新地址
	 */
	public static final String GET_LORE_VERSION = "get_lore_version";

	/**
	 * 注册新用户
	 */
	public static final String USER_REGISTER = "user_register";

	/**
	 * 登陆登出, logout
	 */
	public static final String USER_LOGOUT = "user_logout";

	/**
	 * 取得用户信息 ret_phone
	 */
	public static final String GET_USER_INFO = "get_user_info";

	/**
	 * 上传图标, return image_url
	 */
	public static final String MODIFY_USER_AVATER = "modify_user_avater";

	/**
	 * 修改用户名用户密码, post username,old_password,new_password
	 */
	public static final String MODIFY_USER_PASSWORD = "modify_user_password";

	/**
	 * 修改用户名 正常流程
	 */
	public static final String MODIFY_USER_INFO = "modify_user_info";

	/**
	 * 修改用户名 用于修改后返回体信息
	 */
	public static final String MODIFY_USER_USERNAME = "/api/user/update_userinfo";

	/**
	 * 取得可以有权限的数据库版本
	 */
	public static final String UPDATE_LORE_BASE = "update_lore_base";

	/**
	 * 取得食物分析记录
	 */
	public static final String getNutriAnalysisRecord = "api/knowledge/get_nutritional_list";

	/**
	 * 添加食物分析记录
	 */
	public static final String addNutriAnalysisRecord = "api/knowledge/nutritional_results";

	/**
	 * 删除食物分析记录
	 */
	public static final String deleteNutriAnalysisRecord = "api/knowledge/del_nutritional_log";

	/**
	 * 获得运动消耗的热量
	 */
	public static final String getNutriAnalysisKLL = "api/options/get_calorie_expend";

	/**
	 * 获得运动类型
	 */
	public static final String getNutriAnalysisOPT = "api/options/index";

	/**
	 * 获取用户关注的视频分类
	 */
	public static final String GET_TEST_CATEGORY = "api/category/index";

	/**
	 * 根据一级分类id获取下面的二级分类
	 */
	public static final String GET_TEST_CHILD_CATEGORY = "api/category/category_two";

	/**
	 * 上传批改后的 图片，评语，记录id
	 */
	public static final String UPLOAD_TEST_INFO = "api/exam/exam_answer";
	
	/**
	 * 获取测试题列表
	 */
	public static final String GET_QUESTION_LIST = "api/exam/index";
	
	/**
	 * 资讯点赞/取消
	 * @param 资讯id information_id
	 * @param 操作标志 is_commend
	 */
	public static final String ZAN = "api/knowledge/commend_do";
	/**
	 * 获取热门动态
	 */
	public static final String GET_HOT_USER = "api/user/get_home_user";
	/**
	 * 提交证明材料，申请营养师认证
	 */
	public static final String APPLY_DIETICIAN = "api/user/apply_dietician";
	/**
	 * 添加评论接口
	 */
	public static final String ADD_COMMENT="api/comment/fav_add";
	
	/**
	 * 资讯分享成功后提交接口
	 */
	public static final String SHARE_SUCCESS="api/knowledge/share";
	
	/**
	 * 注册登录页面根据用戶登录userName获取用戶信息
	 */
	public static final String GETUSERMSG = "api/user/get_password";
	
	/**
	 * 用户输入用户名密码与手机验证码提交注册
	 */
	public static final String NEW_USER_REGISTER = "api/accout/register_do";
	
	
	/**
	 * 用户输入用户名密码与手机验证码登录
	 */
	public static final String USERSMS_LOGIN = "api/accout/sms_login";
	
	/**
	 * 用户修改密码
	 */
	public static final String UPDATEPASS = "api/user/update_password";
	
	/**
	 * 获取我的收藏列表
	 */
	public static final String GET_MYCOLLECTION = "api/comment/fav_list";
	
	/**
	 * 取消收藏
	 */
	public static final String CANCEL_COMMENT = "api/comment/fav_cancel";
	
	/**
	 * 取消我的收藏
	 */
	public static final String CANCEL_MYCOLLECTION = "api/comment/fav_cancel";
	
	/**
	 * 获取我的贡献列表
	 */
	public static final String GET_MYCONTRIBUTION_LIST = "api/contribution/my_contribution";
	
	/**
	 * 获取雷锋榜单位列表
	 */
	public static final String GET_LEIFENGBANGUSERS_LIST = "api/contribution/index";
	
	/**
	 * 获取成就/勋章
	 */
	public static final String GET_ACHIEVEMENT_MEDAL = "api/achieve/index";
	
	/**
	 * 获取成就/历史解析
	 */
	public static final String GET_HISTORY_QUESTION_LIST = "api/achieve/exam_history";
	
	/**
	 * 获取练习/历史记录
	 */
	public static final String GET_PRACTIC_HISTORY_LIST = "api/achieve/history";

	/**
	 * 为食物贡献提交食物图片=====>多张
	 */
	public static final String GET_USERS_PIC = "api/contribution/food_details_user";

	/**
	 * 贡献食物之食物详情
	 */
	public static final String GET_CRITERION_DETAILS = "api/knowledge/get_standard_details";

	/**
	 * 为食物贡献提交更改建议
	 */
	public static final String ADD_CHANGE_SUGGEST = "api/contribution/create_do";

	/**
	 * 资讯内容
	 */
	public static final String GET_INFORMATION_HTML = "api/comment/get_information_html";

	/**
	 * 增加资讯浏览量
	 */
	public static final String Information_VIEW_ADD = "api/comment/information_view_add";

	/**
	 * 评论列表=====>多张
	 */
	public static final String GET_COMMENT_LIST = "api/comment/index";

	/**
	 * 资讯是否点赞=====>多张
	 */
	public static final String IS_PRAISE = "api/knowledge/get_is_commend";

	/**
	 * 资讯加载默认页
	 */
	public static final String GET_CLINICDETAILS = "api/knowledge/get_default_html";
	
	
	/**
	 * 获取我的视频播放列表
	 */
	public static final String GET_MYCOLLECTION_VIDEO="api/comment/fav_list_new";
	
	/**
	 * 视频课程分类扩展
	 */
	public static final String EXPAND_COURSE_CATEGORY="api/video/expand_category";
	
	/**
	 * 获取可报名的课程列表
	 */
	public static final String ENROLLMENT_LIST ="api/goods/index";
	
	/**
	 * 获取课程详情
	 */
	public static final String ENROLMENT_DETAILS="api/goods/detail";
	
	/**
	 * 显示我的客户
	 */
	public static final String GET_MYCUSTOMER = "api/user/index";
	/**
	 * 添加客户
	 */
	public static final String CREAT_NEWCUSTOMER = "api/user/user_client";
	/**
	 * 删除客户
	 */
	public static final String DELETE_NEWCUSTOMER = "api/user/del_client";
	/**
	 * 客户详情
	 */
	public static final String DETIAL_NEWCUSTOMER = "api/user/client_details";
	
	/**
	 * 获取地区列表
	 */
	public static final String ENROLLMENT_GET_ADDRESS_LIST ="api/goods/get_area";
	
	/**
	 * 微信支付回调接口
	 */
	public static final String ORDER_FINISH_NOTIFY ="api/goods/notify_url";
	/**
	 * 获取alia支付信息Id
	 */
	public static final String ORDER_PAY_INFO ="api/goods/order_pay";
	/**
	 * 订单支付
	 */
	public static final String ORDER_COMMIT ="api/goods/buy";
	
	
	/**
	 * 订单列表
	 */
	public static final String ORDER_LIST ="api/goods/order_list";
	
	/**
	 * 绑定微信QQ微博
	 */
	public static final String BIND_THREE_ACCOUNT ="api/user/user_open_bind";
	
	/**
	 * 取消绑定微信QQ微博
	 */
	public static final String CANCEL_BIND_THREE_ACCOUNT ="api/user/user_cancel_bind";
	
	/**
	 * 取得三方登录绑定状态
	 */
	public static final String GET_BIND_THREE_STATE ="api/user/get_bind_list";
	
	/**
	 * 提交clientid与用户id
	 */
	public static final String CLIENTID_USERID_COMMIT="api/user/get_clientid";
	
	/**
	 * 用户第一次进来获取首页数字
	 */
	public static final String GET_GOHOMEPAGE_COUNT="api/user/first_home_score";
	
	/**
	 * 点击申请去填写资料
	 */
	public static final String GO_HOME_PAGE="api/user/apply_home";
	
	/**
	 * 获取十條推荐信息
	 */
	public static final String GET_TOP_TEN="api/user/apply_recommend";
	
	/**
	 * 三方登录验证账户及添加用戶信息 verify_user_three_login
	 */
	public static final String VERIFYUSER_THREELOGIN="api/user/user_open_login";
	
	/**
	 * 更新视频播放时间
	 */
	public static final String UPDATE_VIDEO_PLAY_TIME ="api/video/add_video_log";
	
	/**
	 * 展开推荐视频
	 */
	public static final String EXPAND_VIDEO_LIST ="api/video/expand";
	
	/**
	 * 获取BMI记录
	 */
	public static final String BMI_RECORDE = "api/user/bmi_list";
	
	/**
	 * 添加BMI记录
	 */
	public static final String BMI_ADD = "api/user/bmi_add_do";
	
	/**
	 * 删除BMI记录
	 */
	public static final String BMI_DELETE = "api/user/del_bmi_log";
	
	
	/**
	 * 获取我的积分
	 */
	public static final String MY_INTEGRAL_MESSAGE = "api/user/my_integral";
	
	/**
	 * 获取提问分类信息
	 */
	public static final String GET_VIDEO_ASK_TYPE_LIST ="api/video/question_type";
	
	/**
	 * 获取提问列表接口
	 */
	public static final String GET_VIDEO_STUDY_LIST ="api/video/index";
	
	/**
	 * 提交提问接口
	 */
	public static final String COMMINT_ASK ="api/video/add_question_do";
	
	/**
	 * 获取积分记录接口
	 */
	public static final String GET_MY_INTEGRAL_LIST ="api/user/integral_list";
	
	/**
	 * 获取积分规则接口
	 */
	public static final String GET_INTEGRAL_RULE ="api/user/score_rule";
	
	/**
	 * 获取积分等级说明接口
	 */
	public static final String GET_INTEGRAL_EXPLAIN ="api/user/level_list";
}
