package com.dm.llbx.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * The ScrollView that holds the center pages.
 */
public class MyScollView extends ScrollView {

	/**
	 * Adds nothing to ScrollView; these constructors let it be built from code and from layouts.
	 */
	public MyScollView(Context context) {
		super(context);
	}

	public MyScollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
