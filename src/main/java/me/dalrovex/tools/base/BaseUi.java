package me.dalrovex.tools.base;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import me.dalrovex.tools.R;
import me.dalrovex.tools.util.ToastHelper;

/**
 * Activity base: sets the layout of getLayoutRes, then calls init; navigation with the push
 * animations, toasts, and the "config" preferences of BaseApp.
 */
public abstract class BaseUi extends FragmentActivity {
	/** When set, touching outside the loading dialog does not close it. */
	protected boolean isHard = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout is set before init, so init can find its views.
		setContentView(getLayoutRes());
		init();
	}

	protected abstract int getLayoutRes();

	protected abstract void init();

	protected abstract void update(boolean isShowLoading);

	protected void loadmore(boolean isShowLoading) {
		if (isShowLoading) {
			showLoadBar();
		}
	}

	public abstract void showLoadBar();

	public abstract void hideLoadBar();

	public void doBack(View v) {
		finish();
		// This mirrors the push used to open a screen. overridePendingTransition takes effect only
		// right after finish or startActivity.
		overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
	}

	public void toast(String msg) {
		ToastHelper.showToast(msg, this);
	}

	public void overlay(Class<?> classObj) {
		overlay(classObj, null);
	}

	public void overlay(Class<?> classObj, Bundle params) {
		startActivity(intent(classObj, params));
		// This must follow startActivity directly to replace the default transition.
		overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
	}

	public void overlayForResult(Class<?> classObj, int requestCode) {
		overlayForResult(classObj, requestCode, null);
	}

	public void overlayForResult(Class<?> classObj, int requestCode, Bundle params) {
		startActivityForResult(intent(classObj, params), requestCode);
		overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
	}

	/**
	 * Opens classObj in place of this screen.
	 */
	public void forward(Class<?> classObj) {
		forward(classObj, null);
	}

	public void forward(Class<?> classObj, Bundle params) {
		overlay(classObj, params);
		// finish comes after the start, so this screen stays out of the back stack.
		finish();
	}

	private Intent intent(Class<?> classObj, Bundle params) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// The explicit class decides the target, so ACTION_VIEW does not pick an app by its intent
		// filters.
		intent.setClass(this, classObj);
		if (params != null) {
			intent.putExtras(params);
		}
		return intent;
	}

	private BaseApp app() {
		// The application class must extend BaseApp, or this cast throws ClassCastException.
		return (BaseApp) getApplication();
	}

	protected String loadP(String key) {
		return app().loadP(key);
	}

	protected boolean loadP(String key, boolean defVal) {
		return app().loadP(key, defVal);
	}

	protected void saveP(String key, String val) {
		app().saveP(key, val);
	}

	protected void saveP(String key, boolean val) {
		app().saveP(key, val);
	}
}
