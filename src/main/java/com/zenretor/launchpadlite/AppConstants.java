/*
 * Shared constants: string names, a FreeVersion flag that selects free-only behaviour in the
 * dialogs, and the entry type codes 1 to 3, whose display names sit at the same indexes of
 * APPTYPES, with index 0 reading "undefined".
 */
package com.zenretor.launchpadlite;

public class AppConstants {
	static final String roomtitledata = "RoomTitle";
	static final String apppaneltitledata = "AppPanelTitle";
	static final String roomiddata = "roomIDvalue";
	static final String applimitdata = "AppLimit";
	static final String applimitbumpdata = "AppLimitBump";
	static final String bgresourcedata = "bgResourceID";
	static final String hidetoastdata = "hideToast";
	static final String RoomAlias = "space";
	static final Boolean FreeVersion = true;
	public static final long APPTYPE_INSTALLED_APP = 1;
	public static final long APPTYPE_RECOMMENDED_APP = 2;
	public static final long APPTYPE_WEB_URL = 3;
	public static final CharSequence[] APPTYPES = {"undefined", "Installed App", "Recommended App", "Website URL"};
}
