/*
 * Drives the side menu header: the avatar, the user name, an exit row shown only while a userid is
 * stored, and a list-mode toggle. Flipping the toggle closes the menu through UiMain.menu, saves
 * the choice and sends a local "listmodeswitch" broadcast for other screens. A local receiver on
 * "com.evnevia.xingdong.commnuity", registered in init and removed in onDestroy, refreshes the
 * exit row and avatar when login state changes. onResume redraws everything from preferences.
 */
package com.evnevia.xindong.ui.menu;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.evnevia.xindong.base.BaseFrag;
import com.evnevia.xindong.ui.UiMain;
import com.evnevia.xingdong.R;

import me.dalrovex.tools.util.ImageLoadHelper;
import me.dalrovex.tools.util.StringUtil;

public class FragMenu extends BaseFrag {

	private ImageView iv_face;
	private TextView tv_name;
	private ToggleButton tb_model;
	private LinearLayout ll_exit;
	/**
	 * Held in a field so onDestroy can unregister the same instance that init registered.
	 */
	private BroadcastReceiver loginReceiver;

	private UiMain ui_main;

	@Override
	protected int getLayoutRes() {
		return R.layout.frag_menu;
	}

	@Override
	public void init() {
		ui_main = (UiMain) mActivity;
		iv_face = (ImageView) findViewById(R.id.iv_face);
		tv_name = (TextView) findViewById(R.id.tv_user_name);
		tb_model = (ToggleButton) findViewById(R.id.tb_model);
		ll_exit = (LinearLayout) findViewById(R.id.ll_exit);

		// Defaults to checked when no choice has been saved yet.
		tb_model.setChecked(loadP("listmodelistmodelistmode", true));
		tb_model.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
				//关闭菜单
				UiMain.menu.toggle();
				saveP("listmodelistmodelistmode",arg1);
				Intent intent=new Intent("com.evnevia.xingdong.listmodeswitch");
				LocalBroadcastManager.getInstance(mActivity).sendBroadcast(intent);
				
			}
		});

		// 用户已登录
		if (!StringUtil.isBlank(loadP("userid"))) {
			ll_exit.setVisibility(View.VISIBLE);
		} else {
			ll_exit.setVisibility(View.GONE);
		}
		

		initBroadcastRegister();

	}

	/**
	 * 初始化登陆注册的广播
	 */
	private void initBroadcastRegister() {
		LocalBroadcastManager broadcastManager = LocalBroadcastManager
				.getInstance(mActivity);
		IntentFilter intentFilter = new IntentFilter(
				"com.evnevia.xingdong.commnuity");
		loginReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// When logged in, this branch changes only the exit row and avatar; tv_name is
				// updated in onResume.
				if (!StringUtil.isBlank(loadP("userid"))) {
					ll_exit.setVisibility(View.VISIBLE);
					if (!StringUtil.isBlank(loadP("userface"))) {
						ImageLoadHelper.displayRoundAvatar(loadP("userface"),
								iv_face);
					}
				} else {
					ll_exit.setVisibility(View.GONE);
					iv_face.setImageResource(me.dalrovex.tools.R.drawable.xd_select_loginbg);
					tv_name.setText("登陆");
				}

			}
		};
		broadcastManager.registerReceiver(loginReceiver, intentFilter);
	}

	@Override
	protected void update(boolean isShowLoading) {

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in initBroadcastRegister, so the receiver stops touching
		// views after this fragment is gone.
		LocalBroadcastManager.getInstance(mActivity).unregisterReceiver(loginReceiver);
	}

	@Override
	public void onResume() {
		super.onResume();

		// 用户未登录
		if (StringUtil.isBlank(loadP("userid"))) {
			ll_exit.setVisibility(View.GONE);
			iv_face.setImageResource(me.dalrovex.tools.R.drawable.xd_select_loginbg);
			tv_name.setText("登陆");

		}
		// 用户已登录
		else {
			// Name and avatar are re-read on every resume, so changes saved elsewhere show when
			// the menu comes back.
			tv_name.setText(loadP("username"));
			ll_exit.setVisibility(View.VISIBLE);

			if (!StringUtil.isBlank(loadP("userface"))) {
				ImageLoadHelper.displayRoundAvatar(loadP("userface"), iv_face);
			}

		}

	}

}
