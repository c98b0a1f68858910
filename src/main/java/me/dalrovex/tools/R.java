package me.dalrovex.tools;

/**
 * 当前项目的各种资源 id。
 */
public final class R {
	public static final class anim {
		/** loading 进度条格式 */
		public static final int rotateloading=0x7f04000a;
		/** 界面初始化的时候进入的动画效果 */
		public static final int push_left_in=0x7f040005;
		/** 界面销毁的时候退出的动画效果  */
		public static final int push_left_out=0x7f040006;
		/** 下级页面进入动画效果  */
		public static final int push_right_in=0x7f040007;
		/** 下级页面退出动画效果  */
		public static final int push_right_out=0x7f040008;

		public static final int slide_in_from_bottom=0x7f040014;
		public static final int slide_in_from_top=0x7f040015;
		public static final int slide_out_to_bottom=0x7f040016;
		public static final int slide_out_to_top=0x7f040017;

	}
	public static final class attr {


		public static final int text1 = 0x7f010000;
		public static final int textColor1 = 0x7f010001;
		public static final int textSize1 = 0x7f010002;
		public static final int barColor = 0x7f010003;
		public static final int rimColor = 0x7f010004;
		public static final int rimWidth = 0x7f010005;
		public static final int spinSpeed = 0x7f010006;
		public static final int circleColor = 0x7f010007;
		public static final int barWidth = 0x7f010008;
		public static final int barLength = 0x7f010009;
		public static final int delayMillis = 0x7f01000a;
		public static final int contourColor = 0x7f01000b;
		public static final int contourSize = 0x7f01000c;

		public static final int ptrRefreshableViewBackground = 0x7f01000d;
		public static final int ptrHeaderBackground = 0x7f01000e;
		public static final int ptrHeaderTextColor = 0x7f01000f;
		public static final int ptrHeaderSubTextColor = 0x7f010010;
		public static final int ptrMode = 0x7f010011;
		public static final int ptrShowIndicator = 0x7f010012;
		public static final int ptrDrawable = 0x7f010013;
		public static final int ptrDrawableStart = 0x7f010014;
		public static final int ptrDrawableEnd = 0x7f010015;
		public static final int ptrOverScroll = 0x7f010016;
		public static final int ptrHeaderTextAppearance = 0x7f010017;
		public static final int ptrSubHeaderTextAppearance = 0x7f010018;
		public static final int ptrAnimationStyle = 0x7f010019;
		public static final int ptrScrollingWhileRefreshingEnabled = 0x7f01001a;
		public static final int ptrListViewExtrasEnabled = 0x7f01001b;
		public static final int ptrRotateDrawableWhilePulling = 0x7f01001c;
		public static final int ptrAdapterViewBackground = 0x7f01001d;
		public static final int ptrDrawableTop = 0x7f01001e;
		public static final int ptrDrawableBottom = 0x7f01001f;
	}
	public static final class drawable {
		public static final int emotionstore_progresscancelbtn = 0x7f02001d;

		public static final int bottonasdasas2 = 0x7f02000f;

		public static final int item_select_color =     0x7f0201db;

		public static final int xlistview_arrow = 0x7f0201b1;

		public static final int xd_detailyelow = 0x7f020103;

		public static final int sidebar_background = 0x7f020057;

		public static final int loading_progroess = 0x7f02002a;

		public static final int ll_loading = 0x7f020028;
		public static final int back_icon = 0x7f020001;

		public static final int icon_load = 0x7f020023;

		public static final int indicator_bg_bottom = 0x7f020026;

		public static final int indicator_bg_top = 0x7f020027;

		public static final int indicator_arrow = 0x7f020025;

		public static final int default_ptr_flip = 0x7f02001b;

		public static final int default_ptr_rotate = 0x7f02001c;

		public static final int circle_selected = 0x7f020016;

		public static final int circle_unselected = 0x7f020017;

		public static final int ic_launcher = 0x7f020021;

		public static final int ic_pullrefresh = 0x7f020022;

		public static final int xd_bg801 = 0x7f0200fd;

		public static final int xd_home_loading3 = 0x7f020110;

		public static final int white = 0x7f0201d7;

		public static final int white1 = 0x7f0201d8;

		public static final int white_gray_selector = 0x7f0200f7;

		public static final int gary = 0x7f0201da;

		public static final int bottonasdasas1 = 0x7f02000e;

		public static final int black = 0x7f0201d9;

		public static final int def_face111 = 0x7f02001a;

		public static final int def_face = 0x7f020019;

		public static final int blue = 0x7f0201d5;

		public static final int bg_login_bar = 0x7f0201d3;

		public static final int bg_login_bar_pressed = 0x7f0201d4;

		public static final int color_4 = 0x7f0201d6;

		public static final int national = 0x7f0201d2;

		public static final int no_face = 0x7f020032;

		public static final int shape_loading = 0x7f020051;

		public static final int xd_select_loginbg = 0x7f020154;
	}

	public static final class layout {
		/** ViewPager布局  */
		public static final int activity_view_pager = 0x7f030001;

		/** 加载的等待圆圈菊花 */
		public static final int common_loadbar = 0x7f030003;
		/** 图片滑动所用到的自定义 ContentView 布局 */
		public static final int item_ad = 0x7f030024;

		public static final int sort_item = 0x7f03004d;

		/** PullToRefresh 滑动刷新用到的部分 */
		public static final int pull_to_refresh_header_horizontal = 0x7f030048;
		/** PullToRefresh 滑动刷新用到的部分 */
		public static final int pull_to_refresh_header_vertical = 0x7f030049;

		public static final int xlistview_footer = 0x7f03009a;
		public static final int xlistview_header = 0x7f03009c;
	}
	public static final class string {
		public static final int xlistview_header_hint_normal=0x7f090000;
		public static final int xlistview_header_hint_ready=0x7f090001;
		public static final int xlistview_header_hint_loading=0x7f090002;
		public static final int xlistview_header_last_time=0x7f090003;
		public static final int xlistview_footer_hint_normal=0x7f090004;
		public static final int xlistview_footer_hint_ready=0x7f090005;

		public static final int pull_to_refresh_pull_label2 = 0x7f090006;
		public static final int pull_to_refresh_release_label2= 0x7f090007;
		public static final int pull_to_refresh_refreshing_label2= 0x7f090008;

		public static final int pull_to_refresh_from_bottom_pull_label = 0x7f090009;
		public static final int pull_to_refresh_from_bottom_release_label = 0x7f09000b;
		public static final int pull_to_refresh_from_bottom_refreshing_label = 0x7f09000a;

	}
	public static final class color {

		public static final int transparent = 0x7f070000;

		public static final int c_title = 0x7f070001;

		public static final int gray6 = 0x7f070002;
		public static final int t17 = 0x7f070003;

		public static final int t34 = 0x7f070004;

		public static final int white1 = 0x7f070005;

		public static final int white = 0x7f070006;

		public static final int ivory = 0x7f070007;

		public static final int lightyellow = 0x7f070008;

		public static final int yellow = 0x7f070009;

		public static final int snow = 0x7f07000a;

		public static final int floralwhite = 0x7f07000b;

		public static final int lemonchiffon = 0x7f07000c;

		public static final int cornsilk = 0x7f07000d;

		public static final int seashell = 0x7f07000e;

		public static final int lavenderblush = 0x7f07000f;

		public static final int papayawhip = 0x7f070010;

		public static final int blanchedalmond = 0x7f070011;

		public static final int mistyrose = 0x7f070012;

		public static final int bisque = 0x7f070013;

		public static final int moccasin = 0x7f070014;

		public static final int navajowhite = 0x7f070015;

		public static final int peachpuff = 0x7f070016;

		public static final int gold = 0x7f070017;

		public static final int pink = 0x7f070018;

		public static final int lightpink = 0x7f070019;

		public static final int orange = 0x7f07001a;

		public static final int lightsalmon = 0x7f07001b;

		public static final int darkorange = 0x7f07001c;

		public static final int coral = 0x7f07001d;

		public static final int hotpink = 0x7f07001e;

		public static final int tomato = 0x7f07001f;

		public static final int orangered = 0x7f070020;

		public static final int deeppink = 0x7f070021;

		public static final int fuchsia = 0x7f070022;

		public static final int magenta = 0x7f070023;

		public static final int red = 0x7f070024;

		public static final int oldlace = 0x7f070025;

		public static final int lightgoldenrodyellow = 0x7f070026;

		public static final int linen = 0x7f070027;

		public static final int antiquewhite = 0x7f070028;

		public static final int salmon = 0x7f070029;

		public static final int ghostwhite = 0x7f07002a;

		public static final int mintcream = 0x7f07002b;

		public static final int whitesmoke = 0x7f07002c;

		public static final int beige = 0x7f07002d;

		public static final int wheat = 0x7f07002e;

		public static final int sandybrown = 0x7f07002f;

		public static final int azure = 0x7f070030;

		public static final int honeydew = 0x7f070031;

		public static final int aliceblue = 0x7f070032;

		public static final int khaki = 0x7f070033;

		public static final int lightcoral = 0x7f070034;

		public static final int palegoldenrod = 0x7f070035;

		public static final int violet = 0x7f070036;

		public static final int darksalmon = 0x7f070037;

		public static final int lavender = 0x7f070038;

		public static final int lightcyan = 0x7f070039;

		public static final int burlywood = 0x7f07003a;

		public static final int plum = 0x7f07003b;

		public static final int gainsboro = 0x7f07003c;

		public static final int crimson = 0x7f07003d;

		public static final int palevioletred = 0x7f07003e;

		public static final int goldenrod = 0x7f07003f;

		public static final int orchid = 0x7f070040;

		public static final int thistle = 0x7f070041;

		public static final int lightgrey = 0x7f070043;

		public static final int lightgray = 0x7f070042;

		public static final int tan = 0x7f070044;

		public static final int chocolate = 0x7f070045;

		public static final int peru = 0x7f070046;

		public static final int indianred = 0x7f070047;

		public static final int mediumvioletred = 0x7f070048;

		public static final int silver = 0x7f070049;

		public static final int darkkhaki = 0x7f07004a;

		public static final int rosybrown = 0x7f07004b;

		public static final int mediumorchid = 0x7f07004c;

		public static final int darkgoldenrod = 0x7f07004d;

		public static final int firebrick = 0x7f07004e;

		public static final int powderblue = 0x7f07004f;

		public static final int lightsteelblue = 0x7f070050;

		public static final int paleturquoise = 0x7f070051;

		public static final int greenyellow = 0x7f070052;

		public static final int lightblue = 0x7f070053;

		public static final int darkgrey = 0x7f070055;

		public static final int darkgray = 0x7f070054;

		public static final int brown = 0x7f070056;

		public static final int sienna = 0x7f070057;

		public static final int darkorchid = 0x7f070058;

		public static final int palegreen = 0x7f070059;

		public static final int darkviolet = 0x7f07005a;

		public static final int mediumpurple = 0x7f07005b;

		public static final int lightgreen = 0x7f07005c;

		public static final int darkseagreen = 0x7f07005d;

		public static final int saddlebrown = 0x7f07005e;

		public static final int darkmagenta = 0x7f07005f;

		public static final int darkred = 0x7f070060;

		public static final int blueviolet = 0x7f070061;

		public static final int lightskyblue = 0x7f070062;

		public static final int skyblue = 0x7f070063;

		public static final int gray = 0x7f070064;

		public static final int grey = 0x7f070065;

		public static final int olive = 0x7f070066;

		public static final int purple = 0x7f070067;

		public static final int maroon = 0x7f070068;

		public static final int aquamarine = 0x7f070069;

		public static final int chartreuse = 0x7f07006a;

		public static final int lawngreen = 0x7f07006b;

		public static final int mediumslateblue = 0x7f07006c;

		public static final int lightslategrey = 0x7f07006e;

		public static final int lightslategray = 0x7f07006d;

		public static final int slategrey = 0x7f070070;

		public static final int slategray = 0x7f07006f;

		public static final int olivedrab = 0x7f070071;

		public static final int slateblue = 0x7f070072;

		public static final int dimgrey = 0x7f070074;

		public static final int dimgray = 0x7f070073;

		public static final int mediumaquamarine = 0x7f070075;

		public static final int cornflowerblue = 0x7f070076;

		public static final int cadetblue = 0x7f070077;

		public static final int darkolivegreen = 0x7f070078;

		public static final int indigo = 0x7f070079;

		public static final int mediumturquoise = 0x7f07007a;

		public static final int darkslateblue = 0x7f07007b;

		public static final int steelblue = 0x7f07007c;

		public static final int royalblue = 0x7f07007d;

		public static final int turquoise = 0x7f07007e;

		public static final int mediumseagreen = 0x7f07007f;

		public static final int limegreen = 0x7f070080;

		public static final int darkslategrey = 0x7f070082;

		public static final int darkslategray = 0x7f070081;

		public static final int seagreen = 0x7f070083;

		public static final int forestgreen = 0x7f070084;

		public static final int lightseagreen = 0x7f070085;

		public static final int dodgerblue = 0x7f070086;

		public static final int midnightblue = 0x7f070087;

		public static final int aqua = 0x7f070088;

		public static final int cyan = 0x7f070089;

		public static final int springgreen = 0x7f07008a;

		public static final int lime = 0x7f07008b;

		public static final int mediumspringgreen = 0x7f07008c;

		public static final int darkturquoise = 0x7f07008d;

		public static final int deepskyblue = 0x7f07008e;

		public static final int darkcyan = 0x7f07008f;

		public static final int teal = 0x7f070090;

		public static final int green = 0x7f070091;

		public static final int darkgreen = 0x7f070092;

		public static final int blue = 0x7f070093;

		public static final int mediumblue = 0x7f070094;

		public static final int darkblue = 0x7f070095;

		public static final int navy = 0x7f070096;

		public static final int black = 0x7f070097;
	}

	public static final class dimen {

		public static final int huge_font = 0x7f08000b;

		public static final int large_font = 0x7f08000a;

		public static final int medium2_font = 0x7f080009;

		public static final int medium_font = 0x7f080008;

		public static final int medium1_font = 0x7f080007;

		public static final int small_font = 0x7f080006;

		public static final int indicator_right_padding = 0x7f080000;

		public static final int indicator_internal_padding = 0x7f080002;

		public static final int indicator_corner_radius = 0x7f080001;

		public static final int header_footer_top_bottom_padding = 0x7f080004;

		public static final int header_footer_left_right_padding = 0x7f080003;

		public static final int micro_font = 0x7f080005;

		public static final int title_bar_height = 0x7f08000c;

		public static final int bottom_bar_height = 0x7f08000d;

		public static final int normal_bar_height = 0x7f08000e;

		public static final int setting_bar_height = 0x7f08000f;
	}

	public static final class id {

		public static final int title = 0x7f060101;

		public static final int fl_inner = 0x7f0600ec;

		public static final int pull_to_refresh_image = 0x7f0600ed;

		public static final int pull_to_refresh_progress = 0x7f0600ee;

		public static final int pull_to_refresh_text = 0x7f0600ef;

		public static final int pull_to_refresh_sub_text = 0x7f0600f0;

		public static final int pw_spinner = 0x7f06004c;

		public static final int catalog = 0x7f060100;

		public static final int view_pager = 0x7f06004a;

		public static final int iv_content = 0x7f0600b2;

		public static final int webview = 0x7f06000a;

		public static final int scrollview = 0x7f06000b;

		public static final int gridview = 0x7f060009;

		public static final int flip = 0x7f060008;

		public static final int rotate = 0x7f060007;

		public static final int pullUpFromBottom = 0x7f060006;

		public static final int pullDownFromTop = 0x7f060005;

		public static final int manualOnly = 0x7f060004;

		public static final int both = 0x7f060003;

		public static final int pullFromEnd = 0x7f060002;

		public static final int pullFromStart = 0x7f060001;

		public static final int disabled = 0x7f060000;

		public static final int hasloaded = 0x7f06000f;

		public static final int is_circle = 0x7f060010;

		public static final int with_loading = 0x7f06000d;

		public static final int checkable_checkbox = 0x7f06000c;

		public static final int with_old = 0x7f060012;

		public static final int with_failed = 0x7f060011;

		public static final int xlistview_header_text = 0x7f0601ff;

		public static final int xlistview_header_content = 0x7f0601fd;

		public static final int xlistview_header_arrow = 0x7f0601fe;

		public static final int xlistview_header_hint_textview = 0x7f060201;

		public static final int xlistview_header_progressbar = 0x7f060200;

		public static final int xlistview_header_time = 0x7f060202;

		public static final int xlistview_footer_content = 0x7f0601f9;

		public static final int xlistview_footer_hint_textview = 0x7f0601fb;

		public static final int xlistview_footer_progressbar = 0x7f0601fa;

		public static final int iv_scale_type = 0x7f06000e;
	}

	/*
	 * ProgressWheel 与 PullToRefresh 的自定义属性数组及其下标
	 */
	public static final class styleable {

		public static final int[] PullToRefresh = {
				0x7f01000d,0x7f01000e,0x7f01000f,0x7f010010, 0x7f010011, 0x7f010012, 0x7f010013,
				0x7f010014, 0x7f010015, 0x7f010016, 0x7f010017, 0x7f010018, 0x7f010019,
				0x7f01001a, 0x7f01001b, 0x7f01001c,0x7f01001d,0x7f01001e,0x7f01001f};

		public static final int[] ProgressWheel = {
				0x7f010000, 0x7f010001, 0x7f010002, 0x7f010003, 0x7f010004, 0x7f010005, 0x7f010006,
				0x7f010007, 0x7f010008, 0x7f010009, 0x7f01000a, 0x7f01000b, 0x7f01000c};

		public static final int ProgressWheel_text1 = 0;
		public static final int ProgressWheel_textColor1 = 1;
		public static final int ProgressWheel_textSize1 = 2;
		public static final int ProgressWheel_barColor = 3;
		public static final int ProgressWheel_rimColor = 4;
		public static final int ProgressWheel_rimWidth = 5;
		public static final int ProgressWheel_spinSpeed = 6;
		public static final int ProgressWheel_circleColor = 7;
		public static final int ProgressWheel_barWidth = 8;
		public static final int ProgressWheel_barLength = 9;
		public static final int ProgressWheel_delayMillis = 10;
		public static final int ProgressWheel_contourColor = 11;
		public static final int ProgressWheel_contourSize = 12;

		public static final int PullToRefresh_ptrAdapterViewBackground = 16;

		public static final int PullToRefresh_ptrAnimationStyle = 12;

		public static final int PullToRefresh_ptrDrawable = 6;

		public static final int PullToRefresh_ptrDrawableBottom = 18;

		public static final int PullToRefresh_ptrDrawableEnd = 8;

		public static final int PullToRefresh_ptrDrawableStart = 7;

		public static final int PullToRefresh_ptrDrawableTop = 17;

		public static final int PullToRefresh_ptrHeaderBackground = 1;

		/**
		 * <p>The foreground color of the sub-header text.</p>
		 */
		public static final int PullToRefresh_ptrHeaderSubTextColor = 3;

		public static final int PullToRefresh_ptrHeaderTextAppearance = 10;

		public static final int PullToRefresh_ptrHeaderTextColor = 2;

		public static final int PullToRefresh_ptrListViewExtrasEnabled = 14;

		public static final int PullToRefresh_ptrMode = 4;

		public static final int PullToRefresh_ptrOverScroll = 9;

		public static final int PullToRefresh_ptrRefreshableViewBackground = 0;

		public static final int PullToRefresh_ptrRotateDrawableWhilePulling = 15;

		/**
		 * 可以在刷新过程中设置可拖拽
		 */
		public static final int PullToRefresh_ptrScrollingWhileRefreshingEnabled = 13;

		public static final int PullToRefresh_ptrShowIndicator = 5;

		/**
		 * <p> The style to apply to the text in the sub-header. </p>
		 */
		public static final int PullToRefresh_ptrSubHeaderTextAppearance = 11;
	}

	public static final class style {

		/**
		 * 附加基本样式到Dialog
		 */
		public static final int tdialog = 0x7f0a0000;
	}

}
