package com.dm.llbx.listen;

/**
 * 
 * 确认/取消的选择回调
 * 
 */
public interface ChooseListener {

	public void ok();

	public void cancel();
}
