/*
 * Fills a list with ten default-constructed Star entries through a CommonAdapter. Each row binds
 * the star's name, a heat line built from the fan count, an avatar and a checkbox. toStart moves
 * on to the main screen.
 */
package com.evnevia.xindong.ui;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import com.evnevia.xindong.base.BaseActivity;
import com.evnevia.xindong.base.MyOnClickListenerForFastClick;
import com.evnevia.xindong.entity.Star;
import com.evnevia.xingdong.R;

import java.util.ArrayList;
import java.util.List;

import me.dalrovex.tools.base.CommonAdapter;
import me.dalrovex.tools.util.ViewHolder;
import me.dalrovex.tools.widget.CheckableLinearLayout;

public class UiStarStar extends BaseActivity {
	private ListView lvstars;
	CommonAdapter<Star> adapter;

	@Override
	protected int getLayoutRes() {
		return R.layout.ui_star_star;
	}

	private List<Star> ar;

	@Override
	public void init() {
		initialize();
		ar = new ArrayList<Star>();
		// The entries carry only what Star's constructor sets, so names, counts and images come
		// from its defaults.
		for (int i = 0; i < 10; i++) {
			ar.add(new Star());
		}
		adapter = new CommonAdapter<Star>(this, ar, R.layout.item_star_star) {
			@Override
			public void convert(View convertView, Star item, int position) {

				((CheckableLinearLayout) convertView).init();
				ViewHolder.setText(convertView, R.id.tv_star_name, item.getName());
				ViewHolder.setText(convertView, R.id.tv_hot, "热度:" + item.getFansCount());

				ViewHolder.setAvatar(convertView, R.id.iv_star_face, item.getImg());
				CheckBox checkBox = ViewHolder.get(convertView, R.id.checkable_checkbox);
				// Only a status of exactly "1" checks the box; any other value, including null,
				// leaves it unchecked.
				checkBox.setChecked("1".equals(item.getStatus()));
				checkBox.setOnClickListener(new MyOnClickListenerForFastClick() {

					@Override
					public void mOnclick(View v) {
						CheckBox cb = (CheckBox) v;
						cb.isChecked();
					}
				});

			}
		};
		lvstars.setAdapter(adapter);
	}

	@Override
	public void update(boolean isShowLoading) {
	}

	private void initialize() {
		lvstars = (ListView) findViewById(R.id.lv_stars);
	}

	public void toStart(View v) {
		forward(UiMain.class);
	}
}
