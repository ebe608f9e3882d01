/*
 * Hands every caller one shared ILog, created as a StandardLog on first request.
 */
package com.ralronia.zxo2o.log;

/**
 * 日志 
 * 
 */
public class Logger {

	/**true 开启LOG 否则不开启LOG*/
	public static final boolean SHOW_LOG = true;

	private static ILog _L = null;

	private Logger() {

	};

	public static ILog getLogger() {

		if (_L == null) {

			_L = new StandardLog();
		}

		return _L;
	}

}
