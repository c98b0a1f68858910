/*
 * Hosts a two-page star list screen in which a radio group of title tabs and a ViewPager backed by
 * two FragStarList pages stay in step: checking a tab moves the pager, and selecting a page checks
 * the matching tab. On each page change the selected fragment becomes currentFragment and is asked
 * to refresh. The search button opens UiStarSearch for a result, and an OK result refreshes
 * whichever fragment is current after a short delay. The rest are title-bar helpers,
 * slide-transition navigation helpers and lazy access to the "config" shared preferences.
 */
package com.evnevia.xindong.ui.stars;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.evnevia.xindong.base.BaseActivity;
import com.evnevia.xindong.base.BaseFrag;
import com.evnevia.xindong.base.MyApp;
import com.evnevia.xingdong.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import me.dalrovex.tools.util.DeviceUtil;

public class UiStars extends BaseActivity {
	public static final String TAG="UiStars";
    private MyApp app;
    private TextView tv_title;
    private RadioGroup rg_title_tab;
    /**
     * The tab listener reads this field, so it must be assigned before any tab is checked; init
     * assigns it only further down, after that listener is installed.
     */
    public ViewPager view_pager; 
    
    /**
     * The page on screen: set to page 0 in init, updated by onPageSelected, and refreshed when a
     * search returns RESULT_OK.
     */
    Fragment currentFragment;
	private View btn_opt;
	private TextView tv_opt;
	private ImageView iv_opt;
	private ImageView iv_left_opt;
	private TextView tv_left_opt;
	private View btn_left_opt;
    /**
     * Holds the two pages in pager order: index 0 built with FragStarList(true) and index 1 with
     * FragStarList(false). onPageSelected casts both entries to FragStarList.
     */
    private ArrayList<Fragment> fragments;
@Override
protected int getLayoutRes() {
	return R.layout.ui_stars;
}
@Override
public void init() { 

	    app = MyApp.getInstance();
        app.setActivity("UiStars",this);
        setIvOpt(R.drawable.xd_navstar2);
		
		rg_title_tab = (RadioGroup)findViewById(R.id.rg_title_tab);
		rg_title_tab.setOnCheckedChangeListener(new  RadioGroup.OnCheckedChangeListener(){		 
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Maps the checked tab to a page: rb_all goes to 0 and rb_me to 1; any other id
				// leaves the pager where it is.
				switch(checkedId){
				case R.id.rb_all:
					view_pager.setCurrentItem(0);
					break;
				case R.id.rb_me:
					view_pager.setCurrentItem(1);
					break;
				}			 

			}});
		
		fragments= new ArrayList<Fragment>();
		// made anew (e.g. after a turn), the pager shows the restored pages, so they are the ones kept here
		Fragment fragment1= getSupportFragmentManager().findFragmentByTag("android:switcher:"+R.id.view_pager+":0");
		if(fragment1==null)fragment1= new FragStarList(true);
		fragments.add(fragment1);
		Fragment fragment2= getSupportFragmentManager().findFragmentByTag("android:switcher:"+R.id.view_pager+":1");
		if(fragment2==null)fragment2= new FragStarList(false);
		fragments.add(fragment2);
		 
		 view_pager = (ViewPager) findViewById(R.id.view_pager);        
		 view_pager.setAdapter(new MyFragmentPagerAdapter(getSupportFragmentManager(),fragments));
		 
		 view_pager.setOnPageChangeListener(new MyOnPageChangeListener());
		 // The pager already starts on page 0, so no selection callback is relied on;
		 // currentFragment is set by hand on the next line instead.
		 view_pager.setCurrentItem(0);
		 currentFragment = fragment1;
 }
/**
 * Does nothing; page data is reloaded through the fragments' setUpDate and firstUpdate instead.
 */
protected void update(boolean isShowLoading) {
	//这已经是空的了
	
}

 
 
@Override
public boolean dispatchTouchEvent(MotionEvent ev) {
	// Logs every touch to standard output, then passes it to the normal dispatch unchanged.
	System.out.println("activity--dispatchTouchEvent");
	return super.dispatchTouchEvent(ev);
} 

public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

      

     

        public void onPageSelected(int position) {
        	// The page index is used as a child index of the radio group, so its children must be
        	// the buttons in page order; a child that isn't a RadioButton is skipped.
        	View  ve = rg_title_tab.getChildAt(position);
        	if(ve instanceof RadioButton){
        		((RadioButton)ve).setChecked(true);
        		
        	}
        	// Page 1 gets a non-empty label and page 0 an empty one before the refresh; both list
        	// entries must be FragStarList or the cast throws.
        	if(position==1)
        	((FragStarList)fragments.get(1)).setNation("已关注");
        	else
        	((FragStarList)fragments.get(0)).setNation("");
        	
        	// The modulo keeps the index inside the list; with two pages, positions 0 and 1 map to
        	// themselves.
        	currentFragment=fragments.get(position % fragments.size());
        	// Only pages that extend BaseFrag are told to update.
        	if(currentFragment instanceof BaseFrag){
        		
				 BaseFrag bf=(BaseFrag)currentFragment;
				 bf.setUpDate(false);
			 }
        }

        public void onPageScrolled(int position, float positionOffset,
                int positionOffsetPixels) {
         
        }

		public void onPageScrollStateChanged(int state) {
			
		}

 
    
}
/**
 * 填充
 */
public class MyFragmentPagerAdapter extends FragmentPagerAdapter {  
	   
	  /**
	   * Keeps the activity's own list rather than a copy, so both refer to the same two fragments.
	   */
	  private ArrayList<Fragment> fragmentsList;  
	  
	   
	 
	  public MyFragmentPagerAdapter(FragmentManager fm,ArrayList<Fragment> fragments) {  
	     
	    super(fm);  
	    this.fragmentsList = fragments;  
	   
	  }  
	 
	  public int getCount() {  
	    return fragmentsList.size();  
	  }  
	 
	  /**
	   * FragmentPagerAdapter calls this only when no fragment with the page's tag is already
	   * attached, which is why init puts restored fragments into the list.
	   */
	  public Fragment getItem(int position) {  
	    return fragmentsList.get(position);  
	  } 
	  /**
	   * Defers to the base implementation, which reports POSITION_UNCHANGED, so existing pages
	   * keep their positions on a data change.
	   */
	  public int getItemPosition(Object object) { 
	    return super.getItemPosition(object);  
	  }  
	 
	}  
 

protected void setTitle(String title) {
	// Looks the title view up again on every call; if the layout lacks it, nothing happens.
	tv_title = (TextView) findViewById(R.id.tv_title);
	if (tv_title != null) {
		tv_title.setText(title);
		tv_title.setVisibility(View.VISIBLE);
	}

}

protected void setTitleColor(int textColor, int backgroud) {
	tv_title = (TextView) findViewById(R.id.tv_title);
	if (tv_title != null) {
		// -1 in either argument leaves that color unchanged; since -1 is 0xFFFFFFFF, opaque white
		// is taken as that skip value.
		if (backgroud != -1) {
			View v = findViewById(R.id.rl_title_1);
			v.setBackgroundColor(backgroud);
		}
		if (textColor != -1) {
			tv_title.setTextColor(textColor);
		}

		tv_title.setVisibility(View.VISIBLE);
	}
}

/**
 * Same as setTitleColor but takes color resource ids, resolved through getResources().getColor; -1
 * again means skip.
 */
protected void setTitleColorRes(int textColorRes, int backgroudRes) {
	tv_title = (TextView) findViewById(R.id.tv_title);
	if (tv_title != null) {
		if (backgroudRes != -1) {
			View v = findViewById(R.id.rl_title_1);
			v.setBackgroundColor(getResources().getColor(backgroudRes));
		}
		if (textColorRes != -1) {
			tv_title.setTextColor(getResources().getColor(textColorRes));
		}

		tv_title.setVisibility(View.VISIBLE);
	}
}

@Override
public void overlay(Class<?> classObj, Bundle params) {
	// Opens classObj with params as extras, using the same right-in/left-out slide as the other
	// navigation helpers.
	Intent intent = new Intent(Intent.ACTION_VIEW);
	intent.setClass(this, classObj);
	intent.putExtras(params);
	startActivity(intent);
	overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
}

protected void setIvOpt(int resId) {
	// Each option setter caches its view on first lookup and only touches it when found; none of
	// them hides the view again.
	if (iv_opt == null) {
		iv_opt = (ImageView) findViewById(R.id.iv_opt);
	}
	if (iv_opt != null) {
		iv_opt.setImageResource(resId);

		iv_opt.setVisibility(View.VISIBLE);
	}
}

protected void setTvOpt(String opt) {
	if (tv_opt == null) {
		tv_opt = (TextView) findViewById(R.id.tv_opt);
	}
	if (tv_opt != null) {
		tv_opt.setText(opt);

		tv_opt.setVisibility(View.VISIBLE);
	}
}

protected void setOptListener(View.OnClickListener optListener) {
	if (btn_opt == null) {
		btn_opt = findViewById(R.id.btn_opt);
	}
	if (btn_opt != null) {
		btn_opt.setOnClickListener(optListener);

		btn_opt.setVisibility(View.VISIBLE);
	}
}

protected void setIvLeftOpt(int resId) {
	if (iv_left_opt == null) {
		iv_left_opt = (ImageView) findViewById(R.id.iv_left_opt);
	}
	if (iv_left_opt != null) {
		iv_left_opt.setImageResource(resId);

		iv_left_opt.setVisibility(View.VISIBLE);
	}
}

protected void setTvLeftOpt(String opt) {
	if (tv_left_opt == null) {
		tv_left_opt = (TextView) findViewById(R.id.tv_left_opt);
	}
	if (tv_left_opt != null) {
		tv_left_opt.setText(opt);

		tv_left_opt.setVisibility(View.VISIBLE);
	}
}

protected void setLeftOptListener(View.OnClickListener optListener) {
	if (btn_left_opt == null) {
		btn_left_opt = findViewById(R.id.btn_left_opt);
	}
	if (btn_left_opt != null) {
		btn_left_opt.setOnClickListener(optListener);

		btn_left_opt.setVisibility(View.VISIBLE);
	}
}

/**
 * Package context made by getMyPreferences; kept alongside the preferences it produced.
 */
Context sharedContext = null;
private SharedPreferences preferences = null;

public SharedPreferences getMyPreferences() {
	if (preferences != null) {
		return preferences;
	}

	// On first use, opens the "config" preferences through a context for this app's package. If
	// that package isn't found, the error is printed, null is returned and the next call tries
	// again.
	try {
		sharedContext = this.createPackageContext(
				DeviceUtil.getPackageName(this),
				Context.CONTEXT_IGNORE_SECURITY);
		preferences = sharedContext.getSharedPreferences("config",
				Context.MODE_PRIVATE);
	} catch (PackageManager.NameNotFoundException e) {
		e.printStackTrace();
	}

	return preferences;
}

protected String loadP(String key) {
	// Returns null when the key is absent.
	return getMyPreferences().getString(key, null);
}

@Override
public void overlay(Class<?> classObj) {
	Intent intent = new Intent(Intent.ACTION_VIEW);
	intent.setClass(this, classObj);

	startActivity(intent);

	overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);

}

public void doBack(View v) {
	finish();
}

@Override
public void onResume() {
	super.onResume();
	// Paired with onPause so the analytics agent sees each resume and pause of this screen.
	MobclickAgent.onResume(this);
}

public boolean onKeyDown(int keyCode, KeyEvent event) {
	return super.onKeyDown(keyCode, event);
}

@Override
public void onPause() {
	super.onPause();
	MobclickAgent.onPause(this);
}
/**
 * 搜索
 * @param v
 */
public void toSearch(View v){
	// Request code 4545 is the one onActivityResult matches to refresh the current page.
	overlayForResult(UiStarSearch.class,4545);

}

public void overlayForResult(Class<?>classObj,int requestid){
	Intent intent = new Intent(Intent.ACTION_VIEW);
	intent.setClass(this, classObj);					 
	startActivityForResult(intent,requestid);
	
	overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);

}

@Override
protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	super.onActivityResult(requestCode, resultCode, data);
	// Only 4545 with RESULT_OK acts; cancelled results and other request codes are ignored.
	switch(requestCode){
	case 4545:
		if(resultCode==RESULT_OK){
			// Posts to a Handler on the calling (main) thread 100 ms later; a failure in the
			// refresh, including a page that isn't a BaseFrag, is caught and printed.
			new Handler().postDelayed(new Runnable(){

				@Override
				public void run() {
					// 刷新当前页
					if(currentFragment!=null){
		        		 
		        		 try{
		        		 BaseFrag bf=(BaseFrag)currentFragment; 
						 bf.setUpDate(false);
						 bf.firstUpdate();
		        		 }catch(Exception e){e.printStackTrace();}
					}			
				}}, 100);
			
		}
		break;
	default:
		break;
	}
	 
}

}
