/*
 * Activity screen that edits the signed-in user's profile: nickname, email, gender, birthday with
 * a derived age, region and avatar. init binds the views, reads a Me object from the launching
 * intent and parses the cached region list from preference ADDR. It then seeds the calendar,
 * region and sex code, and refreshUi fills the fields. The option button calls pub, which posts
 * the text fields, sex code and region ids through Volley. The avatar path runs from the picker
 * popup through onActivityResult, postPropic and decodeFile to postFace, which uploads the file
 * with AsyncHttpClient; fields such as cal, region, sex, f_cam and f_su carry state between these
 * steps.
 */
package com.evnevia.xindong.ui.me;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.JsonSyntaxException;
import com.evnevia.xindong.base.BaseActivity;
import com.evnevia.xindong.base.MyApp;
import com.evnevia.xindong.entity.Me;
import com.evnevia.xindong.entity.Region;
import com.evnevia.xindong.sync.JsonRequest;
import com.evnevia.xindong.ui.UiSelectRegion;
import com.evnevia.xindong.util.Blur;
import com.evnevia.xingdong.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import me.dalrovex.tools.base.CommonAdapter;
import me.dalrovex.tools.util.DebugLog;
import me.dalrovex.tools.util.DeviceUtil;
import me.dalrovex.tools.util.IOUtil;
import me.dalrovex.tools.util.ImageLoadHelper;
import me.dalrovex.tools.util.MeasureHelper;
import me.dalrovex.tools.util.PicturesChamfer;
import me.dalrovex.tools.util.ScalingUtilities;
import me.dalrovex.tools.util.StringUtil;
import me.dalrovex.tools.util.ViewHolder;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UiModify extends BaseActivity {
	/**
	 * Built on the first showPicPicker call and reused afterwards, so its button listeners are
	 * wired only once.
	 */
	PopupWindow popPicker;
	/**
	 * Filled by getRegion; init searches it for the user's province id.
	 */
	List<Region> regions;

	private ListView mSexList;
	private TextView tvtitle;
	private TextView tvopt;
	private FrameLayout btnopt;
	private ImageView ivbackicon;
	private FrameLayout btnback;
	private RelativeLayout rltitle1;
	private ImageView iv_face;
	private ImageView iv_blur_face;
	private TextView edtbrithday;
	private TextView edtyearold;
	private TextView edtarea;
	/**
	 * Holds the birthday being edited. init assigns it before refreshUi calls updateDate, and the
	 * date dialog both starts from it and writes back into it.
	 */
	Calendar cal;

	private TextView edtnickname, tv_qq;
	private EditText edtemail;
	private TextView edtgender;
	private FrameLayout flsex;

	private View mSexListView;
	private PopupWindow selectSexPop;

	private String nickname;
	private String email;
	private String gender;
	Me meInfo;
	/**
	 * Copies the picked date into cal, then recomputes the birthday text and the age. The month is
	 * zero-based, as both DatePicker and Calendar use it.
	 */
	private DatePickerDialog.OnDateSetListener listener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
			cal.set(Calendar.YEAR, year);
			cal.set(Calendar.MONTH, month);
			cal.set(Calendar.DAY_OF_MONTH, dayOfMonth);

			updateDate();
		}
	};
	/**
	 * The same pattern parses the stored birthday in init and formats the displayed one in
	 * updateDate, so the text sent by pub keeps the stored format.
	 */
	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

	/**
	 * Set to true once a blurred copy of the avatar has been produced; refreshUi skips refreshFace
	 * while it is true.
	 */
	boolean hasFace = false;

	private List<String> sexs = new ArrayList<String>();
	/**
	 * Sex code, "1" or "2". It is taken from meInfo in init and from the list position in
	 * initGender.
	 */
	private String sex = "1";

	/**
	 * f_cam is the camera's output target. f_su is the file that will be uploaded, and postPropic
	 * swaps it for a scaled copy.
	 */
	File f_cam = null;
	File f_su = null;
	/**
	 * A city Region whose parent is its province; pub sends the parent id as province and its own
	 * id as city.
	 */
	Region region = null;

	@Override
	protected int getLayoutRes() {
		return R.layout.ui_me_modify;
	}

	@Override
	public void init() {
		// Must run first, because every later step writes to the views it looks up.
		initialize();
		setTitle("修改资料");
		// Taken from the "me" extra; the rest of init calls its getters directly.
		meInfo = (Me) getIntent().getSerializableExtra("me");
		setOptListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				pub();
			}
		});
		getRegion();
		// A missing or unparsable birthday falls back to the current date. updateDate then shows
		// today with age 0, since the years, months and days are all equal.
		try {
			String str = meInfo.getBirthday();
			Date date = sdf.parse(str);
			cal = Calendar.getInstance();
			cal.setTime(date);
		} catch (Exception e) {
			cal = Calendar.getInstance();
			e.printStackTrace();
		}

		// Looks up the province by id. If nothing matches, rg stays null and the dereference below
		// lands in the catch, which substitutes a fixed city with id "1" under province "6".
		try {
			Region rg = null;
			for (int i = 0; i < regions.size(); i++) {
				Region temp = regions.get(i);
				if (meInfo.getProvince().equals(temp.getId())) {
					rg = temp;
					break;
				}
			}
			this.region = rg.getClild(meInfo.getCity());
			edtarea.setText(rg.getName() + rg.getClild(meInfo.getCity()).getName());
		} catch (Exception e) {
			region = new Region();
			region.setName("广州");
			region.setId("1");
			region.setParent(new Region("6", "广东", null));
			edtarea.setText("广东 广州");
			e.printStackTrace();
		}
		// Overrides the default "1" before initGender and refreshUi read it.
		sex = meInfo.getSex();

		initGender();
		refreshUi();
	}

	private void pub() {
		nickname = edtnickname.getText().toString();
		// A blank nickname stops the save before any request is built.
		if (StringUtil.isBlank(nickname)) {
			toast("昵称不能为空!");
			return;
		} else {
			email = edtemail.getText().toString();
			gender = edtgender.getText().toString();
			// Derived from the displayed label rather than the sex field: the male label gives "1"
			// and any other text gives "2".
			String sex = null;
			if ("男".equals(gender)) {
				sex = "1";
			} else
				sex = "2";
			// Birthday and age are sent exactly as updateDate formatted them on screen.
			String birthday = edtbrithday.getText().toString();
			String age = edtyearold.getText().toString();

			String index_tag = "Modify";
			String index_url = "http://api.app.example/index.php?m=api&c=member&a=updateMemberInfo";
			JsonRequest indexRequest = new JsonRequest(Request.Method.POST, index_url, new Response.Listener<JSONObject>() {

				@Override
				public void onResponse(JSONObject response) {
					// Status 1 opens UiModifyNickName in mode 3 with request code 1312, handled in
					// onActivityResult. Any other status hides the load bar, reports success, sets
					// RESULT_OK and closes the screen.
					if (1 == response.optInt("status")) {
						Bundle params = new Bundle();
						params.putString("face", meInfo.getUser_pic_url());
						params.putString("oldNickName", nickname);
						params.putInt("mode", 3);
						overlayForResult(UiModifyNickName.class, 1312, params);
					} else {
						hideLoadBar();
						toast("修改成功!");
						setResult(RESULT_OK);
						finish();
					}
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					hideLoadBar();
					// A JSON parsing cause gets the JSON error text; every other cause is reported
					// as a network error.
					if (error.getCause() instanceof JsonSyntaxException || error.getCause() instanceof JSONException) {
						toast(getString(R.string.jsonerr));
					} else {
						toast(getString(R.string.networkerr));
					}
				}
			});
			indexRequest.put("uid", loadP("userid"));
			indexRequest.put("nickname", nickname);
			indexRequest.put("email", email);
			// If region or its parent is null, a toast is shown but the request is still queued
			// without the province and city keys.
			try {
				indexRequest.put("province", region.getParent().getId());
				indexRequest.put("city", region.getId());
			} catch (Exception e) {
				toast("地区不对");
				e.printStackTrace();
			}
			indexRequest.put("age", age);
			indexRequest.put("sex", sex);
			indexRequest.put("birthday", birthday);
			indexRequest.put("v", "0.9.2");
			MyApp.getInstance().addToRequestQueue(indexRequest, index_tag);

		}
	}

	/**
	 * 显示时间
	 */
	private void updateDate() {

		// Example: with a birthday in month index 7 and today in month index 2, thirty calendar
		// years apart, the year difference 30 is reduced to 29 because the birthday has not yet
		// come this year.
		edtbrithday.setText(sdf.format(cal.getTime()));

		Calendar cal2 = Calendar.getInstance();

		int age = cal2.get(Calendar.YEAR) - cal.get(Calendar.YEAR);
		// the birthday is still to come this year
		if (cal2.get(Calendar.MONTH) < cal.get(Calendar.MONTH)
				|| cal2.get(Calendar.MONTH) == cal.get(Calendar.MONTH) && cal2.get(Calendar.DAY_OF_MONTH) < cal.get(Calendar.DAY_OF_MONTH)) {
			age--;
		}
		edtyearold.setText(age + "");

	}

	/**
	 * 选择时间
	 * 
	 * @param v
	 */
	public void toPickBirthBay(View v) {
		// The dialog opens on cal's current date, and its result goes to listener.
		new DatePickerDialog(UiModify.this, listener, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),
				cal.get(Calendar.DAY_OF_MONTH)).show();
	}

	private void refreshUi() {
		edtnickname.setText(meInfo.getUser_nickname());
		edtemail.setText(meInfo.getUser_email());
		tv_qq.setText(meInfo.getQqname());
		// This label is overwritten just below from the sex field, so the sex field decides what
		// is shown.
		edtgender.setText("1".equals(meInfo.getSex()) ? "男" : "女");
		if (!hasFace) {
			refreshFace();
		}
		if ("1".equals(sex)) {
			edtgender.setText("男");
		} else {
			edtgender.setText("女");
		}
		updateDate();
	}

	public void refreshFace() {
		refreshFace(null);
	}

	/**
	 * A non-blank tempurl wins over the profile's picture URL; if both are blank the bundled
	 * placeholder drawable is shown instead.
	 */
	public void refreshFace(String tempurl) {
		String faceurl = "";
		if (!StringUtil.isBlank(tempurl)) {
			faceurl = tempurl;
		} else if (!StringUtil.isBlank(meInfo.getUser_pic_url())) {
			faceurl = meInfo.getUser_pic_url();
		}
		if ("".equals(faceurl)) {
			iv_face.setImageResource(me.dalrovex.tools.R.drawable.xd_select_loginbg);
		} else {
			ImageLoadHelper.getImageLoader().displayImage(faceurl, iv_face, ImageLoadHelper.getRoundImageOptions(),
					new ImageLoadHelper.AnimateFirstDisplayListener() {
						@Override
						public void onLoadingComplete(String imageUri, View view, final Bitmap loadedImage) {
							super.onLoadingComplete(imageUri, view, loadedImage);
							// The copy and the blur with radius 20 run off the UI thread; only the
							// finished bitmap is posted back to set the background image.
							new Thread(new Runnable() {
								@Override
								public void run() {
									if (loadedImage != null) {
										Bitmap copy = Bitmap.createBitmap(loadedImage, 0, 0, loadedImage.getWidth(),
												loadedImage.getHeight());
										if (copy != null) {
											final Bitmap newImg1 = Blur.fastblur(UiModify.this, copy, 20);
											runOnUiThread(new Runnable() {
												@Override
												public void run() {
													iv_blur_face.setImageBitmap(newImg1);
													setProgressBarIndeterminateVisibility(false);
												}
											});
											hasFace = true;
										}
									}
								}
							}).start();
						}
					});
		}
	}

	/**
	 * Parses the JSON array stored under ADDR into id, name and citys fields. On malformed or
	 * absent data the entries read before the error stay and the rest are dropped; an empty list
	 * makes init fall back to the default region.
	 */
	public List<Region> getRegion() {
		String addr = loadP("ADDR");
		regions = new ArrayList<Region>();
		
		try {
			JSONArray jsonArray = new JSONArray(addr);
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				Region r = new Region();
				r.setId(jsonObject.optString("id"));
				r.setName(jsonObject.optString("name"));
				r.setCitys(jsonObject.optString("citys"));
				regions.add(r);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return regions;
	}

	public void toBindQQ(View v) {
	}

	/**
	 * The labels are added only while the list is empty, so repeated calls do not duplicate them.
	 */
	private void initGender() {
		mSexListView = LayoutInflater.from(this).inflate(R.layout.common_listview, null);
		mSexList = (ListView) mSexListView.findViewById(R.id.lv_content);
		if (sexs.size() == 0) {
			sexs.add("男");
			sexs.add("女");
		}
		mSexList.setAdapter(new CommonAdapter<String>(sexs, this, R.layout.common_textview) {

			@Override
			public void convert(View convertView, String bean, int position) {
				ViewHolder.setText(convertView, R.id.tv_value, bean);
			}

		});
		mSexList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Position 0 gives sex "1" and position 1 gives "2", matching the order of the
				// labels; the modulo keeps the index within the list.
				sex = position + 1 + "";
				edtgender.setText(sexs.get(position % sexs.size()));
				closeSelectSexPop();
			}
		});
	}

	public void showGenderPop(View v) {
		showSelectSexPop();
	}

	private void initSelectSexPop() {
		if (selectSexPop == null) {
			// Created once, with its width taken from flsex at first display, when the layout is
			// already measured; later calls reuse it.
			selectSexPop = new PopupWindow(mSexListView, flsex.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT, true);
			selectSexPop.setOutsideTouchable(true);
			selectSexPop.setBackgroundDrawable(new BitmapDrawable());
			selectSexPop.setFocusable(true);
		}
	}

	private void showSelectSexPop() {
		initSelectSexPop();
		// Hides the keyboard so it does not cover the drop-down under the gender row.
		DeviceUtil.hideSoftInput(UiModify.this);
		if (selectSexPop != null) {
			selectSexPop.showAsDropDown(flsex, 0, -1);
		}
	}

	private void closeSelectSexPop() {
		if (selectSexPop != null) {
			selectSexPop.dismiss();
		}
	}

	private void initialize() {
		this.tvtitle = ((TextView) findViewById(R.id.tv_title));
		this.tvopt = ((TextView) findViewById(R.id.tv_opt));
		this.btnopt = ((FrameLayout) findViewById(R.id.btn_opt));
		this.ivbackicon = ((ImageView) findViewById(R.id.iv_back_icon));
		this.btnback = ((FrameLayout) findViewById(R.id.btn_back));
		this.rltitle1 = ((RelativeLayout) findViewById(R.id.rl_title_1));
		this.iv_face = ((ImageView) findViewById(R.id.iv_face));
		this.iv_blur_face = ((ImageView) findViewById(R.id.iv_blur_face));
		this.edtnickname = ((TextView) findViewById(R.id.edt_nickname));
		this.edtemail = ((EditText) findViewById(R.id.edt_email));
		this.edtarea = ((TextView) findViewById(R.id.edt_area));
		this.edtgender = ((TextView) findViewById(R.id.edt_gender));
		this.flsex = ((FrameLayout) findViewById(R.id.fl_sex));
		this.edtbrithday = ((TextView) findViewById(R.id.edt_brith_day));
		this.edtyearold = ((TextView) findViewById(R.id.edt_year_old));
		this.tv_qq = ((TextView) findViewById(R.id.tv_qq));
	}

	@Override
	public void update(boolean isShowLoading) {

	}

	public void toModifyArea(View v) {
		// Request code 339 is handled in onActivityResult, which reads the chosen Region.
		overlayForResult(UiSelectRegion.class, 339);
	}

	public void modifyFace(View v) {
		showPicPicker();
	}

	private void showPicPicker() {
		int height = (int) MeasureHelper.convertDpToPixel(150f, this);
		if (popPicker == null) {
			View dialog = LayoutInflater.from(this).inflate(R.layout.dialog_pic_picker, null);
			popPicker = new PopupWindow(dialog);
			popPicker.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
			popPicker.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
			popPicker.setContentView(dialog);
			popPicker.setOutsideTouchable(true);
			popPicker.setBackgroundDrawable(new BitmapDrawable());
			popPicker.setFocusable(true);

			Button btn_from_ablum = (Button) dialog.findViewById(R.id.btn_from_ablum);
			Button btn_from_camera = (Button) dialog.findViewById(R.id.btn_from_camera);
			Button btn_cancel = (Button) dialog.findViewById(R.id.btn_cancel);

			btn_from_ablum.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					pickFromAblum();
				}
			});
			btn_from_camera.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					pickFromCamera();
				}
			});
			btn_cancel.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (popPicker != null) {
						popPicker.dismiss();
					}
				}
			});
		}
		// Anchored to the bottom left of ll_main, full width.
		popPicker.showAtLocation((View) findViewById(R.id.ll_main), Gravity.BOTTOM | Gravity.LEFT, 0, 0);
	}

	/**
	 * 拍照获得头像
	 */
	private void pickFromCamera() {
		Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		try {
			// A temp JPEG in the app cache directory; the camera writes into it through
			// EXTRA_OUTPUT, and request code 2 returns here.
			f_cam = File.createTempFile("avatar", ".jpg", IOUtil.getAppCacheDir(this));
			if (!f_cam.exists()) {
				f_cam.getParentFile().mkdirs();
			}
			cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(f_cam));
			startActivityForResult(cameraIntent, 2);
		} catch (IOException e) {
			e.printStackTrace();
			toast("无法保存头像，操作取消");
		}
	}

	private void pickFromAblum() {
		// 通过Intent.ACTION_GET_CONTENT打开系统图片选择器,只选择image/*类型
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,

		"image/*");
		// Request code 1 is resolved to a file path in onActivityResult.
		startActivityForResult(intent, 1);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {// 相册选取
		case 1:
			if (resultCode == RESULT_OK) {
				// 选择图片路径的处理
				Uri originalUri = data.getData();

				getContentResolver();
				// 通过内容提供者查询Uri对应的数据
				String[] proj = { MediaStore.Images.Media.DATA };
				// Asks the content provider for the file path of the chosen image.
				Cursor cursor = managedQuery(originalUri, proj, null, null, null);
				if (cursor == null) {
					// Without a cursor the URI's own path is used as the file.
					f_su = new File(originalUri.getPath());
					postPropic(resultCode);
				} else {
					// 从指定Uri里面取出path
					int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
					cursor.moveToFirst();
					// 最终获取到的指定的图片路径
					String path = cursor.getString(column_index);
					if (!StringUtil.isBlank(path)) {
						File temp = new File(path);
						try {
							// The picked image is copied into a cache temp file first, so the
							// later rotate and scale steps work on the copy.
							f_su = File.createTempFile("avatar", ".jpg", IOUtil.getAppCacheDir(this));
							IOUtil.copyfile(temp, f_su, true);
							postPropic(resultCode);
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			}
			break;
		case 2:// 相机拍照
			if (resultCode == RESULT_OK) {
				f_su = f_cam;
				postPropic(resultCode);
			}
			break;
		case 3:// 裁剪
			if (resultCode == RESULT_OK) {

				// Reuses whatever f_su currently holds.
				postPropic(resultCode);
			}
			break;
		case 339:// 地区选择
			if (resultCode == RESULT_OK) {
				// The region screen returns the city under "ResultRec"; its parent supplies the
				// province name.
				region = (Region) data.getSerializableExtra("ResultRec");
				edtarea.setText(region.getParent().getName() + " " + region.getName());
			}
			break;
		case 1312:// 昵称
			if (resultCode == RESULT_OK) {
				// Set by UiModifyNickName after the status-1 branch of pub.
				nickname = data.getStringExtra("nickname");
				edtnickname.setText(nickname);
			}
			break;
		default:
			break;
		}
	}

	private void postPropic(int resultCode) {
		showLoadBar();
		// Rotation runs before the existence check below.
		PicturesChamfer.rotatePic(f_su);
		if (popPicker != null) {
			popPicker.dismiss();
		}
		if (resultCode == RESULT_OK) {
			if (!f_su.exists()) {
				// A missing file stops the upload: the parent directory is created, the load bar
				// is hidden and the user is told the file was not found.
				f_su.getParentFile().mkdirs();
				hideLoadBar();
				toast("找不到文件");
			} else {
				new Thread() {
					public void run() {
						super.run();
						try {
							// Scaling runs on a worker thread; postFace is posted back to the UI
							// thread with the resized file.
							f_su = new File(decodeFile(f_su.getAbsolutePath()));
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									postFace();
								}
							});
						} catch (Exception e) {
							e.printStackTrace();
							toast(e.getMessage());
						}
					}
				}.start();
			}
		}
	}

	/**
	 * Sends uid and the image file as one POST. A response containing "image" counts as success:
	 * the value is saved under userface, the local file is shown as the face and RESULT_OK is set.
	 * Other replies show a retry toast, and a transport failure only hides the load bar.
	 */
	private void postFace() {
		showLoadBar();
		AsyncHttpClient client = new AsyncHttpClient();
		String info_url = "http://api.app.example/index.php?m=api&c=member&a=updateIcon";
		RequestParams params = new RequestParams();
		try {
			params.put("uid", loadP("userid"));
			// Adding a File here can throw FileNotFoundException, which the catch below reports.
			params.put("image", f_su);
			client.post(info_url, params, new AsyncHttpResponseHandler() {

				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					String response = new String(responseBody);
					hideLoadBar();
					DebugLog.i("json result" + response);
					try {
						JSONObject jsonObject = new JSONObject(response);
						if (jsonObject.has("image")) {
							String image = jsonObject.optString("image");
							saveP("userface", image);
							refreshFace(ImageLoadHelper.translateLoaclImageDirFormat(f_su.getAbsolutePath()));
							setResult(RESULT_OK);
						} else {
							toast("上传失败,请重新尝试");
						}
					} catch (JSONException e) {
						toast("上传失败,请重新尝试");
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
					hideLoadBar();
				}
			});
		} catch (FileNotFoundException e) {
			hideLoadBar();
			toast("文件没有找到");
			e.printStackTrace();
		} catch (Exception e) {
			hideLoadBar();
			toast("发生其他错误..抱歉~");
			e.printStackTrace();
		}
	}

	/**
	 * Fit box for a portrait picture; decodeFile swaps the two values for a picture that is not
	 * vertical.
	 */
	private final int DESIREDWIDTH = 720;
	private final int DESIREDHEIGHT = 1280;

	/**
	 * Returns either the original path or a new JPEG written at quality 80 to the cache directory.
	 * Example: a landscape photo decoded at 1000 by 600 exceeds 800, so it is scaled to fit 1280
	 * by 720 and saved; one decoded at 700 by 500 returns the original path unchanged.
	 */
	private String decodeFile(String path) {
		String strMyImagePath = null;
		Bitmap scaledBitmap = null;
		File f = null;
		int dw = DESIREDWIDTH, dh = DESIREDHEIGHT;
		boolean isVeri = ScalingUtilities.isVertical(path);
		try {
			if (!isVeri) {
				dw = DESIREDHEIGHT;
				dh = DESIREDWIDTH;
			}
			// Part 1: Decode image
			Bitmap unscaledBitmap = ScalingUtilities.decodeFile(path, dw, dh, ScalingUtilities.ScalingLogic.FIT);

			if (!(unscaledBitmap.getWidth() <= 800 && unscaledBitmap.getHeight() <= 800)) {
				// Part 2: Scale image
				scaledBitmap = ScalingUtilities.createScaledBitmap(unscaledBitmap, dw, dh,
						ScalingUtilities.ScalingLogic.FIT);
			} else {
				unscaledBitmap.recycle();
				return path;
			}

			// Store to tmp file
			f = File.createTempFile("avatar", ".jpg", IOUtil.getAppCacheDir(this));
			strMyImagePath = f.getAbsolutePath();
			FileOutputStream fos = null;
			try {
				fos = new FileOutputStream(f);

				scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 80, fos);

				fos.flush();
				fos.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}

			scaledBitmap.recycle();
		} catch (Throwable e) {
		}

		// An error before the temp file is created leaves strMyImagePath null, so the original
		// path is used.
		if (strMyImagePath == null) {
			return path;
		}
		return strMyImagePath;

	}
}
