/*
 * Starts gallery picking, camera capture and cropping through startActivityForResult, then turns
 * the matching activity result into a File for a SelectPicListerner. The host activity must pass
 * its onActivityResult arguments to handlerFromAblum, together with the temp file that
 * startPhotoZoom or pickFromCamera returned, because camera and crop results are read from those
 * files rather than from the Intent. Temp files are created in the app cache dir from IOUtil.
 */
package me.dalrovex.tools.widget;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.IOException;

import me.dalrovex.tools.util.IOUtil;
import me.dalrovex.tools.util.StringUtil;

public class SelectPicHelper {

	/**
	 * Request codes matched in handlerFromAblum; the host must not use them for its own requests.
	 */
	public static final int REQ_ABLUM = 1;
	public static final int REQ_CAMERA = 2;
	public static final int REQ_ZOOM = 3;
	SelectPicListerner selectPicListerner;

	/**
	 * Creates an empty avatar*.jpg temp file, asks the cropper to write into it, and returns that
	 * file; if the file can't be created, an Exception with a user-facing message is thrown
	 * instead.
	 */
	public static File startPhotoZoom(Activity activity, Uri uri, int aspectX,
			int aspectY, int outputX, int outputY) throws Exception {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("scale", true);
		intent.putExtra("scaleUpIfNeeded", true);
		intent.putExtra("aspectX", 3);
		intent.putExtra("aspectY", 4);
		intent.putExtra("outputX", 450);
		intent.putExtra("outputY", 600);
		// The crop result is read back from the file passed as "output", which this method
		// returns; the caller keeps it and passes it to handlerFromAblum with REQ_ZOOM. So the
		// cropper is asked to write that file, not to return the bitmap in the result.
		intent.putExtra("return-data", false);

		try {
			File f_su = File.createTempFile("avatar", ".jpg", IOUtil
					.getAppCacheDir(activity));
			if (!f_su.exists()) {
				f_su.getParentFile().mkdirs();
			}
			intent.putExtra("output", Uri.fromFile(f_su));
			activity.startActivityForResult(intent, REQ_ZOOM);
			return f_su;
		} catch (IOException e) {
			e.printStackTrace();
		}
		throw new Exception("无法保存图片，操作取消");
	}

	public static File startPhotoZoom(Activity activity, Uri uri)
			throws Exception {
		return startPhotoZoom(activity, uri, 1, 1, 600, 600);
	}

	/** 通过相机选择 **/
	private static File pickFromCamera(Activity activity) throws Exception {

		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		try {
			File f_cam = File.createTempFile("avatar", ".jpg", IOUtil
					.getAppCacheDir(activity));
			if (!f_cam.exists()) {
				f_cam.getParentFile().mkdirs();
			}
			// The camera writes the full image to this file, so REQ_CAMERA reads resultFile and
			// not the returned Intent.
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(f_cam));
			activity.startActivityForResult(intent, REQ_CAMERA);
			return f_cam;
		} catch (IOException e) {
			e.printStackTrace();
		}
		throw new Exception("无法保存图片，操作取消");
	}

	/** 通过相册选择 */
	private static void pickFromAblum(Activity activity) {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				"image/*");
		activity.startActivityForResult(intent, REQ_ABLUM);
	}

	public SelectPicHelper(SelectPicListerner selectPicListerner) {
		this.selectPicListerner = selectPicListerner;
	}

	/** 处理相册、相机及裁剪的返回结果 */
	public void handlerFromAblum(Activity activity, File resultFile,
			int requestCode, int resultCode, Intent data) {
		File f_su = null;
		// Any result other than RESULT_OK, such as a cancel, gives no callback.
		switch (requestCode) {
		case REQ_ABLUM:
			if (resultCode == Activity.RESULT_OK) {
				// A gallery pick is resolved from its data URI to a file path through the DATA
				// column.
				Uri originalUri = data.getData();
				ContentResolver resolver = activity.getContentResolver();
				String[] proj = { MediaStore.Images.Media.DATA };

				Cursor cursor = activity.managedQuery(originalUri,
						proj, null, null, null);

				// With no cursor, the URI path itself is used as the file, with no copy.
				if (cursor == null) {
					f_su = new File(originalUri.getPath());
					if (selectPicListerner != null) {
						selectPicListerner.handler(f_su);
					}
					break;
				}
				int column_index = cursor
						.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				cursor.moveToFirst();
				String path = cursor.getString(column_index);
				// A blank path ends the pick with no callback.
				if (StringUtil.isBlank(path)) {
					break;
				}
				File temp = new File(path);
				// The picked image is copied into a fresh temp file, so the listener always gets a
				// file in the app cache dir.
				try {
					f_su = File.createTempFile("avatar", ".jpg",
							IOUtil.getAppCacheDir(activity));
					IOUtil.copyfile(temp, f_su, true);
					if (selectPicListerner != null) {
						selectPicListerner.handler(f_su);
					}
				} catch (IOException e) {
					e.printStackTrace();
				}

			}
			break;
		case REQ_CAMERA:
			if (resultCode == Activity.RESULT_OK) {
				f_su = resultFile;
				if (selectPicListerner != null) {
					selectPicListerner.handler(f_su);
				}
			}
			break;
		case REQ_ZOOM:
			if (resultCode == Activity.RESULT_OK) {
				if (selectPicListerner != null) {
					selectPicListerner.handler(resultFile);
				}
			}
			break;
		default:
			break;
		}
	}

	public SelectPicListerner getSelectPicListerner() {
		return selectPicListerner;
	}

	public void setSelectPicListerner(SelectPicListerner selectPicListerner) {
		this.selectPicListerner = selectPicListerner;
	}

	public interface SelectPicListerner {
		void handler(File avatar);
	}
}
