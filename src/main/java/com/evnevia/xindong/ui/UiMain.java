/*
 * Runs the app's main screen: a four-page swipeable pager with a bottom tab bar, a title bar and a
 * left sliding menu, plus work done at start-up. onCreate builds the menu and pager through
 * initView, stores a fixed region list in preferences, registers for push and posts an update
 * check whose reply may raise an upgrade dialog. Tab taps and page swipes both end in setSelector,
 * which recolours the tabs, moves the pager and swaps the title image, while the page listener
 * also asks the newly shown fragment to load. Lifecycle callbacks report to the analytics and push
 * libraries, a push payload read in onStart opens a detail screen, and a second back press within
 * a set interval exits the app.
 */
package com.evnevia.xindong.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.evnevia.xindong.base.BaseFrag;
import com.evnevia.xindong.base.MyApp;
import com.evnevia.xindong.config.C;
import com.evnevia.xindong.sync.JsonRequest;
import com.evnevia.xindong.ui.index.FragCommnuity;
import com.evnevia.xindong.ui.index.FragMain;
import com.evnevia.xindong.ui.index.FragMirror;
import com.evnevia.xindong.ui.index.FragStyle;
import com.evnevia.xindong.ui.me.UiMe;
import com.evnevia.xindong.ui.menu.FragMenu;
import com.evnevia.xindong.ui.stars.FragStars;
import com.evnevia.xindong.ui.stars.UiStarDeatil;
import com.evnevia.xindong.ui.stars.UiStars;
import com.evnevia.xindong.util.DownloadService;
import com.evnevia.xindong.util.FixedSpeedScroller;
import com.evnevia.xindong.widget.IndexViewPager;
import com.evnevia.xindong.widget.MyPageAdapter2;
import com.evnevia.xindong.widget.ViewPager;
import com.evnevia.xingdong.R;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushManager;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

import me.dalrovex.tools.util.DebugLog;
import me.dalrovex.tools.util.DeviceUtil;
import me.dalrovex.tools.util.MeasureHelper;
import me.dalrovex.tools.util.StringUtil;
import me.dalrovex.tools.util.ToastHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class UiMain extends FragmentActivity {
	public static final String TAG = "UiMain";

	/**
	 * Request code that onActivityResult matches to log a successful login.
	 */
	private static final int rqc_login = 100;
    int containerId = 0;
    /**
     * Becomes true only on a create where no user id is stored.
     */
    boolean hasInit = false; 
    /**
     * Any message posted to this handler ends the whole process, whatever the message holds.
     */
    Handler handler = new Handler(){
    	@Override
    	public void handleMessage(Message msg) {
    		super.handleMessage(msg);
    		System.exit(0);
    	}
    };
	private boolean isShow = false;
	private View rl_title_1;
	private IndexViewPager view_pager;
	private ArrayList<Fragment> fragments;
	private ImageView iv1, iv2, iv3,iv4;
	private TextView tv1,tv2,tv3,tv4;
	public MyApp app;
	Context sharedContext = null;
	private SharedPreferences preferences = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_main);
		app = MyApp.getInstance();
		app.setActivity(TAG, this);
		// initView must run before anything calls setSelector, because it binds the tab views and
		// the pager that setSelector writes to.
		initView();
		initAddr();
		initXg();
		if(!hasInit && StringUtil.isBlank(app.loadP("userid"))){
			hasInit = true;
		}
		// The update check is asynchronous, so its dialog can appear at any time after the screen
		// is shown.
		checkUpdate();
	}
	
	/**
	 * Binds the four tab icons and four tab labels. setSelector dereferences all eight fields, so
	 * this must run before the first tab change.
	 */
	private void setClickTouch() {
		iv1 = (ImageView) findViewById(R.id.iv1);
		iv2 = (ImageView) findViewById(R.id.iv2);
		iv3 = (ImageView) findViewById(R.id.iv3);
		iv4 = (ImageView) findViewById(R.id.iv4);
		tv1 = (TextView) findViewById(R.id.tv1);
		tv2 = (TextView) findViewById(R.id.tv2);
		tv3 = (TextView) findViewById(R.id.tv3);
		tv4 = (TextView) findViewById(R.id.tv4);
	}

	/**
	 * Resets all four tabs to grey icons and grey text, then highlights only the tab matching id
	 * in red, moves the pager to that tab's page and sets the matching title image. For example,
	 * R.id.ll_comm lights tab 3 and shows page 2. The pager move also triggers onPageSelected,
	 * which calls back in here with the same id.
	 */
	private void setSelector(int id) {
		iv1.setImageResource(R.drawable.xd_tabbar_home);
		iv2.setImageResource(R.drawable.xd_tabbar_atlas);
		iv3.setImageResource(R.drawable.xd_tabbar_community);
		iv4.setImageResource(R.drawable.xd_tabbar_style);
		
		tv1.setTextColor(0xff999999);
		tv2.setTextColor(0xff999999);
		tv3.setTextColor(0xff999999);
		tv4.setTextColor(0xff999999);
		switch (id) {
		case R.id.ll_main:
			tv1.setTextColor(0xffEE433B);
			iv1.setImageResource(R.drawable.xd_tabbar_homed);
			view_pager.setCurrentItem(0);
			setTitle(R.drawable.xd_navbar_evnevia_icon);
			break;
		case R.id.ll_mirror:
			tv2.setTextColor(0xffEE433B);
			iv2.setImageResource(R.drawable.xd_tabbar_atlased);
			view_pager.setCurrentItem(1);
			setTitle(R.drawable.xd_navbar_atlas_icon);
			break;
		case R.id.ll_comm:
			tv3.setTextColor(0xffEE433B);
			iv3.setImageResource(R.drawable.xd_tabbar_communityed);
			view_pager.setCurrentItem(2);
			setTitle(R.drawable.xd_navbar_community_icon);
			break;
		case R.id.ll_style:
			tv4.setTextColor(0xffEE433B);
			iv4.setImageResource(R.drawable.xd_tabbar_styled);
			view_pager.setCurrentItem(3);
			setTitle(R.drawable.xd_navbar_style_icon);
			break;

		// An id outside the four tab ids leaves every tab grey and the pager where it was.
		default:
			break;
		}
	}
	
	/**
	 * Click handler for the tab containers; each container's id must be one of the four ids
	 * handled in setSelector.
	 */
	public void onTabClick(View view){
		setSelector(view.getId());
	}
	
	/**
	 * Posts the device IMEI together with the fixed string "1" for every other field. The response
	 * and any error are both ignored.
	 */
	private void initTemp(){
		String detail_url = "http://api.service.example/index.php?m=api&c=member&a=addMemberTmp";
		JsonRequest indexRequest = new JsonRequest(
				Request.Method.POST, detail_url, new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
					}
				});
		indexRequest.put("imei", DeviceUtil.getImei(this));
		indexRequest.put("model", 1+"");
		indexRequest.put("system", 1+"");
		indexRequest.put("dpi", 1+"");
		indexRequest.put("intelType", 1+"");
		indexRequest.put("province", 1+"");
		indexRequest.put("city", 1+"");
		indexRequest.put("area", 1+"");
		indexRequest.put("operators", 1+"");
		MyApp.getInstance().addToRequestQueue(indexRequest);
	}
	//初始化信鸽
	private void initXg() {
		MyApp.reg();
	}
	/**
	 * Static, so one reference is shared by every instance of this activity and each setupMenu
	 * call replaces it.
	 */
	public static SlidingMenu menu;
	private ImageView iv_opt,iv_left_opt;
	public FragMenu menuFragment;
	private TextView tv_opt,tv_left_opt;
	private View btn_opt,btn_left_opt;
	/**
	 * Handles clicks on the sliding menu's items.
	 */
	public void onMenuClick(View view) {
		switch (view.getId()) {

		case R.id.iv_face:
			// A blank stored user id counts as logged out, so the face icon opens the login screen
			// in mode 6; otherwise it opens the profile screen.
			if (StringUtil.isBlank(app.loadP("userid"))) {
				Intent intent  = new Intent(UiMain.this,UiLogin.class);
				intent.putExtra("mode", 6);
				startActivity(intent);
			} else {
				Intent intent = new Intent(this, UiMe.class);
				startActivity(intent);
			}
			break;
		case R.id.ll_video:	
			overlay(UiVideo.class);
			break;
			// Jumps the pager to page 1, whose listener then updates the tabs and title, and
			// closes the menu.
			case R.id.ll_mirror:		
			view_pager.setCurrentItem(1);
			menu.toggle();
			break;
		case R.id.ll_more:	
			overlay(UiMore.class);
			break;
		// Logs out and closes the menu, but this screen stays open.
		case R.id.ll_exit:	
			app.logout();
			menu.toggle();
			break;
		}
	}
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.iv_stars:
				overlay(UiStars.class);
				break;
			default:
				break;
		}
	}
	//地址
	private void initAddr() {
		// Overwrites the "ADDR" preference with the same fixed JSON on every create. The JSON is
		// an array of region objects, each with a numeric id, a name and a citys array whose
		// entries are single-key objects mapping a code string to a place name; one region has an
		// empty citys array.
		app.saveP("ADDR", "[{\"id\":11,\"name\":\"北京\",\"citys\":[{\"1\":\"东城区\"},{\"2\":\"西城区\"},{\"3\":\"崇文区\"},{\"4\":\"宣武区\"},{\"5\":\"朝阳区\"},{\"6\":\"丰台区\"},{\"7\":\"石景山区\"},{\"8\":\"海淀区\"},{\"9\":\"门头沟区\"},{\"11\":\"房山区\"},{\"12\":\"通州区\"},{\"13\":\"顺义区\"},{\"14\":\"昌平区\"},{\"15\":\"大兴区\"},{\"16\":\"怀柔区\"},{\"17\":\"平谷区\"},{\"28\":\"密云县\"},{\"29\":\"延庆县\"}]},"
				+ "\n{\"id\":12,\"name\":\"天津\",\"citys\":[{\"1\":\"和平区\"},{\"2\":\"河东区\"},{\"3\":\"河西区\"},{\"4\":\"南开区\"},{\"5\":\"河北区\"},{\"6\":\"红桥区\"},{\"7\":\"塘沽区\"},{\"8\":\"汉沽区\"},{\"9\":\"大港区\"},{\"10\":\"东丽区\"},{\"11\":\"西青区\"},{\"12\":\"津南区\"},{\"13\":\"北辰区\"},{\"14\":\"武清区\"},{\"15\":\"宝坻区\"},{\"21\":\"宁河县\"},{\"23\":\"静海县\"},{\"25\":\"蓟县\"}]},"
				+ "\n{\"id\":13,\"name\":\"河北\",\"citys\":[{\"1\":\"石家庄\"},{\"2\":\"唐山\"},{\"3\":\"秦皇岛\"},{\"4\":\"邯郸\"},{\"5\":\"邢台\"},{\"6\":\"保定\"},{\"7\":\"张家口\"},{\"8\":\"承德\"},{\"9\":\"沧州\"},{\"10\":\"廊坊\"},{\"11\":\"衡水\"}]},"
				+ "\n{\"id\":14,\"name\":\"山西\",\"citys\":[{\"1\":\"太原\"},{\"2\":\"大同\"},{\"3\":\"阳泉\"},{\"4\":\"长治\"},{\"5\":\"晋城\"},{\"6\":\"朔州\"},{\"7\":\"晋中\"},{\"8\":\"运城\"},{\"9\":\"忻州\"},{\"10\":\"临汾\"},{\"23\":\"吕梁\"}]},"
				+ "\n{\"id\":15,\"name\":\"内蒙古\",\"citys\":[{\"1\":\"呼和浩特\"},{\"2\":\"包头\"},{\"3\":\"乌海\"},{\"4\":\"赤峰\"},{\"5\":\"通辽\"},{\"6\":\"鄂尔多斯\"},{\"7\":\"呼伦贝尔\"},{\"22\":\"兴安盟\"},{\"25\":\"锡林郭勒盟\"},{\"26\":\"乌兰察布盟\"},{\"28\":\"巴彦淖尔盟\"},{\"29\":\"阿拉善盟\"}]},"
				+ "\n{\"id\":21,\"name\":\"辽宁\",\"citys\":[{\"1\":\"沈阳\"},{\"2\":\"大连\"},{\"3\":\"鞍山\"},{\"4\":\"抚顺\"},{\"5\":\"本溪\"},{\"6\":\"丹东\"},{\"7\":\"锦州\"},{\"8\":\"营口\"},{\"9\":\"阜新\"},{\"10\":\"辽阳\"},{\"11\":\"盘锦\"},{\"12\":\"铁岭\"},{\"13\":\"朝阳\"},{\"14\":\"葫芦岛\"}]},"
				+ "\n{\"id\":22,\"name\":\"吉林\",\"citys\":[{\"1\":\"长春\"},{\"2\":\"吉林\"},{\"3\":\"四平\"},{\"4\":\"辽源\"},{\"5\":\"通化\"},{\"6\":\"白山\"},{\"7\":\"松原\"},{\"8\":\"白城\"},{\"24\":\"延边朝鲜族自治州\"}]},"
				+ "\n{\"id\":23,\"name\":\"黑龙江\",\"citys\":[{\"1\":\"哈尔滨\"},{\"2\":\"齐齐哈尔\"},{\"3\":\"鸡西\"},{\"4\":\"鹤岗\"},{\"5\":\"双鸭山\"},{\"6\":\"大庆\"},{\"7\":\"伊春\"},{\"8\":\"佳木斯\"},{\"9\":\"七台河\"},{\"10\":\"牡丹江\"},{\"11\":\"黑河\"},{\"12\":\"绥化\"},{\"27\":\"大兴安岭\"}]},"
				+ "\n{\"id\":31,\"name\":\"上海\",\"citys\":[{\"1\":\"黄浦区\"},{\"3\":\"卢湾区\"},{\"4\":\"徐汇区\"},{\"5\":\"长宁区\"},{\"6\":\"静安区\"},{\"7\":\"普陀区\"},{\"8\":\"闸北区\"},{\"9\":\"虹口区\"},{\"10\":\"杨浦区\"},{\"12\":\"闵行区\"},{\"13\":\"宝山区\"},{\"14\":\"嘉定区\"},{\"15\":\"浦东新区\"},{\"16\":\"金山区\"},{\"17\":\"松江区\"},{\"18\":\"青浦区\"},{\"19\":\"南汇区\"},{\"20\":\"奉贤区\"},{\"30\":\"崇明县\"}]},"
				+ "\n{\"id\":32,\"name\":\"江苏\",\"citys\":[{\"1\":\"南京\"},{\"2\":\"无锡\"},{\"3\":\"徐州\"},{\"4\":\"常州\"},{\"5\":\"苏州\"},{\"6\":\"南通\"},{\"7\":\"连云港\"},{\"8\":\"淮安\"},{\"9\":\"盐城\"},{\"10\":\"扬州\"},{\"11\":\"镇江\"},{\"12\":\"泰州\"},{\"13\":\"宿迁\"}]},"
				+ "\n{\"id\":33,\"name\":\"浙江\",\"citys\":[{\"1\":\"杭州\"},{\"2\":\"宁波\"},{\"3\":\"温州\"},{\"4\":\"嘉兴\"},{\"5\":\"湖州\"},{\"6\":\"绍兴\"},{\"7\":\"金华\"},{\"8\":\"衢州\"},{\"9\":\"舟山\"},{\"10\":\"台州\"},{\"11\":\"丽水\"}]},"
				+ "\n{\"id\":34,\"name\":\"安徽\",\"citys\":[{\"1\":\"合肥\"},{\"2\":\"芜湖\"},{\"3\":\"蚌埠\"},{\"4\":\"淮南\"},{\"5\":\"马鞍山\"},{\"6\":\"淮北\"},{\"7\":\"铜陵\"},{\"8\":\"安庆\"},{\"10\":\"黄山\"},{\"11\":\"滁州\"},{\"12\":\"阜阳\"},{\"13\":\"宿州\"},{\"14\":\"巢湖\"},{\"15\":\"六安\"},{\"16\":\"亳州\"},{\"17\":\"池州\"},{\"18\":\"宣城\"}]},"
				+ "\n{\"id\":35,\"name\":\"福建\",\"citys\":[{\"1\":\"福州\"},{\"2\":\"厦门\"},{\"3\":\"莆田\"},{\"4\":\"三明\"},{\"5\":\"泉州\"},{\"6\":\"漳州\"},{\"7\":\"南平\"},{\"8\":\"龙岩\"},{\"9\":\"宁德\"}]},"
				+ "\n{\"id\":36,\"name\":\"江西\",\"citys\":[{\"1\":\"南昌\"},{\"2\":\"景德镇\"},{\"3\":\"萍乡\"},{\"4\":\"九江\"},{\"5\":\"新余\"},{\"6\":\"鹰潭\"},{\"7\":\"赣州\"},{\"8\":\"吉安\"},{\"9\":\"宜春\"},{\"10\":\"抚州\"},{\"11\":\"上饶\"}]},"
				+ "\n{\"id\":37,\"name\":\"山东\",\"citys\":[{\"1\":\"济南\"},{\"2\":\"青岛\"},{\"3\":\"淄博\"},{\"4\":\"枣庄\"},{\"5\":\"东营\"},{\"6\":\"烟台\"},{\"7\":\"潍坊\"},{\"8\":\"济宁\"},{\"9\":\"泰安\"},{\"10\":\"威海\"},{\"11\":\"日照\"},{\"12\":\"莱芜\"},{\"13\":\"临沂\"},{\"14\":\"德州\"},{\"15\":\"聊城\"},{\"16\":\"滨州\"},{\"17\":\"菏泽\"}]},"
				+ "\n{\"id\":41,\"name\":\"河南\",\"citys\":[{\"1\":\"郑州\"},{\"2\":\"开封\"},{\"3\":\"洛阳\"},{\"4\":\"平顶山\"},{\"5\":\"安阳\"},{\"6\":\"鹤壁\"},{\"7\":\"新乡\"},{\"8\":\"焦作\"},{\"9\":\"濮阳\"},{\"10\":\"许昌\"},{\"11\":\"漯河\"},{\"12\":\"三门峡\"},{\"13\":\"南阳\"},{\"14\":\"商丘\"},{\"15\":\"信阳\"},{\"16\":\"周口\"},{\"17\":\"驻马店\"}]},"
				+ "\n{\"id\":42,\"name\":\"湖北\",\"citys\":[{\"1\":\"武汉\"},{\"2\":\"黄石\"},{\"3\":\"十堰\"},{\"5\":\"宜昌\"},{\"6\":\"襄樊\"},{\"7\":\"鄂州\"},{\"8\":\"荆门\"},{\"9\":\"孝感\"},{\"10\":\"荆州\"},{\"11\":\"黄冈\"},{\"12\":\"咸宁\"},{\"13\":\"随州\"},{\"28\":\"恩施土家族苗族自治州\"}]},"
				+ "\n{\"id\":43,\"name\":\"湖南\",\"citys\":[{\"1\":\"长沙\"},{\"2\":\"株洲\"},{\"3\":\"湘潭\"},{\"4\":\"衡阳\"},{\"5\":\"邵阳\"},{\"6\":\"岳阳\"},{\"7\":\"常德\"},{\"8\":\"张家界\"},{\"9\":\"益阳\"},{\"10\":\"郴州\"},{\"11\":\"永州\"},{\"12\":\"怀化\"},{\"13\":\"娄底\"},{\"31\":\"湘西土家族苗族自治州\"}]},"
				+ "\n{\"id\":44,\"name\":\"广东\",\"citys\":[{\"1\":\"广州\"},{\"2\":\"韶关\"},{\"3\":\"深圳\"},{\"4\":\"珠海\"},{\"5\":\"汕头\"},{\"6\":\"佛山\"},{\"7\":\"江门\"},{\"8\":\"湛江\"},{\"9\":\"茂名\"},{\"12\":\"肇庆\"},{\"13\":\"惠州\"},{\"14\":\"梅州\"},{\"15\":\"汕尾\"},{\"16\":\"河源\"},{\"17\":\"阳江\"},{\"18\":\"清远\"},{\"19\":\"东莞\"},{\"20\":\"中山\"},{\"51\":\"潮州\"},{\"52\":\"揭阳\"},{\"53\":\"云浮\"}]},"
				+ "\n{\"id\":45,\"name\":\"广西\",\"citys\":[{\"1\":\"南宁\"},{\"2\":\"柳州\"},{\"3\":\"桂林\"},{\"4\":\"梧州\"},{\"5\":\"北海\"},{\"6\":\"防城港\"},{\"7\":\"钦州\"},{\"8\":\"贵港\"},{\"9\":\"玉林\"},{\"10\":\"百色\"},{\"11\":\"贺州\"},{\"12\":\"河池\"},{\"21\":\"南宁\"},{\"22\":\"柳州\"}]},"
				+ "\n{\"id\":46,\"name\":\"海南\",\"citys\":[{\"1\":\"海口\"},{\"2\":\"三亚\"},{\"90\":\"其他\"}]},"
				+ "\n{\"id\":50,\"name\":\"重庆\",\"citys\":[{\"1\":\"万州区\"},{\"2\":\"涪陵区\"},{\"3\":\"渝中区\"},{\"4\":\"大渡口区\"},{\"5\":\"江北区\"},{\"6\":\"沙坪坝区\"},{\"7\":\"九龙坡区\"},{\"8\":\"南岸区\"},{\"9\":\"北碚区\"},{\"10\":\"万盛区\"},{\"11\":\"双桥区\"},{\"12\":\"渝北区\"},{\"13\":\"巴南区\"},{\"14\":\"黔江区\"},{\"15\":\"长寿区\"},{\"22\":\"綦江县\"},{\"23\":\"潼南县\"},{\"24\":\"铜梁县\"},{\"25\":\"大足县\"},{\"26\":\"荣昌县\"},{\"27\":\"璧山县\"},{\"28\":\"梁平县\"},{\"29\":\"城口县\"},{\"30\":\"丰都县\"},{\"31\":\"垫江县\"},{\"32\":\"武隆县\"},{\"33\":\"忠县\"},{\"34\":\"开县\"},{\"35\":\"云阳县\"},{\"36\":\"奉节县\"},{\"37\":\"巫山县\"},{\"38\":\"巫溪县\"},{\"40\":\"石柱土家族自治县\"},{\"41\":\"秀山土家族苗族自治县\"},{\"42\":\"酉阳土家族苗族自治县\"},{\"43\":\"彭水苗族土家族自治县\"},{\"81\":\"江津市\"},{\"82\":\"合川市\"},{\"83\":\"永川区\"},{\"84\":\"南川市\"}]},"
				+ "\n{\"id\":51,\"name\":\"四川\",\"citys\":[{\"1\":\"成都\"},{\"3\":\"自贡\"},{\"4\":\"攀枝花\"},{\"5\":\"泸州\"},{\"6\":\"德阳\"},{\"7\":\"绵阳\"},{\"8\":\"广元\"},{\"9\":\"遂宁\"},{\"10\":\"内江\"},{\"11\":\"乐山\"},{\"13\":\"南充\"},{\"14\":\"眉山\"},{\"15\":\"宜宾\"},{\"16\":\"广安\"},{\"17\":\"达州\"},{\"18\":\"雅安\"},{\"19\":\"巴中\"},{\"20\":\"资阳\"},{\"32\":\"阿坝\"},{\"33\":\"甘孜\"},{\"34\":\"凉山\"}]},"
				+ "\n{\"id\":52,\"name\":\"贵州\",\"citys\":[{\"1\":\"贵阳\"},{\"2\":\"六盘水\"},{\"3\":\"遵义\"},{\"4\":\"安顺\"},{\"22\":\"铜仁\"},{\"23\":\"黔西南\"},{\"24\":\"毕节\"},{\"26\":\"黔东南\"},{\"27\":\"黔南\"}]},"
				+ "\n{\"id\":53,\"name\":\"云南\",\"citys\":[{\"1\":\"昆明\"},{\"3\":\"曲靖\"},{\"4\":\"玉溪\"},{\"5\":\"保山\"},{\"6\":\"昭通\"},{\"23\":\"楚雄\"},{\"25\":\"红河\"},{\"26\":\"文山\"},{\"27\":\"思茅\"},{\"28\":\"西双版纳\"},{\"29\":\"大理\"},{\"31\":\"德宏\"},{\"32\":\"丽江\"},{\"33\":\"怒江\"},{\"34\":\"迪庆\"},{\"35\":\"临沧\"}]},"
				+ "\n{\"id\":54,\"name\":\"西藏\",\"citys\":[{\"1\":\"拉萨\"},{\"21\":\"昌都\"},{\"22\":\"山南\"},{\"23\":\"日喀则\"},{\"24\":\"那曲\"},{\"25\":\"阿里\"},{\"26\":\"林芝\"}]},"
				+ "\n{\"id\":61,\"name\":\"陕西\",\"citys\":[{\"1\":\"西安\"},{\"2\":\"铜川\"},{\"3\":\"宝鸡\"},{\"4\":\"咸阳\"},{\"5\":\"渭南\"},{\"6\":\"延安\"},{\"7\":\"汉中\"},{\"8\":\"榆林\"},{\"9\":\"安康\"},{\"10\":\"商洛\"}]},"
				+ "\n{\"id\":62,\"name\":\"甘肃\",\"citys\":[{\"1\":\"兰州\"},{\"2\":\"嘉峪关\"},{\"3\":\"金昌\"},{\"4\":\"白银\"},{\"5\":\"天水\"},{\"6\":\"武威\"},{\"7\":\"张掖\"},{\"8\":\"平凉\"},{\"9\":\"酒泉\"},{\"10\":\"庆阳\"},{\"24\":\"定西\"},{\"26\":\"陇南\"},{\"29\":\"临夏\"},{\"30\":\"甘南\"}]},"
				+ "\n{\"id\":63,\"name\":\"青海\",\"citys\":[{\"1\":\"西宁\"},{\"21\":\"海东\"},{\"22\":\"海北\"},{\"23\":\"黄南\"},{\"25\":\"海南\"},{\"26\":\"果洛\"},{\"27\":\"玉树\"},{\"28\":\"海西\"}]},"
				+ "\n{\"id\":64,\"name\":\"宁夏\",\"citys\":[{\"1\":\"银川\"},{\"2\":\"石嘴山\"},{\"3\":\"吴忠\"},{\"4\":\"固原\"}]},"
				+ "\n{\"id\":65,\"name\":\"新疆\",\"citys\":[{\"1\":\"乌鲁木齐\"},{\"2\":\"克拉玛依\"},{\"21\":\"吐鲁番\"},{\"22\":\"哈密\"},{\"23\":\"昌吉\"},{\"27\":\"博尔塔拉\"},{\"28\":\"巴音郭楞\"},{\"29\":\"阿克苏\"},{\"30\":\"克孜勒苏\"},{\"31\":\"喀什\"},{\"32\":\"和田\"},{\"40\":\"伊犁\"},{\"42\":\"塔城\"},{\"43\":\"阿勒泰\"}]},"
				+ "\n{\"id\":71,\"name\":\"台湾\",\"citys\":[{\"1\":\"台北\"},{\"2\":\"高雄\"},{\"90\":\"其他\"}]},"
				+ "\n{\"id\":81,\"name\":\"香港\",\"citys\":[{\"1\":\"香港\"}]},"
				+ "\n{\"id\":82,\"name\":\"澳门\",\"citys\":[{\"1\":\"澳门\"}]},"
				+ "\n{\"id\":100,\"name\":\"其他\",\"citys\":[]},"
				+ "\n{\"id\":400,\"name\":\"海外\",\"citys\":[{\"1\":\"美国\"},{\"2\":\"英国\"},{\"3\":\"法国\"},{\"4\":\"俄罗斯\"},{\"5\":\"加拿大\"},{\"6\":\"巴西\"},{\"7\":\"澳大利亚\"},{\"8\":\"印尼\"},{\"9\":\"泰国\"},{\"10\":\"马来西亚\"},{\"11\":\"新加坡\"},{\"12\":\"菲律宾\"},{\"13\":\"越南\"},{\"14\":\"印度\"},{\"15\":\"日本\"},{\"16\":\"其他\"}]}]\n");

	}

	// fragment显示
	public void initView() {
		// The menu is set up first so the menu fragment and its layout exist before the pager and
		// title views are configured.
		setupMenu();
		setTitle("");
		int w = (int) MeasureHelper.convertDpToPixel(30, this);
		int h = (int) MeasureHelper.convertDpToPixel(30, this);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(w, h);
		params.gravity = Gravity.CENTER;
		// The left title button opens or closes the sliding menu with animation; the null check
		// covers a menu that was never built.
		setLeftOptListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (menu != null) {
					menu.toggle(true);
				}
			}
		});
		// List order fixes the page indexes: 0 main, 1 mirror, 2 community, 3 style. setSelector
		// and onPageSelected both rely on this order.
		fragments = new ArrayList<Fragment>();
		fragments.add(new FragMain());
		fragments.add(new FragMirror());
		fragments.add(new FragCommnuity());
		fragments.add(new FragStyle());
		
		view_pager = (IndexViewPager) this.findViewById(R.id.view_pager);
		view_pager.setAdapter(new MyFragmentPagerAdapter(
				getSupportFragmentManager(), fragments));
		view_pager.setOnPageChangeListener(new MyOnPageChangeListener());
		setClickTouch();
		// Runs after the adapter is set, so the replaced scroller drives every later page change.
		setViewPagerScrollSpeed();
	}
	//改结点切换时 左右切换速度
	private void setViewPagerScrollSpeed(){
		try {
			// Reflection swaps the private scroller field of ViewPager for a FixedSpeedScroller.
			// If the field is missing or cannot be set, the exception is swallowed and the pager
			// keeps its default speed.
			Field field = ViewPager.class.getDeclaredField("mScroller");
			field.setAccessible(true);
			FixedSpeedScroller scroller = new FixedSpeedScroller(view_pager.getContext());
			field.set(view_pager, scroller);
		}catch (NoSuchFieldException e) {
		} catch (IllegalArgumentException e) {
		} catch (IllegalAccessException e) {
		}
	}
	/**
	 * Index of the page most recently selected; written by onPageSelected.
	 */
	int lastFragIndex = 0;
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		/**
		 * Called once a new page is selected, whether by swipe or by setCurrentItem.
		 */
		public void onPageSelected(int position) {//0，1，2，3
			if (position <= fragments.size()) {
				Fragment fragment = fragments.get(position);
				// Page 0 loads only when its content list is null or empty, so coming back to it
				// keeps loaded data. Every other page has firstUpdate called on each selection and
				// must be a BaseFrag for the cast.
				if(position == 0){
					FragMain fm = ((FragMain)fragment);
					if(fm.contents == null || fm.contents.size() == 0)
						fm.firstUpdate();
				}else
				((BaseFrag)fragment).firstUpdate();	
				
				lastFragIndex = position;
				// Maps the page index back to its tab id, for example 1 to R.id.ll_mirror. Any
				// index of 3 or more falls through to R.id.ll_style.
				int rid = position == 0?R.id.ll_main:position == 1?R.id.ll_mirror:position == 2?R.id.ll_comm:R.id.ll_style;
				setSelector(rid);
			}
		}

	}

	/**
	 * Adapter that serves pages from the list passed to it. It keeps the caller's list, so the
	 * page count follows that list.
	 */
	public class MyFragmentPagerAdapter extends MyPageAdapter2 {

		private ArrayList<Fragment> fragmentsList;

		/**
		 * This constructor leaves fragmentsList null, so getCount and getItem only work with the
		 * two-argument constructor.
		 */
		public MyFragmentPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		public MyFragmentPagerAdapter(FragmentManager fm,
				ArrayList<Fragment> fragments) {
			super(fm);
			this.fragmentsList = fragments;
		}

		@Override
		public int getCount() {
			return fragmentsList.size();
		}

		public Fragment getItem(int position) {
			return fragmentsList.get(position);
		}

		public int getItemPosition(Object object) {
			return super.getItemPosition(object);
		}

		public Object instantiateItem(View container, int position) {
			return super.instantiateItem(container, position);
		}
	}

	private void setupMenu() {

		// The menu slides in from the left, can be dragged from anywhere on the content and is
		// 275dp wide.
		menu = new SlidingMenu(this);
		menu.setMode(SlidingMenu.LEFT);
		// 设置触摸屏幕的模式
		menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
		menu.setShadowWidthRes(R.dimen.shadow_width);
		menu.setShadowDrawable(R.drawable.shadow);

		// 设置滑动菜单视图的宽度
		menu.setBehindWidth((int) MeasureHelper.convertDpToPixel(275, this));
		// 设置渐入渐出效果的值
		menu.setFadeDegree(0.35f);
		/**
		 * SLIDING_WINDOW will include the Title/ActionBar in the content
		 * section of the SlidingMenu, while SLIDING_CONTENT does not.
		 */
		menu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);
		// 为侧滑菜单设置布局
		menu.setMenu(R.layout.menu);
		menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
		menu.setOnOpenedListener(new SlidingMenu.OnOpenedListener() {
			@Override
			public void onOpened() {
			}
		});

		// The menu fragment goes into R.id.fm_menu, a container inside the menu layout, so it must
		// be committed after setMenu inflates that layout.
		menuFragment = new FragMenu();
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.fm_menu, menuFragment).commit();
	}

	/**
	 * Looks up the title views again on every call and shows the given text.
	 */
	protected void setTitle(String title) {
		rl_title_1 = findViewById(R.id.rl_title_1);
		tv_title = (TextView) findViewById(R.id.tv_title);
		if (tv_title != null) {
			tv_title.setText(title);
			tv_title.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void setTitle(int rid) {
		rl_title_1 = findViewById(R.id.rl_title_1);
		if (tv_title == null) {
			tv_title = (TextView) findViewById(R.id.tv_title);
		}
		if (tv_title != null) {
			tv_title.setBackgroundResource(rid);
			tv_title.setVisibility(View.VISIBLE);
		}
	}

	// -1 means the value is not set
	protected void setTitleColor(int textColor, int backgroud) {
		tv_title = (TextView) findViewById(R.id.tv_title);
		if (tv_title != null) {
			if (backgroud != -1) {
				rl_title_1.setBackgroundColor(backgroud);
			}
			if (textColor != -1) {
				tv_title.setTextColor(textColor);
			}
			tv_title.setVisibility(View.VISIBLE);
		}
	}

	// -1 means the resource is not set
	protected void setTitleColorRes(int textColorRes, int backgroudRes) {
		tv_title = (TextView) findViewById(R.id.tv_title);
		if (tv_title != null) {
			if (backgroudRes != -1) {
				rl_title_1.setBackgroundColor(this.getResources().getColor(
						backgroudRes));
			}
			if (textColorRes != -1) {
				tv_title.setTextColor(this.getResources().getColor(
						textColorRes));
			}
			tv_title.setVisibility(View.VISIBLE);
		}
	}

	public void sethiddenMode(boolean isShow) {
	}

	/**
	 * This setter and the ones after it look a view up once, cache it in a field, and then set it
	 * and make it visible; a missing view is silently skipped.
	 */
	protected void setIvOpt(int resId) {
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
	 * Opens the given activity by explicit class, with the new screen pushing in from the right.
	 */
	public void overlay(Class<?> classObj) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setClass(this, classObj);
		startActivity(intent);
		this.overridePendingTransition(R.anim.push_right_in,
				R.anim.push_left_out);
	}

	Fragment starFragment;
	private TextView tv_title;

	/**
	 * Creates the stars fragment on first use and returns the same instance afterwards.
	 */
	private Fragment getFragStars() {
		if (starFragment == null) {
			starFragment = new FragStars();
		}
		return starFragment;
	}

	/**
	 * Replaces whatever is in containerId with the target fragment; commit applies the change
	 * asynchronously.
	 */
	public void changeFragment(Fragment targetFragment) {
		this.getSupportFragmentManager()
				.beginTransaction()
				.replace(containerId, targetFragment)
				.setCustomAnimations(android.R.anim.slide_in_left,
						android.R.anim.slide_out_right)
				.setTransitionStyle(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
				.commit();
	}

	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		System.out.println("activity--dispatchTouchEvent");
		return super.dispatchTouchEvent(ev);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
		case rqc_login:
			if (resultCode == RESULT_OK) {
				DebugLog.i("登陆成功");
			}
			break;
		}
	}

	/**
	 * Time of the last back press in milliseconds; -1 makes the first press always count as
	 * outside the interval.
	 */
	long lastClick = -1;
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// A back press shows the leave hint unless the previous press was within
			// C.EXIT_TIME_INTERVAL. With an interval of 2000 ms, presses at t and t+1500 exit the
			// app, while presses at t and t+2500 show the hint twice.
			if(new Date().getTime() - lastClick>C.EXIT_TIME_INTERVAL){
				Toast.makeText(this, "再按一下离开星动", Toast.LENGTH_SHORT).show();
			}else{
				app.exit();
			}
			lastClick = new Date().getTime();
			// Returning false without calling super keeps the default back handling from finishing
			// the activity.
			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * Asks for confirmation, then finishes this activity and ends the process; cancelling does
	 * nothing.
	 */
	private void showTips() {
		AlertDialog alertDialog = new AlertDialog.Builder(this)
				.setTitle("退出程序")
				.setMessage("是否退出程序")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						UiMain.this.finish();
						System.exit(0);
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				}).create();
		alertDialog.show();

	}
	@Override
	public void onResume() {
		super.onResume();
		// Reports resume to the analytics agent; it pairs with the onPause report.
		MobclickAgent.onResume(this);
	}
	
	@SuppressWarnings("rawtypes")
	public void checkUpdate(){
		String checkUpdateUrl = "https://api.service.example/index.php?c=app&a=appInfo";
		JsonRequest indexRequest = new JsonRequest(
				Request.Method.POST, checkUpdateUrl, new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						try {
							// optString gives an empty string for a missing key, so a reply
							// without status shows nothing.
							final String url = response.optString("url");
							//status :1为可选升级，2为强制升级
							String status = response.optString("status");
							if("1".equals(status)){
								AlertDialog dialog = new AlertDialog.Builder(UiMain.this).setMessage("有新版本可更新").setPositiveButton("确认", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										DeviceUtil.openBrowser(UiMain.this, url);
										try {
											// Sets the platform Dialog's private mShowing flag to
											// true, so the button's automatic dismiss goes ahead
											// and the optional dialog closes after opening the
											// browser.
											Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
											field.setAccessible(true);
											field.set(dialog, true);
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
								}).setNegativeButton("取消", null).create();
								dialog.show();
							}else if("2".equals(status)){
								AlertDialog dialog = new AlertDialog.Builder(UiMain.this).setMessage("有新版本可更新").setPositiveButton("确认", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {	
										DeviceUtil.openBrowser(UiMain.this, url);
										try {
											// Setting mShowing to false makes the automatic
											// dismiss treat the dialog as already hidden, so it
											// stays on screen after opening the browser.
											Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
											field.setAccessible(true);
											field.set(dialog, false);
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
								}).setCancelable(false).create();
								dialog.show();
							}
							
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						error.printStackTrace();
					}
				});
		MyApp.getInstance().addToRequestQueue(indexRequest);
	}
	void startDownloadService(String url){
		// Refuses to start a second download while the service instance reports a nonzero flag;
		// otherwise it starts the service with the "start" flag and the url.
		if(DownloadService.getInstance() != null  && DownloadService.getInstance().getFlag() != 0){
			Toast.makeText(this, "已经在下载", Toast.LENGTH_SHORT).show();
			return;
		}
		Intent it = new Intent(this, DownloadService.class);
		it.putExtra("flag", "start");
		it.putExtra("url", url);
		startService(it);
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Asks the push library whether this start came from tapping a notification; null means it
		// did not.
		XGPushClickedResult click = XGPushManager.onActivityStarted(this);		
		if(click != null){
			String cc = click.getCustomContent();
			if(cc != null){
				int length = cc.length();
				try {
					// An empty payload is skipped, and payload that is not valid JSON is only
					// logged.
					if(length != 0){
						JSONObject jsonObject =new JSONObject(cc);
						DebugLog.i("xinge getCustomContent :"+cc);
						// Copies every payload key into the intent as a string extra. For example,
						// {"class":"2","id":"5"} gives extras class=2 and id=5 and opens
						// UiStarDeatil.
						Iterator<String> ks = jsonObject.keys();
						Intent intent = new Intent(this,UiDetail.class);
						while (ks.hasNext()) {
							String key = ks.next();
							intent.putExtra(key, jsonObject.optString(key));
						}
						// Class "1" or any other value keeps UiDetail as the target; only "2"
						// switches to UiStarDeatil.
						if("1".equals(intent.getStringExtra("class"))){
							intent.setClass(this,UiDetail.class);
						}else if("2".equals(intent.getStringExtra("class"))){
							intent.setClass(this,UiStarDeatil.class);
						}
						startActivity(intent);
					}   
                } catch (JSONException e) {   
                    e.printStackTrace();   
                }  
			}
		}
	}
	@Override
	protected void onNewIntent(Intent intent) {
		DebugLog.i("Uimain ---onNewIntent");
		super.onNewIntent(intent);
		setIntent(intent);
	}
	@Override
	public void onStop() {
		super.onStop();

		XGPushManager.onActivityStoped(this);
	}	
	
	/**
	 * Shows msg as a toast through ToastHelper.
	 */
	public void toast(String msg) {
		ToastHelper.showToast(msg, this);
	}
}
