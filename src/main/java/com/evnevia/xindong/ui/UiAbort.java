/*
 * Shows the about screen, titled 关于我们 ("About us"), and fills its version label with the app's
 * version name.
 */
package com.evnevia.xindong.ui;

import android.view.View;
import android.widget.TextView;

import com.evnevia.xindong.base.BaseActivity;
import com.evnevia.xingdong.R;

import me.dalrovex.tools.util.DeviceUtil;

public class UiAbort extends BaseActivity {
	private TextView tvversion;
	@Override
	protected int getLayoutRes() {
		return R.layout.ui_abort;
	}

	@Override
	public void init() {
		initialize();
		setTitle("关于我们");
		// If the version name cannot be read, the error is only logged and the label keeps its
		// layout text.
		try {
			tvversion.setText(DeviceUtil.getVersionName(this));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initialize() {
		tvversion = (TextView) findViewById(R.id.tv_version);
	}
	@Override
	public void update(boolean isShowLoading) {
		
	}
	public void toAbort(View v){
		overlay(UiAbort.class);
	}
	
}
