package com.zenretor.launchpadlite;

import android.app.Service;
import android.content.Intent;
import android.database.Cursor;
import android.os.Binder;
import android.os.IBinder;

import java.io.IOException;

public class RoomConfigsDatabaseService extends Service
{
	
	/**
	 * Not referenced by the methods in this class.
	 */
	String TAG = "Room Configuration Database Service";
	
    private RoomConfigsDatabase RCD;
    
    
    // Used when counting apps in each room.  Entries of type 2 are counted here
    // so that the total app limit can be increased by that much.
    private int appLimitBump = 0;
    
	
	
	@Override
	public void onCreate() 
	{
		// The database helper is built once per service instance and reused by every call below.
		if ( RCD == null ) {
			RCD = new RoomConfigsDatabase(getBaseContext());
		}
	}
	
	
	@Override
	public void onDestroy() 
	{
		// Assumes onCreate ran and set RCD; the database is closed only when the service is torn
		// down.
		RCD.closeDatabase();
	}
	
	
	// Hand out the local binder so that components can call the service directly
	@Override
	public IBinder onBind(Intent intent)
	{
	    // Only the in-process LocalBinder is handed out, so clients must run in the same process
	    // to call getService().
	    return mBinder;
	}
	
	
    // The binder for this service
    public class LocalBinder extends Binder 
    {
    	
    	/**
    	 * Package-private, so only classes in this package can reach the service instance through
    	 * the binder.
    	 */
    	RoomConfigsDatabaseService getService() 
        {
            return RoomConfigsDatabaseService.this;
        }
    }


	// Create the binder object
    private final IBinder mBinder = new LocalBinder();
    
    
    // Get all of the entries for a selected room
    public AppObjInfo[] getRoomEntries(String roomID)
    {
    	int appIndex = 0;			// Index into the RoomApps array
    	Intent IntentValue = new Intent();	// Make sure IntentValue is an Intent when initialized
    	
    	
    	// Run the query to get all of the entries in the selected room
    	Cursor appList = RCD.getRoomEntries(roomID,
    	                                    new String[] { "APPNAME",
    			                                           "APPINTENT",
    			                                           "APPORDER",
    			                                           "APPTYPE",
    	                                    			  });
    	
    	
    	// An array to hold information about the retrieved entries
    	AppObjInfo[] RoomApps;
    	
    	// Check if the query returned a cursor
		if ( appList != null ) {
			
			// Sized to the full row count; rows that fail to parse are skipped, so the tail may
			// stay null and is trimmed after the loop.
			RoomApps = new AppObjInfo[appList.getCount()];
			
    	    // Process all of the of entries onto the array
    	    if (appList.moveToFirst()) 
    	    {
    	    	
    	    	// Initialize some of the counters for Room App Limit processing
    	    	appLimitBump = 0;
    	    	
    	    	// Process each row and add it to the list of entries
    	        while ( appList.isAfterLast() == false )
    	        {
    	        	// A row whose stored intent string cannot be parsed, or that throws for any
    	        	// other reason, is silently dropped and does not advance appIndex.
    	        	try
    	        	{
    	        		// The stored intent is a URI string; flags 0 means no intent-scheme
    	        		// parsing options are applied.
    	        		IntentValue = Intent.parseUri(appList.getString(1), 0);
                		AppObjInfo AppInfo = new AppObjInfo(appList.getString(0), IntentValue);
                		
                		// If the entry is not a regular application then record its type
                		if ( appList.getLong(3) != 1L ){
                			// Type 1 is left unset so the object keeps its own default; any other
                			// value, including 2, is recorded.
                			AppInfo.setType(appList.getLong(3));
                		}
                		
                		
                		// Entries of type 2 take two app slots, so bump the app limit for them
                		if (appList.getLong(3) == 2L) {
                			// appLimitBump is reset only when the cursor has at least one row, so
                			// an empty room leaves the previous room's count in place.
                			appLimitBump++;
                		}
                		
                		// Extract the entry order
                		AppInfo.setOrder(appList.getLong(2));
                		
                		// Add the entry to the list
                		RoomApps[appIndex] = AppInfo;
                		
                		// Increment the room app index for the next loop
                		appIndex++;
		        	} catch ( Exception e ) {
		        		
		        	}
                	                		
            		appList.moveToNext();
        	    }
        	}
    	    
    	    appList.close();
    	        	    
    	    } else {
    	    	
    	    	// If nothing was found then the size of the array should be zero
    	    	RoomApps = new AppObjInfo[0];
    	    	
    	    }
    	    
    	    
			try
			{
				// Closing a second time is wrapped because the cursor was already closed above; if
				// the query returned null this throws a NullPointerException, which is caught.
				appList.close();
			} catch ( Exception e ) 
			{
				
	    	}
	    
    	    
    	    // The array may have unfilled spaces at the end (skipped rows), so move
    	    // the entries into an array that is exactly the right size.
    	    
    	    // Create an array of the filled size
    	    AppObjInfo[] tmpRoomApps = new AppObjInfo[appIndex];
    	    
    	    // Move over the entries
        	for ( int i = 0; i < appIndex; i++ ){
        		// Only the first appIndex slots were written, so this copy drops the trailing
        		// nulls; an empty or unreadable room yields a zero-length array.
        		tmpRoomApps[i] = RoomApps[i];
        	}
    	   	
    	// Return the retrieved list of entries
    	return tmpRoomApps;
    	
    }
    
    
    // Return the number of Room Apps that should be added to the limit
    public int getAppLimitBump()
    {
    	// The value reflects the most recent getRoomEntries call, so call that first for the room
    	// in question.
    	return appLimitBump;
    }
    
    
    // Add an application to a room
    public long addApp(String roomID, String appName, Intent appIntent)
    {
    	return RCD.addApp(roomID, appName, appIntent);
    }
    
    
    // Update an application in a room
    public boolean updateApp(String roomID, String oldName, String oldIntent, String newName, String newIntent)
    {
    	return RCD.updateApp(roomID, oldName, oldIntent, newName, newIntent);
    }
    
    
    // Add a link to a room
    public long addLink(String roomID, String linkName, String linkURL)
    {
    	return RCD.addLink(roomID, linkName, linkURL);
    }
    
    
    // Update a link in a room
    public boolean updateLink(String roomID, String oldLinkName, String oldLinkURL, String newLinkName, String newLinkURL)
    {
    	return RCD.updateLink(roomID, oldLinkName, oldLinkURL, newLinkName, newLinkURL);
    }
    
    
    // Remove an app or link from a room
    public boolean removeEntry(String roomID, String appName, Intent appIntent)
    {
    	return RCD.removeEntry(roomID, appName, appIntent);
    }
    
    
    // Move an entry up in the order
    public long moveUp(String roomID, String linkName, Intent appIntent)
    {
    	return RCD.moveUp(roomID, linkName, appIntent);
    }
    
    
    // Move an entry down in the order
    public long moveDown(String roomID, String linkName, Intent appIntent)
    {
    	return RCD.moveDown(roomID, linkName, appIntent);
    }
    
    
    // Check to see if an export has been saved
	public boolean exportFileExists()
	{
		return RCD.exportFileExists();
	}
    
    
    // Tell the database to export all of the room entries
    public void exportApps() throws IOException
    {
    	RCD.exportApps();
    }
    
   
    // Tell the database to import the exported room entries
    public void importApps() throws IOException
    {
    	RCD.importApps();
    }
    
    
}
