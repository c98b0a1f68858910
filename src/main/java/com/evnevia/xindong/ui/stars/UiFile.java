/*
 * Shows a star's description from the serializable star extra, with the star's name as the window
 * title and the name view hidden.
 */
package com.evnevia.xindong.ui.stars;

import android.view.View;
import android.widget.TextView;

import com.evnevia.xindong.base.BaseActivity;
import com.evnevia.xindong.entity.Star;
import com.evnevia.xingdong.R;

public class UiFile extends BaseActivity {

	private TextView tvstarname;
	private TextView tvfile;
	private Star star;
	@Override
	protected int getLayoutRes() {
		return R.layout.ui_star_file;
	}

	@Override
	public void init() {
		initialize();
		// Without the extra, title and text keep their layout values; toAbort opens such an
		// instance.
		star = (Star) getIntent().getSerializableExtra("star");
		if (star != null) {
			setTitle(star.getName());
			tvfile.setText(star.getDesc());
		}
		update(true);
	}

	/**
	 * Must run before the extra is read, since init writes into tvfile.
	 */
	private void initialize() {
		tvstarname = (TextView) findViewById(R.id.tv_star_name);
		tvstarname.setVisibility(View.GONE);
		tvfile = (TextView) findViewById(R.id.tv_file);
	}

	public void toAbort(View v) {
		overlay(UiFile.class);
	}
	
	@Override
	public void update(boolean isShowLoading) {
		
	}

}
