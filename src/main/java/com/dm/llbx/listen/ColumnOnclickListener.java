package com.dm.llbx.listen;

import android.content.Context;
import android.view.View;

/**
 * 
 * View 的点击
 * 
 */
public interface ColumnOnclickListener {

	/**
	 * 
	 * @param v
	 *            视图
	 * @param c
	 *            上下文
	 */
	public void onclick(View v, Context c);

}
