package me.dalrovex.tools.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.Set;

import me.dalrovex.tools.R;
import me.dalrovex.tools.util.ToastHelper;

/**
 * Fragment counterpart of BaseUi: the first onCreateView inflates getLayoutRes, then calls init;
 * a later one (a pager attaching the page again) hands back the same view. findViewById looks in that view.
 */
public abstract class BaseFragment extends Fragment {
	protected Activity mActivity;
	/** When set, touching outside the loading dialog does not close it. */
	protected boolean isHard = false;
	private View rootView;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Kept for the navigation, toast and preference helpers, which need the fragment to be
		// attached.
		mActivity = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The first call inflates and runs init; later calls, after a pager detached the page,
		// return the same view, so init runs once per fragment instance. A view that still has a
		// parent is removed from it first, because adding a view that has a parent throws
		// IllegalStateException.
		if (rootView == null) {
			// attachToRoot is false because the fragment manager adds the returned view to
			// container itself.
			rootView = inflater.inflate(getLayoutRes(), container, false);
			init();
		} else if (rootView.getParent() != null) {
			((ViewGroup) rootView.getParent()).removeView(rootView);
		}
		return rootView;
	}

	/**
	 * Looks only in the fragment's own view, so it works only after the first onCreateView; before
	 * that rootView is null and this throws NullPointerException.
	 */
	public View findViewById(int id) {
		return rootView.findViewById(id);
	}

	protected abstract int getLayoutRes();

	protected abstract void init();

	protected abstract void update(boolean isShowLoading);

	/**
	 * By default this only shows the load bar when asked and loads nothing.
	 */
	protected void loadmore(boolean isShowLoading) {
		if (isShowLoading) {
			showLoadBar();
		}
	}

	public abstract void showLoadBar();

	public abstract void hideLoadBar();

	public void toast(String msg) {
		ToastHelper.showToast(msg, mActivity);
	}

	public void overlay(Class<?> classObj) {
		overlay(classObj, null);
	}

	public void overlay(Class<?> classObj, Bundle params) {
		startActivity(intent(classObj, params));
		// The push animation goes on the hosting activity, right after the start.
		mActivity.overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
	}

	public void overlayForResult(Class<?> classObj, int requestCode, Bundle params) {
		startActivityForResult(intent(classObj, params), requestCode);
		mActivity.overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
	}

	/**
	 * Opens classObj in place of the hosting screen.
	 */
	public void forward(Class<?> classObj) {
		forward(classObj, null);
	}

	public void forward(Class<?> classObj, Bundle params) {
		overlay(classObj, params);
		// The hosting activity finishes only after the new screen is started, so a back press from
		// the new screen skips it.
		mActivity.finish();
	}

	private Intent intent(Class<?> classObj, Bundle params) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setClass(mActivity, classObj);
		if (params != null) {
			intent.putExtras(params);
		}
		return intent;
	}

	private BaseApp app() {
		// The application class must extend BaseApp, or this cast throws ClassCastException.
		return (BaseApp) mActivity.getApplication();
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

	protected void saveP(String key, Set<String> set) {
		app().saveP(key, set);
	}
}
