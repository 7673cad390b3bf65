package com.zenretor.launchpadlite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class HomeScreenTest extends LauncherTestSupport {

	@Test
	public void launcherStartListsTheSixRoomsAndHints() {
		MainActivity main = startMain(Intent.ACTION_MAIN).get();
		assertEquals("Tap To Enter", lastToast());

		main.findViewById(R.id.PanelOpenButton).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(((RoomDrawer) main.findViewById(R.id.RoomSlide)).isOpened());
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
		assertNull(lastToast());
	}
}
