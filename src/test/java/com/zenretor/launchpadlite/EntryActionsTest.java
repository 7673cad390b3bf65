/*
 * Tests for the action dialog that a long press on a panel entry opens. They check which actions
 * it shows for each kind and position of entry, and what launch, open, edit, remove, download and
 * move do. shown() reads the visibility of a fixed set of seven action views. choose()
 * long-presses an entry, clicks one action and lets the main looper run.
 */
package com.zenretor.launchpadlite;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class EntryActionsTest extends LauncherTestSupport {

	/**
	 * The order of this array sets the order of the lists that shown() returns and the tests
	 * compare against.
	 */
	private static final int[] ACTIONS = {R.id.actionLaunch, R.id.actionOpenURL, R.id.actionEdit, R.id.actionRemove,
			R.id.actionDownload, R.id.actionMoveUp, R.id.actionMoveDown};

	/** The actions that the dialog shows. */
	private static List<Integer> shown(DialogAppAction dialog) {
		List<Integer> shown = new ArrayList<Integer>();
		// An action counts as shown only when it is VISIBLE; both GONE and INVISIBLE leave it out.
		for (int id : ACTIONS) {
			if (dialog.findViewById(id).getVisibility() == View.VISIBLE) {
				shown.add(id);
			}
		}
		return shown;
	}

	private static void choose(RoomActivity room, int position, int action) {
		longPress(room, position).findViewById(action).performClick();
		// The idle lets the toasts and list updates posted by the action run before the caller
		// checks them.
		idle();
	}

	@Test
	public void theDialogShowsTheActionsThatFit() {
		RoomActivity room = enterRoom(0).get();
		openPanel(room);
		// Entry 0 of Personal is a web link. It offers open, edit, remove and move down, but not
		// move up, because it is first.
		assertEquals(Arrays.asList(R.id.actionOpenURL, R.id.actionEdit, R.id.actionRemove, R.id.actionMoveDown),
				shown(longPress(room, 0)));
		// Entry 1 is a recommended app that is not installed. It offers only download and the two
		// moves.
		assertEquals(Arrays.asList(R.id.actionDownload, R.id.actionMoveUp, R.id.actionMoveDown), shown(longPress(room, 1)));
		DialogAppAction last = longPress(room, 3);
		// The last entry has no move down, and the dividers beside the hidden actions are hidden
		// as well.
		assertEquals(Arrays.asList(R.id.actionDownload, R.id.actionMoveUp), shown(last));
		assertEquals(View.GONE, last.findViewById(R.id.actionMoveDownDivider).getVisibility());
		assertEquals(View.GONE, last.findViewById(R.id.actionRemoveDivider).getVisibility());

		installApp("Notes", "org.example.notes", "org.example.notes.NotesActivity");
		Host.start();
		RoomActivity tools = enterRoom(5).get();
		// The Tools room (position 5) starts empty, so the added app is its only entry. It offers
		// launch and remove and no moves.
		addApp(tools, 0);
		openPanel(tools);
		assertEquals(Arrays.asList(R.id.actionLaunch, R.id.actionRemove), shown(longPress(tools, 0)));
		choose(tools, 0, R.id.actionLaunch);
		// Launch starts an activity in the installed app's package.
		assertEquals("org.example.notes", shadowOf(tools).getNextStartedActivity().getComponent().getPackageName());
	}

	@Test
	public void openURLStartsTheLink() {
		RoomActivity room = enterRoom(0).get();
		openPanel(room);
		choose(room, 0, R.id.actionOpenURL);
		Intent web = shadowOf(room).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		// Open URL starts a VIEW intent on the stored address.
		assertEquals("http://rooms.example/", web.getDataString());
	}

	@Test
	public void editChangesTheLinkOrSaysItIsUnchanged() {
		RoomActivity room = enterRoom(0).get();
		openPanel(room);
		choose(room, 0, R.id.actionEdit);
		DialogAddURL edit = lastDialog();
		assertEquals("IAmBaM Home", edit.nameField.getText().toString());
		assertEquals("http://rooms.example/", edit.urlField.getText().toString());
		// Pressing OK without changing anything stores nothing and reports the entry as unchanged.
		edit.findViewById(R.id.OKButton).performClick();
		idle();
		assertEquals("Entry unchanged - no update required!", lastToast());

		choose(room, 0, R.id.actionEdit);
		edit = lastDialog();
		// A lower-case name is stored title-cased as "Rooms Home", and the address is kept.
		edit.nameField.setText("rooms home");
		edit.findViewById(R.id.OKButton).performClick();
		idle();
		assertEquals("Entry updated to: Rooms Home", lastToast());
		assertEquals(Arrays.asList("Rooms Home", "The Lounge VIP", "Home Sweet Home", "Workrooms"), openPanel(room));
		AppObjInfo edited = (AppObjInfo) ((android.widget.ListView) room.findViewById(android.R.id.list)).getItemAtPosition(0);
		assertEquals("http://rooms.example/", edited.getIntent().getDataString());
	}

	@Test
	public void removeDeletesTheEntryEvenAfterItWasOpened() {
		RoomActivity room = enterRoom(0).get();
		openPanel(room);
		// Tapping the entry first opens its link. Removal must still find the entry afterwards.
		tap(room, 0);
		choose(room, 0, R.id.actionRemove);
		assertEquals("Entry removed: IAmBaM Home", lastToast());
		assertEquals(Arrays.asList("The Lounge VIP", "Home Sweet Home", "Workrooms"), openPanel(room));
	}

	@Test
	public void getAppOpensItsMarketPage() {
		RoomActivity room = enterRoom(0).get();
		openPanel(room);
		choose(room, 1, R.id.actionDownload);
		Intent market = shadowOf(room).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		// Download opens the store's details page for the recommended app's package.
		assertEquals("market://details?id=com.zenretor.theloungevip", market.getDataString());
	}

	@Test
	public void movesChangeTheStoredOrderEvenAfterAnEntryWasOpened() {
		RoomActivity room = enterRoom(0).get();
		openPanel(room);
		tap(room, 0);
		// Moving entry 0 down swaps it with entry 1. Moving the last entry up then swaps entries 2
		// and 3.
		choose(room, 0, R.id.actionMoveDown);
		assertEquals(Arrays.asList("The Lounge VIP", "IAmBaM Home", "Home Sweet Home", "Workrooms"), openPanel(room));
		choose(room, 3, R.id.actionMoveUp);
		assertEquals(Arrays.asList("The Lounge VIP", "IAmBaM Home", "Workrooms", "Home Sweet Home"), openPanel(room));

		// Entering the room again reads the new order back from storage.
		RoomActivity again = enterRoom(0).get();
		assertEquals(Arrays.asList("The Lounge VIP", "IAmBaM Home", "Workrooms", "Home Sweet Home"), openPanel(again));
	}
}
