/*
 * Holds process-wide mutable static state: login credentials, network and socket status, and
 * whether the terminal list changed; any code may read or overwrite these public fields directly.
 */
package com.ralronia.zxo2o.utils;

/**
 * 全局状态: 登录信息, 网络及Socket连接情况
 * 
 */
public class Config {

	public enum NetworkType {
		NONE, WIFI, MOBILE
	}

	/* 当前登录的用户名 */
	public static String USER_NAME = "";

	/* 登录后服务器返回的key */
	public static String Access_key = "";

	public static boolean Is_Login = false;

	public static boolean Is_Network_Connect = false;

	public static boolean Is_Socket_Connect = false;

	/* 网关设备列表是否改变 */
	public static boolean Is_TerminalList_Changed = false;

	public static NetworkType Network_Type = NetworkType.NONE;

	/* WIFI下本机的IP */
	public static String WIFI_IP = "";

}
