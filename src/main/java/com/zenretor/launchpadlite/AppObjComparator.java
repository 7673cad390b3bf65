/*
 * Orders entries by name ascending, ignoring case by lowercasing both names first, so "apple"
 * sorts before "Banana".
 */
package com.zenretor.launchpadlite;

import java.util.Comparator;

public class AppObjComparator implements Comparator<AppObjInfo> {

	@Override
	public int compare(AppObjInfo App1, AppObjInfo App2) {
		String AppName1 = App1.getName().toLowerCase();
		String AppName2 = App2.getName().toLowerCase();

		//ascending order
		return AppName1.compareTo(AppName2);

	}

}
