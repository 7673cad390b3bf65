/*
 * Tests for adding apps and web links to a room through its Add App and Add URL dialogs. Each test
 * enters a room with enterRoom, works the room's buttons and dialogs the way a user does, and then
 * checks the latest toast, whether the dialog is still showing, and the names that openPanel
 * lists. Background tasks run at once unless a test replaces the executor.
 */
package com.zenretor.launchpadlite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.provider.Browser;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

public class AddEntriesTest extends LauncherTestSupport {

	@Test
	public void addAppListsTheDeviceAppsAndAddsTheTappedOne() {
		// The apps are installed out of order and with mixed case, so the list's ordering can be
		// checked.
		installApp("zebra", "org.example.zebra", "org.example.zebra.Main");
		installApp("abacus", "org.example.abacus", "org.example.abacus.Main");
		installApp("Mail", "org.example.mail", "org.example.mail.Main");
		// Starts the host again so its services are created after these installs and can see the
		// new apps.
		Host.start();
		RoomActivity room = enterRoom(4).get();

		room.findViewById(R.id.AddAppButton).performClick();
		DialogApps dialog = lastDialog();
		// The order ignores case. Plain String order would put "Mail" first, because 'M' sorts
		// before 'a'.
		assertEquals(Arrays.asList("abacus", "Mail", "zebra"), entryNames(dialog.appList));

		// Position 1 of the sorted list is "Mail". The idle lets the toast and the dialog's
		// dismissal run.
		dialog.appList.performItemClick(null, 1, 1);
		idle();
		assertEquals("App added: Mail", lastToast());
		assertFalse(dialog.isShowing());
		assertEquals(Arrays.asList("Mail"), openPanel(room));

		// Adding the same app a second time is refused, and the panel still holds one entry.
		addApp(room, 1);
		assertEquals("App not added: already exists in space!", lastToast());
		assertEquals(Arrays.asList("Mail"), openPanel(room));
	}

	@Test
	public void aFullRoomRefusesNewEntries() {
		// Personal: a limit of 2, raised by its 3 recommended entries, holds 4 entries.
		RoomActivity room = enterRoom(0).get();
		// With this link added, the room is full. Both add buttons below are then refused with a
		// toast and open no dialog.
		submitURL(room, "one", "one.example");
		assertEquals("URL added: One", lastToast());
		Dialog last = lastDialog();

		room.findViewById(R.id.AddAppButton).performClick();
		assertEquals("Limit of 2 entries in this space!", lastToast());
		room.findViewById(R.id.AddURLButton).performClick();
		assertEquals("Limit of 2 entries in this space!", lastToast());
		// The newest dialog is still the one that submitURL opened, which shows that neither
		// button opened a new one.
		assertSame(last, lastDialog());
	}

	@Test
	public void addAppWaitsForTheAppListRefresh() {
		// This executor drops every task, so the installed-app refresh never runs.
		ShadowPausedAsyncTask.overrideExecutor(task -> { });
		// The host is started again so fresh services run under the executor that drops tasks.
		// Their app list then stays unbuilt.
		Host.start();
		RoomActivity room = enterRoom(4).get();
		room.findViewById(R.id.AddAppButton).performClick();
		assertEquals("App list updating - please retry shortly...", lastToast());
		// Because the list is not ready, no dialog is created.
		assertNull(lastDialog());
	}

	@Test
	public void addURLStoresATitleCasedNameAndFullAddress() {
		// Room 2 (Social) starts with no entries.
		RoomActivity room = enterRoom(2).get();
		DialogAddURL dialog = submitURL(room, "my site", "example.org");
		assertFalse(dialog.isShowing());
		assertEquals(Arrays.asList("My Site"), openPanel(room));
		AppObjInfo stored = (AppObjInfo) ((ListView) room.findViewById(android.R.id.list)).getItemAtPosition(0);
		assertEquals("http://example.org/", stored.getIntent().getDataString());
		assertEquals(AppConstants.APPTYPE_WEB_URL, stored.getType());

		// A second link to the same address is refused even under a different name.
		submitURL(room, "again", "example.org");
		assertEquals("URL not added: Link already exists in space!", lastToast());
		assertEquals(Arrays.asList("My Site"), openPanel(room));
	}

	@Test
	public void addURLMarksMissingFields() {
		// This is the text color that marks a field in error.
		int errorColor = RuntimeEnvironment.getApplication().getColor(R.color.field_text_error);
		RoomActivity room = enterRoom(2).get();
		// A name made only of spaces counts as missing, and only the name field is marked.
		DialogAddURL noName = submitURL(room, "  ", "example.org");
		assertTrue(noName.isShowing());
		assertEquals(errorColor, noName.nameField.getCurrentTextColor());
		assertFalse(errorColor == noName.urlField.getCurrentTextColor());
		assertEquals("Panel Entry Name and a proper Web Address are both required!", lastToast());

		// The bare host "localhost" is refused as a web address. This time only the address field
		// is marked.
		DialogAddURL badAddress = submitURL(room, "Site", "localhost");
		assertTrue(badAddress.isShowing());
		assertEquals(errorColor, badAddress.urlField.getCurrentTextColor());
		assertFalse(errorColor == badAddress.nameField.getCurrentTextColor());
		// Neither refused attempt stored an entry.
		assertEquals(Arrays.asList(), openPanel(room));
	}

	@Test
	public void favoritesFillTheAddress() {
		Context context = RuntimeEnvironment.getApplication();
		// Two bookmarks are saved in the platform's browser bookmark store for the Favorites list
		// to read.
		Browser.saveBookmark(context, "News", "http://news.example/");
		Browser.saveBookmark(context, "Maps", "http://maps.example/");
		RoomActivity room = enterRoom(2).get();
		room.findViewById(R.id.AddURLButton).performClick();
		DialogAddURL dialog = lastDialog();
		Button favorites = (Button) dialog.findViewById(R.id.FavoritesButton);

		favorites.performClick();
		ListView list = (ListView) dialog.findViewById(android.R.id.list);
		// The list holds both bookmarks, with the second saved ("Maps") at position 1.
		assertEquals(2, list.getCount());
		assertEquals("http://maps.example/", list.getItemAtPosition(1));
		// While the list is showing, the Favorites button is disabled and its label changes to a
		// prompt.
		assertFalse(favorites.isEnabled());
		assertEquals("Pick a Favorite below", favorites.getText().toString());
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.FavoritesListLayout).getVisibility());

		// Picking a favorite copies its address into the address field, hides the list and
		// restores the button.
		list.performItemClick(null, 1, 1);
		assertEquals("http://maps.example/", ((EditText) dialog.findViewById(R.id.URLAddressField)).getText().toString());
		assertTrue(favorites.isEnabled());
		assertEquals("Search Favorites", favorites.getText().toString());
		assertEquals(View.GONE, dialog.findViewById(R.id.FavoritesListLayout).getVisibility());
	}
}
