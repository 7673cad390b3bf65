/*
 * Starts the launcher under Robolectric the way a device host would, with Host binding the
 * services and mounting storage. It clicks the home screen's open button and waits for the drawer
 * to finish sliding, then prints each room that the drawer lists. Finally it draws the whole
 * window into a bitmap and saves it as a PNG. Native graphics mode makes the drawing produce real
 * pixels.
 */
package com.zenretor.launchpadlite;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the launcher under Robolectric, its host here (README: mvn -B test -Dtest=LaunchpadStart):
 * opens the room drawer, prints the rooms it lists and saves the screen as
 * target/launchpad-home.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchpadStart {

	@Test
	public void start() throws Exception {
		Host.start();
		MainActivity main = Robolectric.buildActivity(MainActivity.class,
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
		shadowOf(Looper.getMainLooper()).idle();

		main.findViewById(R.id.PanelOpenButton).performClick();
		// Two seconds of looper time lets the drawer's slide run to its end before anything is
		// read or drawn.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

		ListView rooms = (ListView) main.findViewById(android.R.id.list);
		for (int i = 0; i < rooms.getCount(); i++) {
			System.out.println(rooms.getItemAtPosition(i));
		}

		View screen = main.getWindow().getDecorView();
		// The bitmap takes the decor view's laid-out size, so the whole window is captured.
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		// The path is relative and resolves against the working directory of the run.
		File png = new File("target/launchpad-home.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: " + png.getPath());
	}
}
