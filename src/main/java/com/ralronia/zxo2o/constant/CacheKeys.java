package com.ralronia.zxo2o.constant;

import com.ralronia.zxo2o.utils.Config;

/**
 * 缓存的KEY
 * 
 * 
 */
public class CacheKeys {

	/* 存储 用户名 */
	public static final String USER_NAME = "_user_name";

	/* 存储 用户名 密码 */
	public static final String USER_PASS = Config.USER_NAME + "_user_pass";

	/* 存储 用户下的设备列表 缓存 */
	public static final String DEVICE_TERMINAL_LIST = Config.USER_NAME
			+ "_device_terminal_list";

	/* 存储 用户下的 消息(message) 列表 缓存 */
	public static final String MESSAGE_LIST = Config.USER_NAME
			+ "_message_list";

	/* 存储 用户下的 联系(contact)人 列表 缓存 */
	public static final String CONTACT_LIST = Config.USER_NAME
			+ "_contact_list";

	/* 存储 用户下的 朋友(friend) 列表 缓存 */
	public static final String FRIEND_LIST = Config.USER_NAME + "_friend_list";

}
