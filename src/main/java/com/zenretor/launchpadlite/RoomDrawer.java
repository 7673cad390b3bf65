package com.zenretor.launchpadlite;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SlidingDrawer;

/**
 * The home screen's sliding drawer that holds the list of rooms.
 */
public class RoomDrawer extends SlidingDrawer {

	/**
	 * Layout inflation calls this two-argument constructor, so the drawer can be declared in XML.
	 */
	public RoomDrawer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
