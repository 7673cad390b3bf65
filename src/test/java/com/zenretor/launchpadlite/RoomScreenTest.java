/*
 * Tests for the room screen. They cover how a room is entered from the home drawer and which
 * details and hint it shows, state kept across recreation, lifecycle order, and how the panel
 * lists and launches entries. They also cover how entries follow apps being installed, removed or
 * changed, and how home and back return to the home screen. Tests that change the installed apps
 * call Host.start() again so the services are created after the change.
 */
package com.zenretor.launchpadlite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

public class RoomScreenTest extends LauncherTestSupport {

	@Test
	public void tappingARoomEntersItWithItsDetails() {
		MainActivity main = startMain(Intent.ACTION_MAIN).get();
		((android.widget.ListView) main.findViewById(android.R.id.list)).performItemClick(null, 0, 0);
		// The room is started with its drawer position passed as the string extra "roomIDvalue".
		Intent started = shadowOf(main).getNextStartedActivity();
		assertEquals(RoomActivity.class.getName(), started.getComponent().getClassName());
		assertEquals("0", started.getStringExtra("roomIDvalue"));

		// Personal takes its window title, its panel title and its background drawable from the
		// room entered.
		RoomActivity room = startRoom(started).get();
		assertEquals("Personal", room.getTitle().toString());
		assertEquals("My Personal Space!", ((TextView) room.findViewById(R.id.AppSlideTitle)).getText().toString());
		assertEquals(R.drawable.mypersonal,
				shadowOf(room.findViewById(R.id.RoomLayout).getBackground()).getCreatedFromResId());
		// showedToast matches any toast shown, not only the latest.
		assertTrue(ShadowToast.showedToast("Tap for App Panel"));
	}

	@Test
	public void laterRoomEntriesHaveNoHint() {
		MainActivity main = startMain(Intent.ACTION_MAIN).get();
		android.widget.ListView rooms = (android.widget.ListView) main.findViewById(android.R.id.list);
		// The first room entered from this home screen shows the hint. Later entries carry
		// "hideToast".
		rooms.performItemClick(null, 0, 0);
		shadowOf(main).getNextStartedActivity();
		rooms.performItemClick(null, 3, 3);
		Intent second = shadowOf(main).getNextStartedActivity();
		assertTrue(second.hasExtra("hideToast"));

		ShadowToast.reset();
		startRoom(second);
		// With "hideToast" present, the room shows no hint.
		assertFalse(ShadowToast.showedToast("Tap for App Panel"));
	}

	@Test
	public void recreatedRoomKeepsTitlesAndLimit() {
		// Education (position 3) holds two entries, and the two links fill it.
		ActivityController<RoomActivity> controller = enterRoom(3);
		RoomActivity room = controller.get();
		submitURL(room, "one", "one.example");
		submitURL(room, "two", "two.example");

		// Without the room service, the recreated screen has only its saved state to go by.
		shadowOf(RuntimeEnvironment.getApplication()).declareComponentUnbindable(
				new ComponentName(RuntimeEnvironment.getApplication(), RoomDatabaseService.class));
		// The recreated screen cannot bind the room service, so its title, panel title and entry
		// limit all come from saved instance state.
		room = controller.recreate().get();
		idle();
		assertEquals("Education", room.getTitle().toString());
		assertEquals("Hit The Books!", ((TextView) room.findViewById(R.id.AppSlideTitle)).getText().toString());
		room.findViewById(R.id.AddURLButton).performClick();
		// The limit still applies after recreation, so adding is refused.
		assertEquals("Limit of 2 entries in this space!", lastToast());
	}

	@Test
	public void theRoomScreenStartsAndStopsAsTheHostExpects() {
		final List<String> seen = new ArrayList<String>();
		RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
			public void onActivityCreated(Activity activity, Bundle state) { }
			public void onActivityStarted(Activity activity) { seen.add("started"); }
			public void onActivityResumed(Activity activity) { seen.add("resumed"); }
			public void onActivityPaused(Activity activity) { seen.add("paused"); }
			public void onActivityStopped(Activity activity) { seen.add("stopped"); }
			public void onActivitySaveInstanceState(Activity activity, Bundle state) { }
			public void onActivityDestroyed(Activity activity) { }
		});
		// The intent carries only the room id. The screen is paused and stopped after setup starts
		// and resumes it.
		startRoom(new Intent().putExtra("roomIDvalue", "0")).pause().stop();
		// The callbacks must fire in exactly this order and only once each.
		assertEquals(Arrays.asList("started", "resumed", "paused", "stopped"), seen);
	}

	@Test
	public void panelListsTheRoomsEntriesInOrder() {
		RoomActivity personal = enterRoom(0).get();
		assertEquals(Arrays.asList("IAmBaM Home", "The Lounge VIP", "Home Sweet Home", "Workrooms"), openPanel(personal));
		RoomActivity social = enterRoom(2).get();
		// Social has no entries, so its panel list is empty.
		assertEquals(Collections.emptyList(), openPanel(social));
	}

	@Test
	public void theOpenPanelCoversTheOpenButton() {
		RoomActivity room = enterRoom(2).get();
		// While the panel is closed, the open button takes the tap.
		assertTrue(openButtonTakesTap(room));
		settle();
		assertFalse(openButtonTakesTap(room));
		// Once the panel is open, the same spot falls on one of the panel's add buttons, which
		// opens its dialog.
		assertTrue(lastDialog() instanceof DialogApps || lastDialog() instanceof DialogAddURL);
	}

	@Test
	public void tappingEntriesLaunchesThem() {
		// Installing an app in the Workrooms package lets that entry launch.
		installApp("Workrooms", "com.zenretor.workrooms", "com.zenretor.workrooms.MainActivity");
		Host.start();
		RoomActivity room = enterRoom(0).get();
		assertEquals(Arrays.asList("IAmBaM Home", "The Lounge VIP", "Home Sweet Home", "Workrooms"), openPanel(room));

		// A web entry opens its address with a VIEW intent.
		tap(room, 0);
		Intent web = shadowOf(room).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		assertEquals("http://rooms.example/", web.getDataString());

		// An installed app entry starts its component with the launcher category.
		tap(room, 3);
		Intent app = shadowOf(room).getNextStartedActivity();
		assertEquals("com.zenretor.workrooms", app.getComponent().getPackageName());
		assertTrue(app.hasCategory(Intent.CATEGORY_LAUNCHER));

		// A recommended app that is not installed starts nothing. Instead, the tap opens the
		// action dialog.
		tap(room, 1);
		assertNull(shadowOf(room).getNextStartedActivity());
		assertTrue(lastDialog() instanceof DialogAppAction);
	}

	@Test
	public void aFailedStartShowsItsToast() {
		// With activity checking on, a start that no activity can handle fails, and the room
		// reports it with a toast.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		RoomActivity room = enterRoom(0).get();
		openPanel(room);
		tap(room, 0);
		assertEquals("Error opening URL - Remove and Re-Add Web URL!", lastToast());
	}

	@Test
	public void reconcilingFollowsTheInstalledApps() {
		installApp("Notes", "org.example.notes", "org.example.notes.NotesActivity");
		installApp("The Lounge VIP", "com.zenretor.theloungevip", "com.zenretor.theloungevip.TheLoungeActivity");
		Host.start();
		// Entering Personal finds the installed recommended app and moves it to the end of the
		// list as an installed app.
		RoomActivity personal = enterRoom(0).get();
		assertTrue(ShadowToast.showedToast("Found Recommended App: The Lounge VIP"));
		assertEquals(Arrays.asList("IAmBaM Home", "Home Sweet Home", "Workrooms", "The Lounge VIP"), openPanel(personal));
		assertEquals("(Installed App)", ((TextView) longPress(personal, 3).findViewById(R.id.EntryType)).getText().toString());

		RoomActivity tools = enterRoom(5).get();
		// Notes is the only app in the list here because Lounge VIP is sorted after it.
		addApp(tools, 0);
		assertEquals(Arrays.asList("Notes"), openPanel(tools));

		// Notes is uninstalled, and after the host restarts, entering Tools removes its entry with
		// a toast.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).removeResolveInfosForIntent(
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), "org.example.notes");
		Host.start();
		tools = enterRoom(5).get();
		assertTrue(ShadowToast.showedToast("Removed Uninstalled App: Notes"));
		assertEquals(Collections.emptyList(), openPanel(tools));
	}

	@Test
	public void reconcilingUpdatesAChangedActivityOrLabel() {
		installApp("Notes", "org.example.notes", "org.example.notes.NotesActivity");
		installApp("Mail", "org.example.mail", "org.example.mail.MailActivity");
		Host.start();
		RoomActivity tools = enterRoom(5).get();
		addApp(tools, 0);
		// After Mail is added, the sorted list starts with Mail, so position 1 is Notes. The panel
		// keeps the order in which entries were added.
		addApp(tools, 1);
		assertEquals(Arrays.asList("Mail", "Notes"), openPanel(tools));

		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).removeResolveInfosForIntent(launcher, "org.example.notes");
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).removeResolveInfosForIntent(launcher, "org.example.mail");
		// Notes moves to a new activity class and Mail gets a new label. Both entries are updated
		// in place on the next entry into the room.
		installApp("Notes", "org.example.notes", "org.example.notes.NewNotesActivity");
		installApp("Mailbox", "org.example.mail", "org.example.mail.MailActivity");
		Host.start();
		tools = enterRoom(5).get();
		assertEquals(Arrays.asList("Mailbox", "Notes"), openPanel(tools));
		tap(tools, 1);
		// Tapping Notes starts the new activity class.
		assertEquals("org.example.notes.NewNotesActivity", shadowOf(tools).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void homeAndBackReturnToTheHomeScreenWithoutHint() {
		RoomActivity room = enterRoom(1).get();
		// Menu item 0 starts the home screen with the "HomeClick" action, so the home screen shows
		// no hint.
		room.onOptionsItemSelected(new RoboMenuItem(0));
		Intent home = shadowOf(room).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
		assertEquals("HomeClick", home.getAction());

		// Back sends the same "HomeClick" intent.
		room.onBackPressed();
		assertEquals("HomeClick", shadowOf(room).getNextStartedActivity().getAction());
	}
}
