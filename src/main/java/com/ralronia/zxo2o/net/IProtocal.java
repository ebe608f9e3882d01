package com.ralronia.zxo2o.net;

/**
 * 解析回调接口
 * 
 */
public interface IProtocal {

	/**
	 * 返回解析后的数据
	 * 
	 * @param json
	 * @param Action 为 协议的请求action
	 * @param terminalIndex 为 解析设备终端的索引下标
	 */
	public void analysisData(String json, int Action, int terminalIndex);
}
