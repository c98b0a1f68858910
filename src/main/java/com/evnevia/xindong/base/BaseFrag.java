/*
 * Fragment base adding a cached device id, URL path building, page analytics and push tags on top
 * of the titled fragment base. onResume and onPause report the page to MobclickAgent under a name
 * read from a stack trace, and the hasUpdate flag decides whether firstUpdate triggers
 * update(true).
 */
package com.evnevia.xindong.base;

import android.content.Context;

import com.tencent.android.tpush.XGPushManager;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Set;

import me.dalrovex.tools.util.DebugLog;
import me.dalrovex.tools.util.DeviceUtil;
import me.dalrovex.tools.util.StringUtil;

public abstract class BaseFrag extends BaseTitleFragment {

    /**
     * imei is static: the first non-blank value from DeviceUtil is reused by every instance, while
     * a blank result is fetched again on the next call.
     */
    public String getImei() {
        if (StringUtil.isBlank(imei)) {
            imei = DeviceUtil.getImei(mActivity);
        }
        return imei;
    }

    /**
     * Each entry becomes "/key/value", so {id=5} gives "/id/5"; HashMap iteration order is not
     * fixed, so with several keys the segment order can vary.
     */
    protected String getAppend(HashMap<String, String> params) {
        if (params != null) {
            StringBuilder sb = new StringBuilder();
            Set<String> keys = params.keySet();
            for (String key : keys) {
                sb.append("/" + key + "/" + params.get(key));
            }
            return sb.toString();
        } else {
            return "";
        }
    }
    private static String imei;
    /**
     * Static and shared by all instances; onResume and onPause overwrite it just before each
     * analytics call.
     */
    static String className = null;
    protected boolean hasUpdate = false;

    public void onStart() {
        super.onStart();
        DebugLog.i("BaseFrag --- onStart");
    }

    public void onResume() {
        super.onResume();
        getMethodNames(new Throwable().getStackTrace());
        DebugLog.i("BaseFrag --- onResume");
        MobclickAgent.onPageStart(className);
    }

    public void onPause() {
        super.onPause();
        getMethodNames(new Throwable().getStackTrace());
        DebugLog.i("BaseFrag --- onPause");
        MobclickAgent.onPageEnd(className);
    }

    private static void getMethodNames(StackTraceElement[] sElements) {
        // Element 0 is the onResume or onPause frame that built the trace; element 1 is whatever
        // called it, and that frame's source file name becomes the page name.
        className = sElements[1].getFileName();
    }

    public void onStop() {
        super.onStop();
        DebugLog.i("BaseFrag --- onPause");
    }

    public void setUpDate(boolean hasUpdate) {
        this.hasUpdate = hasUpdate;
    }

    /**
     * Runs update(true) only while hasUpdate is false, so setUpDate(true) suppresses it.
     */
    public void firstUpdate() {
        if (!this.hasUpdate) {
            update(true);
        }
    }

    /**
     * Spaces are stripped from the tag before registering it; a null tagName throws on replaceAll.
     */
    protected void xGsetTag(Context context, String tagName) {
        XGPushManager.setTag(context, tagName.replaceAll(" ", ""));
    }
}
