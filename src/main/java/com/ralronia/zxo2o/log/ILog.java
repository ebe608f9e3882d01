/*
 * Declares the five tag-and-message logging calls that Logger hands out through its shared
 * instance.
 */
package com.ralronia.zxo2o.log;

public interface ILog {

	public void d(String tag, String msg);

	public void i(String tag, String msg);

	public void w(String tag, String msg);

	public void e(String tag, String msg);

	public void v(String tag, String msg);

}
