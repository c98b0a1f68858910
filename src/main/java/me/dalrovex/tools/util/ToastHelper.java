package me.dalrovex.tools.util;

import android.content.Context;
import android.widget.Toast;

public class ToastHelper {

	public static void showToast(String msg, Context context) {
		// Must run on a thread with a Looper, usually the main thread.
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}
}
