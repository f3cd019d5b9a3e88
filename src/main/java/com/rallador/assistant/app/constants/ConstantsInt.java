/*
 * Integer codes shared across screens: jump targets 1 to 3 for the standard library, ranking list
 * and knowledge library, screen-mode flags 201 to 204, and message code 101, which
 * ExamListActivity's handler waits for.
 */
package com.rallador.assistant.app.constants;

public class ConstantsInt {
	
	/** 跳转到榜单*/
	public static final int JUMP_TO_RANKING_LIST = 2;
	
	/** 跳转到标准库*/
	public static final int JUMP_TO_STANDARD_LIB = 1;
	
	/** 跳转到知识库*/
	public static final int JUMP_TO_KNOWLEDGE_LIB = 3;
	
	/** 标记为练习*/
	public static final int FLAG_EXERCISE = 201;
	
	/** 标记为考试*/
	public static final int FLAG_TEST = 202;
	
	/** 标记为答案解析界面*/
	public static final int FLAG_ANALYSIS = 203;
	
	/** 标记为历史解析界面*/
	public static final int FLAG_HISTORY_ANALYSIS = 204;
	
	/** 测验题插入数据库完成*/
	public static final int MSG_TEST_INSERT_COMPLETE = 101;
	
}
