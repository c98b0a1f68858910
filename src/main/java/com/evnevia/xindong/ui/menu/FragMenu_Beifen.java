/*
 * A menu fragment over frag_menu3 that reports clicks to an optional OnMenuSelectListener as the
 * clicked view's id. Clicks come from each direct child of ll_menu and from the login row. A
 * press-down on the home, stars or more view calls the matching set*Back hook, and setBack(id)
 * offers the same dispatch to callers. All three hooks are empty here. onResume shows the stored
 * name and avatar, or the login placeholder when no userid is stored.
 */
package com.evnevia.xindong.ui.menu;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evnevia.xindong.base.BaseFrag;
import com.evnevia.xingdong.R;

import me.dalrovex.tools.util.ImageLoadHelper;
import me.dalrovex.tools.util.StringUtil;

public class FragMenu_Beifen extends BaseFrag implements View.OnClickListener {

	private LinearLayout ll_menu;
	private View ll_login;
	ImageView iv_home, iv_stars, iv_more;
	private LinearLayout ll_home;

	


	@Override
	protected int getLayoutRes() {
		return R.layout.frag_menu3;
	}

	@Override
	public void init() {
		initialize();

		// Only direct children of ll_menu get the listener; views nested deeper do not report
		// clicks.
		int size = ll_menu.getChildCount();
		for (int i = 0; i < size; i++) {
			ll_menu.getChildAt(i).setOnClickListener(this);
		}
		ll_login.setOnClickListener(this);
	}


	@Override
	protected void update(boolean isShowLoading) {
		
	}


	@Override
	public void onResume() {
		super.onResume();

		// 用户未登录
		if (StringUtil.isBlank(loadP("userid"))) {
			// Views are looked up on each resume instead of being kept in fields.
			ImageView iv_face = (ImageView) findViewById(R.id.iv_face);
			iv_face.setImageResource(me.dalrovex.tools.R.drawable.xd_select_loginbg);

			TextView tv_name = (TextView) findViewById(R.id.tv_user_name);
			tv_name.setText("登陆");

		}
		// 用户已登录
		else {
			ImageView iv_face = (ImageView) findViewById(R.id.iv_face);
			iv_face.setVisibility(View.VISIBLE);

			TextView tv_name = (TextView) findViewById(R.id.tv_user_name);
			tv_name.setText(loadP("username"));

			if (!StringUtil.isBlank(loadP("userface"))) {
				ImageLoadHelper.displayRoundAvatar(loadP("userface"),iv_face);
			}

		}

	}

	private void initialize() {
		ll_menu = (LinearLayout) findViewById(R.id.ll_menu);
		 ll_login=findViewById(R.id.ll_login);
		iv_home = (ImageView) findViewById(R.id.iv_home);
		iv_stars = (ImageView) findViewById(R.id.iv_stars);
		// The more icon is bound through id tv_more, which is the id the touch and setBack
		// switches test.
		iv_more = (ImageView) findViewById(R.id.tv_more);

		iv_home.setOnTouchListener(touch);
		iv_stars.setOnTouchListener(touch);
		iv_more.setOnTouchListener(touch);

		// Starts with the home entry's state applied.
		setHomeBack();
	}

	View.OnTouchListener touch = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				switch (v.getId()) {
				case R.id.tv_more:
					setMoreBack();
					break;
				case R.id.iv_home:
					setHomeBack();
					break;
				case R.id.iv_stars:
					setStarsBack();
					break;
				default:
					break;
				}
			} else if (MotionEvent.ACTION_UP == event.getAction()) {
				switch (v.getId()) {
				default:
					break;
				}

			}
			// Returning false leaves the touch unconsumed, so the same press still reaches
			// onClick.
			return false;
		}
	};

	OnMenuSelectListener onMenuSelectListener;

	@Override
	public void onClick(View v) {
		// Without a listener set, menu clicks are ignored.
		if (onMenuSelectListener != null) {
			onMenuSelectListener.onMenuSelect(v.getId());
		}

	}

	public interface OnMenuSelectListener {
		public void onMenuSelect(int menuId);
	}

	public OnMenuSelectListener getOnMenuSelectListener() {
		return onMenuSelectListener;
	}

	public void setOnMenuSelectListener(
			OnMenuSelectListener onMenuSelectListener) {
		this.onMenuSelectListener = onMenuSelectListener;
	}

	/**
	 * Any id other than tv_more, iv_home or iv_stars does nothing.
	 */
	public void setBack(int id) {
		switch (id) {
		case R.id.tv_more:
			setMoreBack();
			break;
		case R.id.iv_home:
			setHomeBack();
			break;
		case R.id.iv_stars:
			setStarsBack();
			break;
		default:
			break;
		}
	}

	public void setHomeBack() {

	}

	public void setStarsBack() {

	}

	public void setMoreBack() {

	}

}
