/*
 * Stand-in for the device browser's bookmark store (see README). On SDK 35 the platform's
 * android.provider.Browser no longer reaches a browser's bookmarks, so under Robolectric this
 * shadow keeps the bookmarks that the run saves through Browser.saveBookmark and answers them,
 * in the order saved, from Browser.getAllBookmarks (one "url" column).
 */
package com.zenretor.launchpadlite.shadows;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.provider.Browser;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

@Implements(Browser.class)
public class ShadowBrowser {

	private static final List<String> bookmarks = new ArrayList<String>();

	@Implementation
	protected static void saveBookmark(Context context, String title, String url) {
		// The title argument is ignored here and only the url is stored, unlike the platform
		// method, which passes the title on too.
		bookmarks.add(url);
	}

	@Implementation
	protected static Cursor getAllBookmarks(ContentResolver resolver) {
		MatrixCursor cursor = new MatrixCursor(new String[] { "url" });
		for (String url : bookmarks) {
			cursor.addRow(new Object[] { url });
		}
		return cursor;
	}

	@Resetter
	public static void reset() {
		bookmarks.clear();
	}
}
