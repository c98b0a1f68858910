/*
 * Fills the author header of a list row from a news item's userInfo JSON text, and hides the
 * header and its divider view when there is no author.
 */
package com.evnevia.xindong.util;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evnevia.xindong.entity.UserInfo;
import com.evnevia.xingdong.R;

import me.dalrovex.tools.util.ImageLoadHelper;
import me.dalrovex.tools.util.ViewHolder;

public class ViewUtils {

	public static void initUserInfo(View convertView, String userInfo) {
		LinearLayout userInfoView = (LinearLayout) ViewHolder.get(convertView, R.id.ll_user_info);
		View wire = ViewHolder.get(convertView, R.id.v_wire);
		// The literal text null also counts as absent. Both branches set visibility, so a reused
		// row view never keeps the previous item's state.
		if (userInfo == null || userInfo.equals("") || userInfo.equals("null")) {
			wire.setVisibility(View.GONE);
			userInfoView.setVisibility(View.GONE);
		} else {
			UserInfo userInfoC = JsonUtils.getUserInfo(userInfo);
			// Nickname and avatar come from the nested info array; the text comes from the outer
			// object.
			UserInfo.Info infoC = JsonUtils.getInfo(userInfoC.getInfo());
			wire.setVisibility(View.VISIBLE);
			userInfoView.setVisibility(View.VISIBLE);
			ImageView iv_face = (ImageView) ViewHolder.get(convertView, R.id.iv_face);
			TextView tv_name = (TextView) ViewHolder.get(convertView, R.id.tv_name);
			TextView tv_text = (TextView) ViewHolder.get(convertView, R.id.tv_text);
			tv_name.setText(infoC.getUser_nickname());
			tv_text.setText(userInfoC.getText());
			ImageLoadHelper.displayRoundAvatar(infoC.getUser_pic_url(), iv_face);
		}
	}
}
