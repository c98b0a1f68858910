// Stand-in for Umeng social: the platforms the app signs in with and shares to.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
	QQ, QZONE, SINA
}
