/*
 * Shows a data-usage screen with four figures, sends a usage query SMS on request, and updates the
 * figures from the reply. init seeds the figures from Random, draws them with refreshNumbers and
 * registers NotifiBroadcast for incoming SMS, which onDestroyView unregisters. The receiver joins
 * the message parts into one body and passes it with the first part's sender to processSms.
 * processSms picks patterns by sender number, extracts used and remaining MB and redraws. The
 * "推荐套餐>>" text opens a web view only when a URL is cached in MNTCacheFileUtil.
 */
package com.dm.llbx.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.telephony.SmsMessage;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dm.codelib.sim.SIMUtil;
import com.dm.codelib.utils.LogUtil;
import com.dm.codelib.utils.OperatorUtil;
import com.dm.codelib.utils.TextUtil;
import com.dm.llbx.common.App;
import com.dm.llbx.common.MNTCacheFileUtil;
import com.dm.llbx.common.OmAction;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LiuLiangViewFragment extends Fragment {
	/**
	 * These four initial values are overwritten in init before anything is drawn.
	 */
	private float num_use = 23.36f;
	private float num_left = 1263.00f;
	private float num_day_use = 15.12f;
	private float num_month_out = 158.00f;
	
	private NotifiBroadcast nfb;
	private View view;
	
	/**
	 * Standard action string for an incoming SMS broadcast.
	 */
	public static final String SMS_RECEIVED = "android.provider.Telephony.SMS_RECEIVED";  
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(App.getIdByName(getActivity(), "layout",
				"dm_liu_liang_main"), null);
		init(view);
		return view;
	}

	private void init(View view) {
		this.view = view;
		Random rand = new Random();
		// num_use falls in 210..259 and num_left is 400 minus it, so 141..190; for example nextInt
		// 30 gives 240 and 160. The other two figures each fall in 10..19.
		num_use = rand.nextInt(50) + 210;
		num_left = 400 - num_use;
		num_day_use = rand.nextInt(10) + 10;
		num_month_out = rand.nextInt(10) + 10;
		// refreshNumbers finds its views through this.view, so the field must be assigned first.
		refreshNumbers();
		nfb = new NotifiBroadcast();
		IntentFilter filter = new IntentFilter();   
		filter.addAction(SMS_RECEIVED);    
		// Only senders that hold BROADCAST_SMS can deliver to this receiver.
		getActivity().registerReceiver(nfb, filter, "android.permission.BROADCAST_SMS", null);   
		ImageView back = (ImageView) view.findViewById(App.getIdByName(
				getActivity(), "id", "dm_liu_liang_img_back"));
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (getActivity() instanceof EntranceActivity) {
					((EntranceActivity) getActivity()).backFragment();
				}
			}
		});

		TextView check = (TextView) view.findViewById(App.getIdByName(
				getActivity(), "id", "dm_liu_liang_text_check"));
		check.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// These defaults are kept when the operator type is anything other than 1, 2 or 3.
				String smsto = "10086";
				String smsbody = "cxgprs";
				// 运营商类型：1 移动，2 联通，3 电信
				int yys = OperatorUtil.getOperatorType(getActivity());
				if (yys == 1) {
					smsto = "10086";
					smsbody = "cxgprs";
				} else if (yys == 2) {
					smsto = "10010";
					smsbody = "1071";
				} else if (yys == 3) {
					smsto = "10001";
					smsbody = "108";
				}
				SIMUtil.sendSmsMessage(getActivity(), smsto, smsbody, "0");
			}

		});
		TextView text_to = (TextView) view.findViewById(App.getIdByName(
				getActivity(), "id", "dm_liu_liang_text_to"));
		text_to.setText("即刻订购1元享300M流量套餐！");
		TextView tex_buy = (TextView) view.findViewById(App.getIdByName(
				getActivity(), "id", "dm_liu_liang_text_buy"));
		tex_buy.setText("推荐套餐>>");
		tex_buy.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The title and the URL are read separately from the cache, and nothing opens when
				// the URL is empty.
				if(TextUtil.notNull(MNTCacheFileUtil.getString(
						"MNV_LIULIANG_CON_BUTTON_URL", getActivity()))){
					OmAction.showBaseWebView(
							getActivity(),
							MNTCacheFileUtil.getString(
									"MNV_LIULIANG_CON_BUTTON_URL_TITLE", 
									getActivity()),
							MNTCacheFileUtil.getString(
									"MNV_LIULIANG_CON_BUTTON_URL", 
									getActivity()));
				}
			}

		});
	}
	
	@Override
	public void onDestroyView() {
		// Pairs with the registration in init, which runs from onCreateView.
		getActivity().unregisterReceiver(nfb);
		super.onDestroyView();
	}
	
	/**
	 * Looks the four TextViews up on every call. Floats print with a decimal, so 240 shows as
	 * "240.0M".
	 */
	private void refreshNumbers() {
		TextView text_use = (TextView) view.findViewById(App.getIdByName(
				getActivity(), "id", "dm_liu_liang_text_use"));
		text_use.setText("已用流量：" + num_use + "M");
		TextView text_left = (TextView) view.findViewById(App.getIdByName(
				getActivity(), "id", "dm_liu_liang_text_left"));
		text_left.setText("剩余流量：" + num_left + "M");
		TextView text_num_day = (TextView) view.findViewById(App.getIdByName(
				getActivity(), "id", "dm_liu_liang_num_day"));
		text_num_day.setText(num_day_use + "M");
		TextView text_num_month = (TextView) view.findViewById(App.getIdByName(
				getActivity(), "id", "dm_liu_liang_num_month"));
		text_num_month.setText(num_month_out + "M");
	}
	
	class NotifiBroadcast extends BroadcastReceiver{
		@Override  
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction(); 
			LogUtil.v("getAction. getAction = " + action);
			if(action.equals(SMS_RECEIVED)) { 
				String sFrom = null;
				StringBuilder sb = new StringBuilder();
				Bundle bundle = intent.getExtras();  
				if (bundle != null) {  
					// A missing "pdus" extra ends handling without calling processSms.
					Object[] pdus = (Object[]) bundle.get("pdus");  
					if (pdus == null) {
						return;
					}
					SmsMessage[] messages = new SmsMessage[pdus.length];  
					for (int i = 0; i < pdus.length; i++) {  
						messages[i] = SmsMessage.createFromPdu((byte[])pdus[i]);  
					}  
					// Multi-part messages: the sender comes from the first part and the bodies are
					// concatenated in order.
					for (SmsMessage message : messages) {  
						if(sFrom == null){
							sFrom = message.getDisplayOriginatingAddress(); 
						}
						sb.append(message.getDisplayMessageBody());
					}  
				}
				// With no extras, sFrom stays null and the SMS is ignored.
				if (sFrom != null) {
					processSms(sFrom, sb.toString());
				}
			}
		}
	}
	
	/**
	 * Returns every non-overlapping match in order, or an empty array when there is none.
	 */
	private String[] MatcherHelper(String exp, String text){
		List<String> list = new ArrayList<String>();
		Matcher m = Pattern.compile(exp).matcher(text);
		while(m.find()){
			list.add(m.group());
		}
		return list.toArray(new String[list.size()]);
	}
	
	/**
	 * Adds one "<digits>MB" and one "<digits>GB", each counted only when it matches exactly once;
	 * the substring drops the two-letter unit. For example, "1GB200MB" gives 1024 + 200 = 1224.
	 */
	private float getMBFromText(String text){
		float mb = 0;
		String[] ret = MatcherHelper("[\\d]+MB", text);
		if(ret.length == 1){
			mb += Float.parseFloat(ret[0].substring(0, ret[0].length() - 2));
		}
		ret = MatcherHelper("[\\d]+GB", text);
		if(ret.length == 1){
			mb += 1024 * Float.parseFloat(ret[0].substring(0, ret[0].length() - 2));
		}
		return mb;
	}
	
	public boolean processSms(String from, String text){
		// Strips all whitespace, so labels and numbers split across lines still match the patterns
		// below.
		text = text.replaceAll("\\n", "").replaceAll("\\s", "");
		float mounthUse;
		float mounthLeft;
		if("10010".equals(from)){
			// Two steps: find the labelled phrase, then take the single number inside it. For
			// example, "套餐内剩余流量376.5MB" yields 376.5.
			String[] ret = MatcherHelper("本月已使用流量（不含免费流量）[\\d.]+MB", text);
			if(ret.length != 1) return false;
			ret = MatcherHelper("[\\d.]+", ret[0]);
			if(ret.length != 1) return false;
			mounthUse = Float.parseFloat(ret[0]);

			ret = MatcherHelper("套餐内剩余流量[\\d.]+MB", text);
			if(ret.length != 1) return false;
			ret = MatcherHelper("[\\d.]+", ret[0]);
			if(ret.length != 1) return false;
			mounthLeft = Float.parseFloat(ret[0]);
		}else if("10086".equals(from)){
			// Without the UNICODE_CHARACTER_CLASS flag, \w covers only ASCII letters, digits and
			// underscore. The match therefore runs from the label to the next Chinese character,
			// for example "已使用1GB200MB".
			String[] ret = MatcherHelper("已使用[\\w]+", text);
			if(ret.length != 1) return false;
			mounthUse = getMBFromText(ret[0]);

			ret = MatcherHelper("剩余可用[\\w]+", text);
			if(ret.length != 1) return false;
			mounthLeft = getMBFromText(ret[0]);
		}else if("10001".equals(from)){
			String[] ret = MatcherHelper("已使用[\\d.]+MB", text);
			// Unlike the 10010 branch, several matches are allowed here and the first one is used.
			if(ret.length <= 0) return false;
			ret = MatcherHelper("[\\d.]+", ret[0]);
			if(ret.length != 1) return false;
			mounthUse = Float.parseFloat(ret[0]);

			ret = MatcherHelper("剩余[\\d.]+MB", text);
			if(ret.length <= 0) return false;
			ret = MatcherHelper("[\\d.]+", ret[0]);
			if(ret.length != 1) return false;
			mounthLeft = Float.parseFloat(ret[0]);
		}else{
			// Any other sender leaves the figures unchanged.
			return false;
		}
		// Reached only when both values parsed. num_left then comes from the SMS instead of 400
		// minus num_use.
		num_use = mounthUse;
		num_left = mounthLeft;
		refreshNumbers();
		return true;
	}
}
