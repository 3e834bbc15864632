/*
 * Builds a two-button dialog from layout resources looked up by name and passes the user's choice
 * to a ChooseListener. The first text line shows con1. The second line, when con2 is not empty,
 * shows a fixed HTML sentence with a random count and an inline drawable. Either button dismisses
 * the dialog before calling the listener.
 */
package com.dm.llbx.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.dm.codelib.utils.TextUtil;
import com.dm.llbx.common.App;
import com.dm.llbx.listen.ChooseListener;

public class TwoDialog extends Dialog implements View.OnClickListener{
	private ChooseListener el;
	private TextView ok;
	private TextView cancel;
	
	public TwoDialog(final Context context,ChooseListener el,String con1,String con2){
		super(context, App.getIdByName(context, "style", "dm_style_dialog"));
		View view = LayoutInflater.from(context).inflate(App.getIdByName(context, "layout", "dm_two_dialog"), null);
		TextView tv_con1 = (TextView) view.findViewById(App.getIdByName(context, "id", "dm_two_dialog_tv_content_1"));
		TextView tv_con2 = (TextView) view.findViewById(App.getIdByName(context, "id", "dm_two_dialog_tv_content_2"));
		ok = (TextView) view.findViewById(App.getIdByName(context, "id", "dm_two_dialog_tv_ok"));
		cancel = (TextView) view.findViewById(App.getIdByName(context, "id", "dm_two_dialog_tv_cancel"));
		// At these API levels both buttons get separate background drawables.
		if( Build.VERSION.SDK_INT <= 10){//2.3版本以下
			 ok.setBackgroundResource(App.getIdByName(context, "drawable", "dm_biankuang_two_dialog_ok_low"));
			 cancel.setBackgroundResource(App.getIdByName(context, "drawable", "dm_biankuang_two_dialog_cancel_low"));
		}
		ok.setOnClickListener(this);
		cancel.setOnClickListener(this);
		this.el=el;
		 if(TextUtil.notNull(con1)){
			 tv_con1.setText(con1);
		 }else{
			 tv_con1.setText("");
		 }
		
		 // con2 only decides whether the second line is filled; its own text is not shown.
		 if(TextUtil.notNull(con2)){
			 Html.ImageGetter imgGetter = new Html.ImageGetter() {
	             @Override
	             public Drawable getDrawable(String source) {
	                 // The img src holds a drawable resource id as decimal text, so it is parsed
	                 // back to an int and drawn at its intrinsic size.
	                 int id = Integer.parseInt(source);
	                 Drawable drawable = context.getResources().getDrawable(id);
	                 drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
	                 return drawable;
	             }
			 };
             // The count is a random int from 20000 to 49999: Math.random() is below 1, so times
             // 30000 it truncates to 0..29999, and 20000 is added.
             String contentStr="<font color=\"#666666\">该产品有</font>" +
            		            "<font color=\"#F34B4B\">"+((int)(Math.random()*30000)+20000)+"</font><font color=\"#666666\">人觉得 </font>" +
            		            "<img src="+App.getIdByName(context, "drawable", "dm_icon_two_handle")+">";
		     tv_con2.setText(Html.fromHtml(contentStr,imgGetter,null));
		 }else{
			 tv_con2.setText("");
		 }

		 this.setContentView(view);
	}

	@Override
	public void onClick(View v) {
		// Dismiss first, then notify; el must not be null, or a click throws.
		if(v == cancel){
			this.dismiss();
			el.cancel();
		}else if(v == ok){
			this.dismiss();
			el.ok();
		}
	}
}
