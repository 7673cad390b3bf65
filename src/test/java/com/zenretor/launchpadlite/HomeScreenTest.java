/*
 * Tests for the home screen. Started with ACTION_MAIN, it shows an entry hint and a drawer listing
 * six rooms whose open button is covered once the drawer slides open. Started with the "HomeClick"
 * action that the room screen sends, it shows no hint.
 */
package com.zenretor.launchpadlite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class HomeScreenTest extends LauncherTestSupport {

	@Test
	public void launcherStartListsTheSixRoomsAndHints() {
		MainActivity main = startMain(Intent.ACTION_MAIN).get();
		assertEquals("Tap To Enter", lastToast());

		// The closed drawer's open button takes the tap. Once the slide settles, the open drawer
		// covers the button.
		assertTrue(openButtonTakesTap(main));
		settle();
		assertTrue(((RoomDrawer) main.findViewById(R.id.RoomSlide)).isOpened());
		assertFalse(openButtonTakesTap(main));
		ListView rooms = (ListView) main.findViewById(android.R.id.list);
		List<Object> names = new ArrayList<Object>();
		for (int i = 0; i < rooms.getCount(); i++) {
			names.add(rooms.getItemAtPosition(i));
		}
		assertEquals(Arrays.asList("Personal", "Entertainment", "Social", "Education", "Business", "Tools"), names);
	}

	@Test
	public void homeClickStartHasNoHint() {
		startMain("HomeClick");
		// No toast at all was shown.
		assertNull(lastToast());
	}
}
