/*
 * Tests for the home screen's options menu: export, import, about, help and exit. choose() selects
 * a menu item by its id and lets the main looper run. answer() presses a button of the newest
 * alert dialog. Export and import use dbexport.xml in a launchpad folder on external storage. The
 * host mounts that storage unless a test unmounts it.
 */
package com.zenretor.launchpadlite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.widget.ListView;

import java.io.File;
import java.io.FileWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

public class MenuTest extends LauncherTestSupport {

	private static File exportFile() {
		return new File(new File(Environment.getExternalStorageDirectory(), "launchpad"), "dbexport.xml");
	}

	private static MainActivity choose(MainActivity main, int item) {
		// The menu item ids are R.integer values. Id 0 is used for exit.
		main.onOptionsItemSelected(new RoboMenuItem(item));
		idle();
		return main;
	}

	private static void answer(int button) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(button).performClick();
		idle();
	}

	@Test
	public void exportWritesTheEntriesAndAsksBeforeOverwriting() throws Exception {
		// With no earlier export, the first export writes the file without asking.
		MainActivity main = choose(startMain(Intent.ACTION_MAIN).get(), R.integer.Menu_Export);
		assertEquals("Export successful!", lastToast());
		String xml = new String(Files.readAllBytes(exportFile().toPath()), StandardCharsets.UTF_8);
		// The export holds a ROOM_APPS table with entry names in CDATA sections.
		assertTrue(xml.contains("<table name='ROOM_APPS'>"));
		assertTrue(xml.contains("<![CDATA[IAmBaM Home]]>"));
		assertTrue(xml.contains("<![CDATA[Workrooms]]>"));

		// A second export finds the file and asks first. Answering no leaves the file and reports
		// a cancel.
		choose(main, R.integer.Menu_Export);
		answer(DialogInterface.BUTTON_NEGATIVE);
		assertEquals("Export cancelled!", lastToast());
	}

	@Test
	public void exportNeedsExternalStorage() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		choose(startMain(Intent.ACTION_MAIN).get(), R.integer.Menu_Export);
		assertEquals("External storage is not available, unable to export data.", lastToast());
		assertFalse(exportFile().exists());
	}

	@Test
	public void importRestoresTheExportedEntries() {
		// Before any export there is no file, so import stops at once.
		MainActivity main = choose(startMain(Intent.ACTION_MAIN).get(), R.integer.Menu_Import);
		assertEquals("No export available for import.", lastToast());

		// The export is taken before the extra link is added. Importing it afterwards drops that
		// link.
		choose(main, R.integer.Menu_Export);
		RoomActivity room = enterRoom(0).get();
		submitURL(room, "extra", "extra.example");
		assertEquals(Arrays.asList("IAmBaM Home", "The Lounge VIP", "Home Sweet Home", "Workrooms", "Extra"), openPanel(room));

		choose(main, R.integer.Menu_Import);
		answer(DialogInterface.BUTTON_POSITIVE);
		assertEquals("Import successful!", lastToast());
		room = enterRoom(0).get();
		assertEquals(Arrays.asList("IAmBaM Home", "The Lounge VIP", "Home Sweet Home", "Workrooms"), openPanel(room));
		AppObjInfo recommended = (AppObjInfo) ((ListView) room.findViewById(android.R.id.list)).getItemAtPosition(1);
		// The import restores each entry's type as well as its name.
		assertEquals(AppConstants.APPTYPE_RECOMMENDED_APP, recommended.getType());
	}

	@Test
	public void importOfABrokenFileFailsAndKeepsTheEntries() throws Exception {
		// A file that does not parse, and one that parses but fails validation once the import
		// has begun to replace the entries.
		String[][] cases = {{"not an export", "Error loading export file dbexport.xml"},
				{"<database><table name='OTHER'><row/></table></database>", "Invalid table name = *OTHER*"}};
		File file = exportFile();
		file.getParentFile().mkdirs();
		// Both cases overwrite the same file and start a fresh home screen before importing.
		for (String[] broken : cases) {
			try (FileWriter out = new FileWriter(file)) {
				out.write(broken[0]);
			}
			choose(startMain(Intent.ACTION_MAIN).get(), R.integer.Menu_Import);
			answer(DialogInterface.BUTTON_POSITIVE);
			assertEquals("Import failed - " + broken[1], lastToast());
			// After each failure, Personal still lists its four entries.
			assertEquals(4, openPanel(enterRoom(0).get()).size());
		}
	}

	@Test
	public void exportAndImportWaitForTheConfigurationService() {
		// Started and resumed, with the service connections still queued on the main thread.
		MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).create().start().resume().get();
		main.onOptionsItemSelected(new RoboMenuItem(R.integer.Menu_Export));
		assertEquals("Configuration Database not available yet!  Retry in a few seconds...", lastToast());
		// Clearing toasts keeps the second check from passing on the first message.
		ShadowToast.reset();
		main.onOptionsItemSelected(new RoboMenuItem(R.integer.Menu_Import));
		assertEquals("Configuration Database not available yet!  Retry in a few seconds...", lastToast());
	}

	@Test
	public void aboutOffersTheUpgradeAndTheDevelopersPage() {
		MainActivity main = choose(startMain(Intent.ACTION_MAIN).get(), R.integer.Menu_About);
		Dialog about = lastDialog();
		assertTrue(about instanceof DialogAbout);
		about.findViewById(R.id.UpgradeButton).performClick();
		// The upgrade button opens the store's page for the upgrade package and closes the dialog.
		assertEquals("market://details?id=com.zenretor.theloungevip", shadowOf(main).getNextStartedActivity().getDataString());
		assertFalse(about.isShowing());

		choose(main, R.integer.Menu_About);
		about = lastDialog();
		// Tapping the logo opens a store search by publisher.
		about.findViewById(R.id.ViewLogoImage).performClick();
		assertEquals("market://search?q=pub:ExampleDev", shadowOf(main).getNextStartedActivity().getDataString());

		choose(main, R.integer.Menu_About);
		about = lastDialog();
		about.findViewById(R.id.OkButton).performClick();
		assertFalse(about.isShowing());
	}

	@Test
	public void helpShowsItsTextAndCloses() {
		MainActivity main = choose(startMain(Intent.ACTION_MAIN).get(), R.integer.Menu_Help);
		Dialog help = lastDialog();
		assertTrue(help instanceof DialogHelp);
		// The dialog's rendered text includes the export/import help string.
		assertTrue(shadowOf(help.getWindow().getDecorView()).innerText()
				.contains(main.getString(R.string.dlg_help_expimp_text)));
		help.findViewById(R.id.OkButton).performClick();
		assertFalse(help.isShowing());
	}

	@Test
	public void exitFinishes() {
		// Choosing item 0 finishes the home screen.
		assertTrue(choose(startMain(Intent.ACTION_MAIN).get(), 0).isFinishing());
	}
}
