// Stand-in for Tencent XG push: the notification click an activity was started by.
package com.tencent.android.tpush;

public class XGPushClickedResult {
	private final String customContent;

	XGPushClickedResult(String customContent) {
		this.customContent = customContent;
	}

	public String getCustomContent() {
		return customContent;
	}
}
