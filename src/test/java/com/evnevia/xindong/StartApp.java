package com.evnevia.xindong;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.evnevia.xindong.ui.setting.UiSplash;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (see the README): the host's part of starting the app twice, a first run and
 * a later one. Each screen the launcher leads to is printed with its visible texts and drawn to
 * target/screens/.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTest {
	private final File dir = new File("target/screens");

	@Test
	public void start() throws Exception {
		// mkdirs leaves an existing directory as it is.
		dir.mkdirs();
		// Both runs share one test, so the later run sees the preferences the first run left.
		launch("first-run");
		launch("later-run");
	}

	/** Starts the launcher activity, lets the splash run out, and shows the screen it opens. */
	private void launch(String run) throws Exception {
		Activity splash = Robolectric.buildActivity(UiSplash.class).setup().get();
		show(run + "-1", splash);
		// 1.5 s of looper time lets the splash delay run out and start the next screen.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		// If the splash started nothing, the intent is null and the next line throws.
		Intent intent = shadowOf(splash).getNextStartedActivity();
		Activity next = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
				.setup().get();
		settle();
		// A wall-clock pause lets work on threads other than Volley's finish. The second settle()
		// then delivers what that work queued.
		Thread.sleep(1000);
		settle();
		show(run + "-2", next);
	}

	private void show(String name, Activity activity) throws Exception {
		View root = activity.getWindow().getDecorView();
		File png = new File(dir, name + ".png");
		// The decor view must already be laid out. createBitmap throws on a zero width or height.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		FileOutputStream out = new FileOutputStream(png);
		// PNG is lossless, so the quality value of 100 has no effect.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println(activity.getClass().getName() + " " + texts(root) + " -> " + png.getPath());
	}
}
