/*
 * Shows one page at a time in dm_entrance_framelayout, picked from the FRAGMENT_TYPE extra of the
 * launching intent or of any later intent delivered to the running activity. setFragmentView adds
 * a new page in a transaction placed on the back stack, so each intent stacks a page above the
 * last. The Back key and backFragment remove the top entry, and the activity finishes when one
 * entry or fewer remains. A page implementing OnKeyDown sees the Back key first and can keep it.
 */
package com.dm.llbx.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.Window;

import com.dm.codelib.utils.LogUtil;
import com.dm.llbx.common.App;

public class EntranceActivity extends FragmentActivity {
	/**
	 * These are the values read from the FRAGMENT_TYPE extra; each selects one branch of
	 * setFragmentView.
	 */
	public static final int FRAGMENT_FINDCENTER = 1;// 发现中心
	public static final int FRAGMENT_ENDVIEW = 2;
	public static final int FRAGMENT_BASEWEBVIEW = 3;
	public static final int FRAGMENT_LIULIANGVIEW = 4;
	public static final int FRAGMENT_APPCENTER = 5;
	public static final int FRAGMENT_GAMECENTER = 6;
	public static final int FRAGMENT_READCENTER = 7;
	public static final int FRAGMENT_SHOPCENTER = 8;

	// fragment类型. The key keeps its old spelling: desk shortcuts already made carry it.
	public static final String FRAGMENT_TYPE = "FRAGMNET_TYPE";

	private FindFragMent findFragment = null;
	private EndViewFragment endViewFragment = null;
	private AppCenterFragment appCenterFragment = null;
	private GameCenterFragment gameCenterFragment = null;
	private ReadCenterFragment readCenterFragment = null;
	private LiuLiangViewFragment liuLiangViewFragment = null;
	private BaseWebViewFragment baseWebViewFragment = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The no-title request has to come before setContentView; calling it after the content is
		// set throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(App.getIdByName(this, "layout", "dm_entrance"));
		// 被系统重建时，原来的页面已经恢复
		if (savedInstanceState == null) {
			init();
		}
	}

	private void init() {
		Intent intent = getIntent();
		setFragmentView(intent);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// A reused activity stacks a new page for each new intent. setFragmentView reads the
		// intent passed in, because getIntent still returns the first one while setIntent is not
		// called.
		setFragmentView(intent);
		super.onNewIntent(intent);
	}

	/**
	 * 设置显示界面
	 */
	private void setFragmentView(Intent intent) {
		// With no extra, the find page is shown.
		int fragmentType = intent.getIntExtra(EntranceActivity.FRAGMENT_TYPE,
				EntranceActivity.FRAGMENT_FINDCENTER);
		FragmentTransaction ft = getSupportFragmentManager()
				.beginTransaction();

		// Only the exit and pop-exit animations are set. The 0 arguments leave entering pages
		// without an animation.
		ft.setCustomAnimations(0,
				App.getIdByName(this, "anim", "dm_activity_downup_closeApp"),
				0, App.getIdByName(this, "anim", "dm_activity_downup_closeApp"));

		switch (fragmentType) {
		case FRAGMENT_FINDCENTER:// 发现页面
			this.findFragment = new FindFragMent();
			Bundle bundle = new Bundle();
			// Only this branch passes the type argument; the default branch below adds the same
			// page type without it.
			bundle.putInt("type", fragmentType);
			this.findFragment.setArguments(bundle);
			if (this.findFragment != null && !this.findFragment.isAdded()) {
				ft.add(App.getIdByName(this, "id",
						"dm_entrance_framelayout"), this.findFragment);
			}
			break;
		case FRAGMENT_ENDVIEW:
			// Without a "type" extra the end view defaults to TYPE_NOTITLE, so its top bar and
			// column-one bar are hidden.
			int type = intent.getIntExtra("type", EndViewFragment.TYPE_NOTITLE);
			int iconid = intent.getIntExtra("iconid", 0);
			String title = intent.getStringExtra("title");
			String con = intent.getStringExtra("con");
			boolean hideSpeed = intent.getBooleanExtra("hideSpeed", false);
			this.endViewFragment = new EndViewFragment(type, iconid, title,
					con, hideSpeed);
			if (this.endViewFragment != null && !this.endViewFragment.isAdded()) {
				ft.add(App.getIdByName(this, "id",
						"dm_entrance_framelayout"), this.endViewFragment);
			}
			break;
		case FRAGMENT_BASEWEBVIEW:
			String title1 = intent.getStringExtra("title");
			String url = intent.getStringExtra("url");
			this.baseWebViewFragment = new BaseWebViewFragment(title1,url);
			if (this.baseWebViewFragment != null
					&& !this.baseWebViewFragment.isAdded()) {
				ft.add(App.getIdByName(this, "id",
						"dm_entrance_framelayout"), this.baseWebViewFragment);
			}
			break;
		case FRAGMENT_LIULIANGVIEW:
			this.liuLiangViewFragment = new LiuLiangViewFragment();
			if (this.liuLiangViewFragment != null
					&& !this.liuLiangViewFragment.isAdded()) {
				ft.add(App.getIdByName(this, "id",
						"dm_entrance_framelayout"), this.liuLiangViewFragment);
			}
			break;
		case FRAGMENT_APPCENTER:
			this.appCenterFragment = new AppCenterFragment();
			if (this.appCenterFragment != null
					&& !this.appCenterFragment.isAdded()) {
				ft.add(App.getIdByName(this, "id",
						"dm_entrance_framelayout"), this.appCenterFragment);
			}
			break;
		case FRAGMENT_GAMECENTER:
			this.gameCenterFragment = new GameCenterFragment();
			if (this.gameCenterFragment != null
					&& !this.gameCenterFragment.isAdded()) {
				ft.add(App.getIdByName(this, "id",
						"dm_entrance_framelayout"), this.gameCenterFragment);
			}
			break;
		case FRAGMENT_READCENTER:
			this.readCenterFragment = new ReadCenterFragment();
			if (this.readCenterFragment != null
					&& !this.readCenterFragment.isAdded()) {
				ft.add(App.getIdByName(this, "id",
						"dm_entrance_framelayout"), this.readCenterFragment);
			}
			break;

		// No page is added, but the back-stack step below still runs, so Back first pops this
		// empty entry.
		case FRAGMENT_SHOPCENTER:
			break;
		// Any unknown type falls back to the find page.
		default:
			this.findFragment = new FindFragMent();
			if (this.findFragment != null && !this.findFragment.isAdded()) {
				ft.add(App.getIdByName(this, "id",
						"dm_entrance_framelayout"), this.findFragment);
			}
			break;
		}
		// Every branch reaches this step, and the entry is named after the type number, for
		// example "2" for the end view. commitAllowingStateLoss lets the commit run even after
		// state has been saved, though such a transaction may not survive recreation.
		ft.addToBackStack(fragmentType + "");// 加入回退栈
		ft.commitAllowingStateLoss();
	}

	@Override
	protected void onDestroy() {
		LogUtil.v("onDestroy");
		if (this.findFragment != null) {
			this.findFragment = null;
		}
		if (this.endViewFragment != null) {
			this.endViewFragment = null;
		}
		if (this.appCenterFragment != null) {
			this.appCenterFragment = null;
		}
		if (this.gameCenterFragment != null) {
			this.gameCenterFragment = null;
		}
		if (this.readCenterFragment != null) {
			this.readCenterFragment = null;
		}
		if (this.liuLiangViewFragment != null) {
			this.liuLiangViewFragment = null;
		}
		if (this.baseWebViewFragment != null) {
			this.baseWebViewFragment = null;
		}

		super.onDestroy();
	}

	/**
	 * The page is popped only while more than one entry exists. Launching straight into one page
	 * gives a count of 1, so Back then finishes the activity rather than leaving an empty
	 * container.
	 */
	public void backFragment() {
		FragmentManager ft = getSupportFragmentManager();
		if (ft.getBackStackEntryCount() > 1) {
			ft.popBackStack();
		} else {
			this.finish();
		}
	}

	/**
	 * Back is always consumed here and returns true; every other key goes to the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {// 没处理返回false,处理返回true
		boolean isKeyDown = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			FragmentManager ft = getSupportFragmentManager();
			// Takes the page shown in dm_entrance_framelayout, the last one added, as the top
			// page. With no page there it is null and Back goes back one page.
			Fragment mFragment = ft.findFragmentById(App.getIdByName(this, "id",
					"dm_entrance_framelayout"));
			// A true result from the page means it handled Back itself and nothing is popped;
			// false falls through to backFragment.
			if (mFragment instanceof OnKeyDown) {
				if (((OnKeyDown) mFragment).onKeyDown(keyCode, event)) {
					isKeyDown = true;
				} else {
					backFragment();
					isKeyDown = true;
				}
			} else {
				backFragment();
				isKeyDown = true;
			}
			return isKeyDown;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * A page implements this to see the Back key before the activity does, returning true to keep
	 * it.
	 */
	public interface OnKeyDown {
		public boolean onKeyDown(int keyCode, KeyEvent event);
	}
}
