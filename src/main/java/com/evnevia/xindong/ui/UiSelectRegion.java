/*
 * Runs a two-level region picker using one activity class at both levels. The top level has no
 * "cregion" extra and parses provinces from the stored "ADDR" JSON on a worker thread. Tapping a
 * province opens a second copy with that region, and that copy lists cities from the region's
 * citys JSON. A city tap returns it as "ResultRec", and the top level passes any OK result on to
 * its own caller. Both levels sort entries by a leading letter, jump with a side bar, and filter
 * by typed text.
 */
package com.evnevia.xindong.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.evnevia.xindong.base.BaseActivity;
import com.evnevia.xindong.entity.Region;
import com.evnevia.xingdong.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import me.dalrovex.tools.util.DebugLog;
import me.dalrovex.tools.widget.edittext.ClearEditText;
import me.dalrovex.tools.widget.sidebar.CharacterParser;
import me.dalrovex.tools.widget.sidebar.PinyinComparator;
import me.dalrovex.tools.widget.sidebar.SideBar;
import me.dalrovex.tools.widget.sidebar.SortAdapter;
import me.dalrovex.tools.widget.sidebar.SortModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UiSelectRegion extends BaseActivity {
	private String title = "选择地区";
	private ListView lvcontent;
	/**
	 * Filled by getRegion() at the top level, or by the city parse in update() at the second
	 * level.
	 */
	List<Region> regions = new ArrayList<Region>();
	/**
	 * The full sorted list; filterData() always narrows from this list, never from the filtered
	 * one.
	 */
	List<SortModel> sortModels = new ArrayList<SortModel>();
	SortAdapter sortAdapter;
	private CharacterParser characterParser;
	private PinyinComparator pinyinComparator;
	private ClearEditText mClearEditText;
	private SideBar sidrbar;
	private TextView dialog;
	private Region cregion;

	@Override
	protected int getLayoutRes() {
		return R.layout.ui_select_region;
	}

	/**
	 * Replaces the regions field as well as returning the new list. A JSON error stops parsing and
	 * keeps the entries read so far.
	 */
	public List<Region> getRegion() {
		String addr = loadP("ADDR");
		regions = new ArrayList<Region>();
		try {
			JSONArray js = new JSONArray(addr);
			for (int i = 0; i < js.length(); i++) {
				JSONObject ob = js.getJSONObject(i);
				Region r = new Region();
				r.setId(ob.optString("id"));
				r.setName(ob.optString("name"));
				r.setCitys(ob.optString("citys"));
				regions.add(r);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return regions;
	}

	@Override
	protected void init() {
		initialize();
		// The "cregion" extra marks this as the city level, and the parent region's name becomes
		// the title.
		if (getIntent().hasExtra("cregion")) {
			cregion = (Region) getIntent().getSerializableExtra("cregion");
			title = cregion.getName();
		}
		setTitle(title);

		characterParser = CharacterParser.getInstance();
		pinyinComparator = new PinyinComparator();
		sortAdapter = new SortAdapter(this, sortModels);
		lvcontent.setAdapter(sortAdapter);
		sidrbar.setTextView(dialog);
		sidrbar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
			@Override
			public void onTouchingLetterChanged(String s) {
				// Returns -1 when no entry starts with that letter, so the list does not move.
				int position = sortAdapter.getPositionForSection(s.charAt(0));
				if (position != -1) {
					lvcontent.setSelection(position);
				}
			}
		});

		lvcontent.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Region region = (Region) ((SortModel) sortAdapter.getItem(position)).getEntity();
				// At the city level the pick is returned to the caller; at the province level it
				// opens the city level for the chosen region.
				if (cregion != null) {
					Intent data = new Intent();
					data.putExtra("ResultRec", region);
					setResult(RESULT_OK, data);
					finish();
				} else {
					Bundle params = new Bundle();
					params.putSerializable("cregion", region);
					// Request 339's result is handled in onActivityResult, which does not check
					// the request code.
					overlayForResult(UiSelectRegion.class, 339, params);
				}
			}
		});

		mClearEditText = (ClearEditText) findViewById(R.id.filter_edit);
		mClearEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				filterData(s.toString());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		update(true);
	}

	private void initialize() {
		mClearEditText = (ClearEditText) findViewById(R.id.filter_edit);
		lvcontent = (ListView) findViewById(R.id.lv_content);
		dialog = (TextView) findViewById(R.id.dialog);
		sidrbar = (SideBar) findViewById(R.id.sidrbar);

	}

	/**
	 * Wraps each Region in a SortModel keyed by the upper-cased first character of getSelling for
	 * its name. For example, "beijing" gives "B", and a result that starts with a digit gives "#".
	 * The getSelling result must not be empty for substring(0, 1) to work.
	 */
	private List<SortModel> filledData(List<Region> data) {
		List<SortModel> mSortList = new ArrayList<SortModel>();
		for (int i = 0; i < data.size(); i++) {
			SortModel sortModel = new SortModel<Region>();
			sortModel.setEntity(data.get(i));
			String sortString = characterParser.getSelling(data.get(i).getName()).substring(0, 1).toUpperCase();
			if (sortString.matches("[A-Z]")) {
				sortModel.setSortLetters(sortString.toUpperCase());
			} else {
				sortModel.setSortLetters("#");
			}
			mSortList.add(sortModel);
		}
		return mSortList;

	}

	private void filterData(String filterStr) {
		List<SortModel> filterDateList = new ArrayList<SortModel>();

		// An empty filter restores the full list. Otherwise an entry is kept when its name
		// contains the text or its getSelling string starts with it.
		if (TextUtils.isEmpty(filterStr)) {
			filterDateList = sortModels;
		} else {
			filterDateList.clear();
			for (SortModel sortModel : sortModels) {
				String name = sortModel.getName();
				if (name.contains(filterStr) || characterParser.getSelling(name).startsWith(filterStr)) {
					filterDateList.add(sortModel);
				}
			}
		}
		Collections.sort(filterDateList, pinyinComparator);
		sortAdapter.updateListView(filterDateList);
	}

	@Override
	protected void update(boolean isShowLoading) {
		// The top level loads provinces in the background. The city level parses synchronously,
		// because the data is already in the passed region.
		if (cregion == null) {
			showLoadBar();
			new Thread(new Runnable() {
				@Override
				public void run() {
					regions = getRegion();
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							refreshUi();
						}
					});
				}
			}).start();
		} else {
			// Expects a JSON array of objects, each holding a single id → name pair, such as
			// [{"12":"X"}]. Only the first key of each object is used.
			String citys = cregion.getCitys().toString();
			JSONArray jsonArray;
			try {
				jsonArray = new JSONArray(citys);
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject city = jsonArray.optJSONObject(i);
					Iterator<String> cc = city.keys();
					// each city entry holds a single id -> name pair
					if (cc.hasNext()) {
						String id = cc.next();
						// Each city records its parent region.
						Region rg = new Region(id, city.optString(id), cregion);
						regions.add(rg);
					}
				}
				refreshUi();
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * Called on the UI thread from both branches of update(). It rebuilds and sorts sortModels
	 * from regions before handing them to the adapter.
	 */
	private void refreshUi() {
		hideLoadBar();
		sortModels = filledData(regions);
		Collections.sort(sortModels, pinyinComparator);
		sortAdapter.updateListView(sortModels);
		DebugLog.i("first pos:" + lvcontent.getFirstVisiblePosition());
		DebugLog.i("last pos:" + lvcontent.getLastVisiblePosition());
		// Posted so the visible positions are read after the list lays out the new data. The side
		// bar is hidden when every entry fits; for example, with five entries it hides when
		// positions 0 through 4 are all visible.
		lvcontent.post(new Runnable() {

			@Override
			public void run() {
				if ((lvcontent.getFirstVisiblePosition() == 0) && (lvcontent.getLastVisiblePosition() == sortModels.size() - 1)) {
					sidrbar.setVisibility(View.INVISIBLE);
				} else {
					sidrbar.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any OK result is passed straight on and this screen closes, so a city chosen at the
		// second level reaches the top level's caller.
		if (resultCode == RESULT_OK) {
			setResult(resultCode, data);
			finish();
		}
	}
}
