package com.evnevia.xindong.base;

import android.content.Context;

import com.tencent.android.tpush.XGPushManager;

import me.dalrovex.tools.util.DeviceUtil;
import me.dalrovex.tools.util.StringUtil;

/**
 * Base of the app's screens: the title bar and loading dialog of BaseTitle, and the device id and
 * push tags, as BaseFrag has them for fragments.
 */
public abstract class BaseActivity extends BaseTitle {
    /**
     * Static, so the device id is read once per process and shared by every screen. A blank result
     * is read again on the next call.
     */
    private static String imei;

    public String getImei() {
        if (StringUtil.isBlank(imei)) {
            imei = DeviceUtil.getImei(this);
        }
        return imei;
    }

    /**
     * Spaces are removed from the tag first.
     */
    protected void xGsetTag(Context context, String tagName) {
        XGPushManager.setTag(context, tagName.replaceAll(" ", ""));
    }
}
