/*
 * Hosts three tab pages (Frag38, FragVideo, FragMirror) in a ViewPager and keeps them in step with
 * a radio-button tab bar. init builds the fragment list and then wires two listeners. A RadioGroup
 * listener moves the pager, and a page-change listener checks the matching radio button, so each
 * control drives the other. Page changes also set the sliding menu's touch mode on UiMain and call
 * firstUpdate on the selected page. Both listeners read the shared fragments list, which init
 * fills before the pager gets its adapter.
 */
package com.evnevia.xindong.ui;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.evnevia.xindong.base.BaseFrag;
import com.evnevia.xindong.ui.index.Frag38;
import com.evnevia.xindong.ui.index.FragMirror;
import com.evnevia.xindong.ui.index.FragVideo;
import com.evnevia.xindong.widget.MyPageAdapter2;
import com.evnevia.xindong.widget.ViewPager;
import com.evnevia.xingdong.R;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import java.util.ArrayList;

import me.dalrovex.tools.util.DebugLog;

public class FragIndex extends BaseFrag {
 
  private RadioGroup rg_tab;
  /**
   * Radio button ids in tab order; index i selects pager page i, so this order must match the
   * order of the fragments list.
   */
  private int[] checkids = {R.id.rb_38, R.id.rb_video, R.id.rb_mirror};
private ArrayList<Fragment> fragments;
  ViewPager view_pager;
  /**
   * Serves pages straight from the list passed to the two-argument constructor; getCount and
   * getItem read that list directly.
   */
  public class MyFragmentPagerAdapter extends MyPageAdapter2 {

      private ArrayList<Fragment> fragmentsList;
      public MyFragmentPagerAdapter(FragmentManager fm) {
          super(fm);
      }

      public MyFragmentPagerAdapter(FragmentManager fm, ArrayList<Fragment> fragments) {
          super(fm);
          fragmentsList = fragments;
      }

      @Override
      public int getCount() {
          return fragmentsList.size();
      }

      @Override
      public Fragment getItem(int position) {
          return fragmentsList.get(position);
      }
      
      @Override
    public int getItemPosition(Object object) {

    	return super.getItemPosition(object);
    }
      @Override
    public Object instantiateItem(View container, int position) {
    	return super.instantiateItem(container, position);
    }

  }

  public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

      @Override
      public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

      }

    
      @Override
      public void onPageSelected(int position) {
    	  RadioButton rb;
    	  // Buttons are matched to pages by child index in rg_tab, so the layout's children must
    	  // follow page order; a child at that index that is not a RadioButton is skipped.
    	  View v=rg_tab.getChildAt(position);
    	  if(v instanceof RadioButton){
    		  rb = (RadioButton) v;
    		  rb.setChecked(true);
    	  }
    	
    	 // Only the first page lets the sliding menu open by swiping anywhere on screen; every
    	 // other page turns swipe-opening off. When UiMain.menu is null, both branches are
    	 // skipped.
    	 if(position==0&&UiMain.menu!=null){
    		 UiMain.menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
    	 }else if(UiMain.menu!=null){
    		 UiMain.menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE); 
    	 }
    	 // The modulo keeps the index inside the list; with three pages, positions 0 to 2 map to
    	 // themselves.
    	 int indexFrag=position%fragments.size();
    	 Fragment fragment=fragments.get(indexFrag);
    	 if(fragment instanceof BaseFrag){
    		 BaseFrag bf=(BaseFrag) fragment;
    		 bf.firstUpdate();
    		 lastFragIndex=position;
    	 }
      }

      @Override
      public void onPageScrollStateChanged(int state) {

      }

  }
    int lastFragIndex = 0;
  @Override
  protected int getLayoutRes() {
    return R.layout.frag_index;
  }

  @Override
  public void init() {
	  DebugLog.i("Frinit");
    rg_tab = (RadioGroup) findViewById(R.id.rg_tab);
    rg_tab.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

      @Override
      public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Finds the checked id's slot in checkids and moves the pager there; for example,
        // R.id.rb_video sits at index 1 and selects page 1.
        for (int i = 0; i < checkids.length; i++) {
          if (checkids[i] == checkedId) {
        	int pos= i % fragments.size();
            view_pager.setCurrentItem(pos);
            break;
          }
        }
      }
    });
    
    // The list is filled before the adapter is built, because the adapter and both listeners read
    // it.
    fragments=new ArrayList<Fragment>();
       	 Frag38 f38=new Frag38();
    	 fragments.add(f38);
    	 FragVideo fv=new FragVideo();
    	 fragments.add(fv);
    	 FragMirror fmo=new FragMirror();
    	 fragments.add(fmo);
    	 
    view_pager = (ViewPager) findViewById(R.id.view_pager);
    view_pager.setAdapter(new MyFragmentPagerAdapter(((FragmentActivity) mActivity)
        .getSupportFragmentManager(), fragments));
    view_pager.setOnPageChangeListener(new MyOnPageChangeListener());
    ((RadioButton) findViewById(R.id.rb_38)).setChecked(true);
  }

  @Override
  protected void update(boolean isShowLoading) {
  }

}
