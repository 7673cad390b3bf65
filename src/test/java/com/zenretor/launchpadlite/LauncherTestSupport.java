package com.zenretor.launchpadlite;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the launcher as the host does (Host), with background tasks run at once, and reaches
 * its screens the way a user does.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class LauncherTestSupport {

	@Before
	public void startHost() {
		// Each background task runs inside execute(), so its result is already queued on the main
		// looper for idle() to deliver.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		Host.start();
	}

	static void idle() {
		// Runs everything due on the main looper, including service connections and task results.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets a drawer's opening slide run to its end. */
	static void settle() {
		// idle() does not move the clock; advancing it a second lets the animation frames run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	/** Taps the screen where its Open button lies and answers whether the button took the press. */
	static boolean openButtonTakesTap(Activity screen) {
		View open = screen.findViewById(R.id.PanelOpenButton);
		int[] at = new int[2];
		open.getLocationInWindow(at);
		// The button's center in window coordinates, where a finger would land.
		float x = at[0] + open.getWidth() / 2f, y = at[1] + open.getHeight() / 2f;
		View window = open.getRootView();
		// Dispatching from the root lets whichever view lies on top at that point take the touch,
		// so a covering drawer wins.
		window.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		// Read between down and up, because ACTION_UP clears the pressed state.
		boolean pressed = open.isPressed();
		// Completing the gesture leaves no touch in progress for the next tap; it may also click
		// the button.
		window.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
		idle();
		return pressed;
	}

	static String lastToast() {
		return ShadowToast.getTextOfLatestToast();
	}

	@SuppressWarnings("unchecked")
	static <T extends Dialog> T lastDialog() {
		return (T) ShadowDialog.getLatestDialog();
	}

	/** Makes an app with a launcher activity visible to the device's package manager. */
	static void installApp(String label, String packageName, String className) {
		ResolveInfo info = new ResolveInfo();
		info.activityInfo = new ActivityInfo();
		info.activityInfo.packageName = packageName;
		info.activityInfo.name = className;
		// The label the app list shows for this app.
		info.activityInfo.nonLocalizedLabel = label;
		// Registered for the MAIN/LAUNCHER query that lists launchable apps.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), info);
	}

	static ActivityController<MainActivity> startMain(String action) {
		// setup() takes the activity through create, start, post-create, resume and visible.
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, new Intent(action)).setup();
		idle();
		return main;
	}

	/** Taps the room at this position in the home drawer and starts the room screen it asks for. */
	static ActivityController<RoomActivity> enterRoom(int position) {
		MainActivity main = startMain(Intent.ACTION_MAIN).get();
		ListView rooms = (ListView) main.findViewById(android.R.id.list);
		// The id argument equals the position here.
		rooms.performItemClick(null, position, position);
		// The home screen only asks for the room screen; the test starts it from the recorded
		// intent.
		return startRoom(shadowOf(main).getNextStartedActivity());
	}

	static ActivityController<RoomActivity> startRoom(Intent intent) {
		ActivityController<RoomActivity> room = Robolectric.buildActivity(RoomActivity.class, intent).setup();
		idle();
		return room;
	}

	/** Opens the room's app panel and answers the names it lists, in order. */
	static List<String> openPanel(RoomActivity room) {
		room.findViewById(R.id.PanelOpenButton).performClick();
		idle();
		return entryNames((ListView) room.findViewById(android.R.id.list));
	}

	/** The names of the entries that a list shows, in order. */
	static List<String> entryNames(ListView list) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getCount(); i++) {
			names.add(((AppObjInfo) list.getItemAtPosition(i)).getName());
		}
		return names;
	}

	/** Fills the Add URL dialog and presses OK. */
	static DialogAddURL submitURL(RoomActivity room, String name, String address) {
		room.findViewById(R.id.AddURLButton).performClick();
		idle();
		DialogAddURL dialog = lastDialog();
		dialog.nameField.setText(name);
		dialog.urlField.setText(address);
		dialog.findViewById(R.id.OKButton).performClick();
		idle();
		return dialog;
	}

	/** Taps the installed app at this position in the Add App list. */
	static void addApp(RoomActivity room, int position) {
		// If the room refuses the add, no DialogApps opens and the cast below fails.
		room.findViewById(R.id.AddAppButton).performClick();
		((DialogApps) lastDialog()).appList.performItemClick(null, position, position);
		idle();
	}

	static void tap(RoomActivity room, int position) {
		((ListView) room.findViewById(android.R.id.list)).performItemClick(null, position, position);
		idle();
	}

	static DialogAppAction longPress(RoomActivity room, int position) {
		ListView apps = (ListView) room.findViewById(android.R.id.list);
		// Calls the listener directly rather than simulating a long touch.
		apps.getOnItemLongClickListener().onItemLongClick(apps, null, position, position);
		return lastDialog();
	}
}
