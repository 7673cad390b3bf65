/*
 * Shows one room: its title, background and a sliding panel listing the room's stored apps and web
 * links, which can be launched, added, edited, removed and reordered. The room ID comes from a
 * saved state bundle or the launch intent, and room details come from that bundle or, once bound,
 * from RoomDatabaseService. Entries live in RoomConfigsDatabaseService and are cached in RoomApps,
 * which fills the list adapter. Each change sets AppsDirty and is followed by updateRoomApps and
 * updateAppPanel. cleanRoomApps matches stored apps against InstalledAppsService's list; it needs
 * both services bound and the entries loaded, and retries every second until they are.
 */
package com.zenretor.launchpadlite;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.SlidingDrawer;
import android.widget.TextView;
import android.widget.Toast;

public class RoomActivity extends Activity {

	String TAG = "RoomActivity";
	
    /**
     * Key of this room in both database services, passed to every database call made here.
     */
    private String roomID = null;
    /**
     * Used only while room details are copied out of it in mRoomConnection.
     */
    private RoomInfo RoomObj = null;
    private String RoomTitleText = null;
    private String AppPanelTitleText = null;
    /**
     * appLimit comes from the room record and appLimitBump from RCDService. In the free version
     * their sum caps the entry count: with 5 and 2, adds are allowed up to 7 entries, and the add
     * buttons deny once RoomApps.length reaches 7.
     */
    private int appLimit = 0;
    private int appLimitBump = 0;
    /**
     * A drawable name, resolved with getIdentifier each time it is shown; the name, not an id,
     * goes into the state bundle.
     */
    private String BGResourceName = null;
    /**
     * With haveRoomID false, onCreate has finished the activity and skipped all setup. With
     * haveRoomInfo false, the titles and background wait for mRoomConnection to load them.
     */
    private Boolean haveRoomID = false;
    private Boolean haveRoomInfo = false;
    
    private TextView appPanelTitle;
    private FrameLayout roomLayout;
    private AppAdapter appListAdapter;
    
    /**
     * Cached entries in display order. List positions from the adapter index straight into this
     * array, so it must be replaced together with the adapter contents, as updateRoomApps does.
     */
    private AppObjInfo[] RoomApps;
    
    /**
     * AppsLoaded means RoomApps has been read at least once. AppsDirty means the database may
     * differ from RoomApps, which forces the next updateRoomApps to reload. AppsCleaned means
     * cleanRoomApps has finished a pass, which stops the Reclean retry.
     */
    private Boolean AppsLoaded = false;
    private Boolean AppsDirty = false;
    private Boolean AppsCleaned = false;
    
    /**
     * Results of bindService, kept so that unbindService is called only for a binding that was
     * made. The service fields themselves are set and cleared by the connection callbacks.
     */
    private Boolean AppServiceBound = false;
    private Boolean RDServiceBound = false;
    private Boolean RCDServiceBound = false;
    /**
     * Service fields stay null until their connection callback runs, and they can return to null
     * on disconnect. This is why each database action checks RCDService before use.
     */
    private InstalledAppsService appService;
    private RoomDatabaseService RDService;
    private ListView apps;
    private RoomConfigsDatabaseService RCDService;
    private SlidingDrawer appPanel;

    /**
     * Retry posted by cleanRoomApps while its services are not ready. It runs through roomLayout's
     * message queue and does nothing once a pass has completed, then reloads so the list shows
     * what cleaning changed.
     */
    private Runnable Reclean = new Runnable()
    {
    	public void run() {
    		if (!AppsCleaned) {
    			cleanRoomApps();
    			updateRoomApps();
    		}
    	}
    };
    
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.room);
        
        appPanelTitle = (TextView) findViewById(R.id.AppSlideTitle);
        roomLayout = (FrameLayout) findViewById(R.id.RoomLayout);
        
		// A saved bundle carries every room detail, so no service is needed for the titles. A
		// launch intent carries only the ID.
		if (savedInstanceState != null && savedInstanceState.containsKey("roomIDvalue")) {
			Log.i(TAG, "Loading Room Info from State Bundle");
			roomID = savedInstanceState.getString("roomIDvalue");
			RoomTitleText = savedInstanceState.getString("RoomTitle");
			AppPanelTitleText = savedInstanceState.getString("AppPanelTitle");
			BGResourceName = savedInstanceState.getString("bgResourceID");
			appLimit = savedInstanceState.getInt("AppLimit");
			appLimitBump = savedInstanceState.getInt("AppLimitBump");
            haveRoomID = true;
            haveRoomInfo = true;
		}
		else if (getIntent().hasExtra("roomIDvalue")) {
			// On this path the titles and background are applied later, in mRoomConnection.
			Log.i(TAG, "Loading Room ID from Intent, Room Info to be loaded from service");
			roomID = getIntent().getStringExtra("roomIDvalue");
            haveRoomID = true;
            haveRoomInfo = false;
		}
		else {
			// App started without launch room ID, redirect to main screen
			startActivity(new Intent(getBaseContext(), MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
			// finish does not end onCreate, so everything after this is guarded by haveRoomID.
			this.finish();
		}
		
    	if (haveRoomID) {
    		// Set titles
        	if (haveRoomInfo) {
	    		setTitle(RoomTitleText);
	    		appPanelTitle.setText(AppPanelTitleText);
	    		// getIdentifier returns 0 for an unknown name, and setBackgroundResource(0) leaves
	    		// the layout without a background.
	    		roomLayout.setBackgroundResource(getResources().getIdentifier(BGResourceName, "drawable", getPackageName()));
        	}
        	
    		// Create the list of apps and set up adapter/listeners
            this.appPanel = (SlidingDrawer) findViewById(R.id.AppSlide);
            this.appListAdapter = new AppAdapter(this.getBaseContext(), R.layout.applistentry, R.id.text1, R.id.icon1);
    		// The list uses the framework id android.R.id.list, so the room layout must declare
    		// its ListView with that id.
    		apps = (ListView) findViewById(android.R.id.list);
    		apps.setAdapter(appListAdapter);
    		apps.setOnItemClickListener(new AdapterView.OnItemClickListener() {
    			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    				// A tap launches the entry. A long press opens the action dialog, and
    				// returning true consumes it so no tap follows.
    				launchApp(position);
    			}
    		});
    		apps.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
    			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
    				launchActionDialog(position);
    				return true;
    			}
    		});

    		// Add initial entries
    		updateRoomApps();
    		
    		// Set up button actions
    		findViewById(R.id.AddAppButton).setOnClickListener(new View.OnClickListener() {
    			public void onClick(View v) {
    				// Same free-version test as the URL button. For example, appLimit 0 with bump
    				// 0 makes 0 >= 0 true, so every add is denied.
    				if (AppConstants.FreeVersion && (RoomApps.length >= appLimit + appLimitBump)) {
    					launchEntryDeny();
    				}
    				else {
    					launchAppList();
    				}
    			}
    		});
    		findViewById(R.id.AddURLButton).setOnClickListener(new View.OnClickListener() {
    			public void onClick(View v) {
    				if (AppConstants.FreeVersion && (RoomApps.length >= appLimit + appLimitBump)) {
    					launchEntryDeny();
    				}
    				else {
    					launchAddURL();
    				}
    			}
    		});
            
    		// Set up slider panel click action
    		Button panelOpenButton = (Button) findViewById(R.id.PanelOpenButton);
            panelOpenButton.setOnClickListener(new View.OnClickListener() {
            	public void onClick(View v) {
    				// The panel button cleans and reloads before opening, whatever AppsCleaned
    				// says, so apps installed or removed since the last pass are picked up.
    				cleanRoomApps();
    				updateRoomApps();
    				appPanel.animateOpen();
            	}
            });
            
            // Tap For App Panel popup
    		if (!(getIntent().hasExtra("hideToast"))) {
    			// Callers can pass a hideToast extra to suppress this hint; only whether the extra
    			// is present is checked.
    			Toast toast = Toast.makeText(getBaseContext(), "Tap for App Panel", Toast.LENGTH_SHORT);
    			toast.show();
    		}
    	}
    }

	@Override
	public void onStart() {
		super.onStart();
		// Binding starts in onStart and ends in onStop, so the services are used only while the
		// activity is started. The three connections can complete in any order.
		doBindRDService();
		doBindRCDService();
		doBindAppService();
	}

	@Override
	protected void onStop() {
		super.onStop();
		doUnbindRDService();
		doUnbindRCDService();
		doUnbindAppService();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clearing the background drops this activity's reference to the room drawable when it is
		// destroyed, and a pending Reclean retry is dropped with it.
		roomLayout.setBackgroundResource(0);
		// The retry is removed through the same view it was posted on.
		roomLayout.removeCallbacks(Reclean);
		System.gc();
	}
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	super.onCreateOptionsMenu(menu);
    	// Item id 0 is Home. The other two items use resource integers as ids, and
    	// onOptionsItemSelected matches on those same values.
    	menu.add(0, 0, 0, "Home");
    	menu.add(0, R.integer.Menu_Help, 0, R.string.menu_help);
    	menu.add(0, R.integer.Menu_About, 0, R.string.menu_about);
    	return true;
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	switch (item.getItemId()) {
    	case 0:
    		// Home returns to MainActivity with the HomeClick action, the same intent
    		// onBackPressed sends. FLAG_ACTIVITY_CLEAR_TOP removes activities above an existing
    		// MainActivity.
    		startActivity(new Intent(getBaseContext(), MainActivity.class).setAction("HomeClick").setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
    		break;
    	case R.integer.Menu_Help:
			DialogHelp helpDialog = new DialogHelp(this);
			helpDialog.show();
			break;
    	case R.integer.Menu_About:
			DialogAbout aboutDialog = new DialogAbout(this);
			aboutDialog.show();
			break;
    	default:
    		// Returning false for unhandled items lets the framework process them.
    		return false;
    	}
    	return true;
    }
    
	/**
	 * super is not called, so Back does not simply finish this activity. It opens MainActivity
	 * with CLEAR_TOP, which finishes this activity when MainActivity lies below it in the task.
	 */
	public void onBackPressed() {
		startActivity(new Intent(getBaseContext(), MainActivity.class).setAction("HomeClick").setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
	}
	
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
		// These keys match the ones read in onCreate and onRestoreInstanceState. RoomApps and the
		// flags are not saved; they are reloaded from the service.
		savedInstanceState.putString("roomIDvalue", roomID);
		savedInstanceState.putString("RoomTitle", RoomTitleText);
		savedInstanceState.putString("AppPanelTitle", AppPanelTitleText);
		savedInstanceState.putString("bgResourceID", BGResourceName);
		savedInstanceState.putInt("AppLimit", appLimit);
		savedInstanceState.putInt("AppLimitBump", appLimitBump);
    }
    
    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
		// Runs after onStart and sets the same fields again from the bundle. It does not change
		// haveRoomID or haveRoomInfo, which onCreate already set from this bundle.
		if (savedInstanceState != null && savedInstanceState.containsKey("roomIDvalue")) {
			roomID = savedInstanceState.getString("roomIDvalue");
			RoomTitleText = savedInstanceState.getString("RoomTitle");
			AppPanelTitleText = savedInstanceState.getString("AppPanelTitle");
			BGResourceName = savedInstanceState.getString("bgResourceID");
			appLimit = savedInstanceState.getInt("AppLimit");
			appLimitBump = savedInstanceState.getInt("AppLimitBump");
		}
    }
    
	private void launchApp(int selectedApp) {
		// selectedApp is a list position and indexes RoomApps directly.
		long appType = RoomApps[selectedApp].getType();
		// Recommended apps are not launched directly; the action dialog is shown instead, offering
		// choices such as getting the app from the market.
		if (appType != AppConstants.APPTYPE_RECOMMENDED_APP) {
			// The stored intent is copied with the Intent copy constructor before NEW_TASK is
			// added, so the cached entry's intent is not altered.
			try {
				// A failed start is expected when the stored intent is stale; installed apps get an
				// app message and every other type a URL message.
				startActivity(new Intent(RoomApps[selectedApp].getIntent()).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
			} catch (Exception e) {
				if (appType == AppConstants.APPTYPE_INSTALLED_APP) {
					Toast LaunchFailure = Toast.makeText(getBaseContext(), "Error launching App!  Remove and Re-Add from Installed Apps!", Toast.LENGTH_LONG);
					LaunchFailure.show();
				}
				else {
					Toast LaunchFailure = Toast.makeText(getBaseContext(), "Error opening URL - Remove and Re-Add Web URL!", Toast.LENGTH_LONG);
					LaunchFailure.show();
				}
			}
		}
		else {
			launchActionDialog(selectedApp);
		}
		return;
	}
	
	
	private void launchMarket(int selectedApp) {
		// The entry's package ID builds a market: details URI, and any activity that handles
		// ACTION_VIEW for that scheme may open it.
		String AppPackage = RoomApps[selectedApp].getPackageID(null);
		Intent marketIntent = new Intent(Intent.ACTION_VIEW);
		marketIntent.setData(Uri.parse("market://details?id="+AppPackage));
		startActivity(marketIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		return;
	}

	
	private void launchActionDialog(int selectedApp) {
		// The dialog receives the entry, its position and the last index, RoomApps.length - 1. Its
		// chosen action is read only after it is dismissed.
		final DialogAppAction actionDialog = new DialogAppAction(this, "Available Actions for:", RoomApps[selectedApp], selectedApp, RoomApps.length-1);
		final int currentApp = selectedApp;
		actionDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			public void onDismiss(DialogInterface dialog) {
				// Action codes come from DialogAppAction; doLaunch and doWebURL both launch the entry.
				// Every mutating action reloads entries and refreshes the list afterwards.
				switch (actionDialog.actionTaken) {
				case DialogAppAction.doLaunch:
					launchApp(currentApp);
					break;
				case DialogAppAction.doWebURL:
					launchApp(currentApp);
					break;
				case DialogAppAction.doEdit:
					// Editing refreshes the list from inside launchEditURL's own dismiss handler,
					// so nothing follows it here.
					launchEditURL(currentApp);
					break;
				case DialogAppAction.doRemove:
					removeSelectedApp(currentApp);
					updateRoomApps();
					updateAppPanel();
					break;
				case DialogAppAction.doMarket:
					launchMarket(currentApp);
					break;				
				case DialogAppAction.doMoveUp:
					moveAppUp(currentApp);
					updateRoomApps();
					updateAppPanel();
					break;
				case DialogAppAction.doMoveDown:
					moveAppDown(currentApp);
					updateRoomApps();
					updateAppPanel();
					break;
				default:
					// No action taken, do nothing
					break;
				}
			}
		});
		actionDialog.show();
		return;
	}

	
	private void launchAppList() {
		// Apps can be added from the installed list only while InstalledAppsService is bound and
		// is not refreshing its list.
		if (AppServiceBound) {
			if (this.appService.AppsUpdating()) {
				Toast WaitMsg = Toast.makeText(getBaseContext(), "App list updating - please retry shortly...", Toast.LENGTH_SHORT);
				WaitMsg.show();
			}
			else {
				final DialogApps addDialog = new DialogApps(this, R.string.dlg_button_AddApp, "Click on an app to add it to the app panel in this space:");
				// Dialog positions follow the order of appService.getApps(), and addSelectedApp
				// relies on this when it looks up the name and intent by the same number.
				addDialog.setItems(this.appService.getApps(), new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						addSelectedApp(position);
						updateRoomApps();
						updateAppPanel();
						// The dialog closes only after the add and the refresh have run.
						addDialog.dismiss();
					}
				});
				addDialog.show();
			}
		} else {
			Toast WaitMsg = Toast.makeText(getBaseContext(), "App Service not bound!", Toast.LENGTH_SHORT);
			WaitMsg.show();
		}
	}


	private void launchAddURL() {
		final DialogAddURL addDialog = new DialogAddURL(this);
		addDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			public void onDismiss(DialogInterface dialog) {
				// addURL is true only when the dialog was confirmed; any other dismissal adds
				// nothing.
				if (addDialog.addURL) {
					addURL(addDialog.nameField.getText().toString(), addDialog.urlField.getText().toString());
					updateRoomApps();
					updateAppPanel();
				}
			}
		});
		addDialog.show();
	}


	private void launchEditURL(int selectedApp) {
		final int currentApp = selectedApp;
		final DialogAddURL addDialog = new DialogAddURL(this);
		// The dialog is prefilled with the stored name and the intent's data string, which holds a
		// link's URL.
		addDialog.setFields(RoomApps[currentApp].getName(), RoomApps[currentApp].getIntent().getDataString()); 
		final RoomActivity activity = this;
		addDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			public void onDismiss(DialogInterface dialog) {
				if (addDialog.addURL) {
					// If both fields are unchanged, no database call is made. A change to either
					// one updates the row found by the old name and URL.
					if (RoomApps[currentApp].getName().contentEquals(addDialog.nameField.getText().toString())
							&& RoomApps[currentApp].getIntent().getDataString().contentEquals(addDialog.urlField.getText().toString())) {
						Toast noUpdate = Toast.makeText(activity, "Entry unchanged - no update required!", Toast.LENGTH_SHORT);
						noUpdate.show();
					}
					else {
						updateSelectedURL(currentApp, addDialog.nameField.getText().toString(), addDialog.urlField.getText().toString());
						updateRoomApps();
						updateAppPanel();
					}
				}
			}
		});
		addDialog.show();
	}


	private void launchEntryDeny() {
		// With appLimit above 0 the message names the limit, without the bump. With appLimit 0 the
		// room takes no entries beyond any bump, and this is reported as disabled.
		if (this.appLimit > 0) {
			Toast AddFailure = Toast.makeText(getBaseContext(), "Limit of " + this.appLimit + " entries in this space!", Toast.LENGTH_SHORT);
			AddFailure.show();
		}
		else {
			Toast AddFailure = Toast.makeText(getBaseContext(), "Adding entries is disabled in this space!", Toast.LENGTH_SHORT);
			AddFailure.show();
		}
		
	}


	private void addSelectedApp(int selectedApp) {
		// selectedApp is the position picked in the installed-apps dialog, used as an index into
		// the service's list.
		String AppName = this.appService.getAppName(selectedApp);
		Intent AppIntent = this.appService.getAppIntent(selectedApp);
		if (this.RCDService != null) {
			// addApp returns a negative code on failure: APP_EXISTS for a duplicate, INVALID_DATA
			// for invalid data, any other negative value for a database error.
			long roomAdded = this.RCDService.addApp(this.roomID, AppName, AppIntent);
			if (roomAdded < 0) {
				if (roomAdded == RoomConfigsDatabase.APP_EXISTS) {
					Toast AddFailure = Toast.makeText(getBaseContext(), "App not added: already exists in space!", Toast.LENGTH_LONG);
					AddFailure.show();
				}
				else if (roomAdded == RoomConfigsDatabase.INVALID_DATA) {
					Toast AddFailure = Toast.makeText(getBaseContext(), "App not added: Invalid data for app!", Toast.LENGTH_LONG);
					AddFailure.show();
				}
				else {
					Toast AddFailure = Toast.makeText(getBaseContext(), "App not added: Database error!", Toast.LENGTH_LONG);
					AddFailure.show();
				}
			}
			else {
				// A successful add marks the cache dirty so the caller's updateRoomApps rereads
				// the room; a failed add leaves the cache as it was.
				AppsDirty = true;
				Toast AddSuccess = Toast.makeText(getBaseContext(), "App added: " + AppName, Toast.LENGTH_SHORT);
				AddSuccess.show();
			}
		}
		else {
			Toast.makeText(getBaseContext(), "Configuration Database unavailable!  If problem continues, exit and restart app...", Toast.LENGTH_LONG).show();
		}
	}


	private void addURL(String linkName, String linkURL) {
		// The typed URL is normalised with URLUtil.guessUrl and that form is stored. The name is
		// stored as typed.
		String cleanURL = URLUtil.guessUrl(linkURL);
		if (this.RCDService != null) {
			long linkAdded = this.RCDService.addLink(this.roomID, linkName, cleanURL);
			if (linkAdded < 0) {
				// For links the duplicate code is LINK_EXISTS rather than APP_EXISTS.
				if (linkAdded == RoomConfigsDatabase.LINK_EXISTS) {
					Toast AddFailure = Toast.makeText(getBaseContext(), "URL not added: Link already exists in space!", Toast.LENGTH_LONG);
					AddFailure.show();
				}
				else if (linkAdded == RoomConfigsDatabase.INVALID_DATA) {
					Toast AddFailure = Toast.makeText(getBaseContext(), "URL not added: Invalid link data!", Toast.LENGTH_LONG);
					AddFailure.show();
				}
				else {
					Toast AddFailure = Toast.makeText(getBaseContext(), "URL not added: Database error!", Toast.LENGTH_LONG);
					AddFailure.show();
				}
			}
			else {
				AppsDirty = true;
				Toast AddSuccess = Toast.makeText(getBaseContext(), "URL added: " + linkName, Toast.LENGTH_SHORT);
				AddSuccess.show();
			}
		}
		else {
			Toast.makeText(getBaseContext(), "Configuration Database unavailable!  If problem continues, exit and restart app...", Toast.LENGTH_LONG).show();
		}
	}

	
	private void updateSelectedURL(int selectedApp, String linkName, String linkURL) {
		String oldLinkName = RoomApps[selectedApp].getName();
		Intent oldLinkIntent = RoomApps[selectedApp].getIntent();
		if (this.RCDService != null) {
			// The old name and old URL identify the row to change, and the new pair replaces them.
			boolean linkUpdated = this.RCDService.updateLink(this.roomID, oldLinkName, oldLinkIntent.getDataString(), linkName, linkURL);
			// The cache is marked dirty whether or not the update worked, so the list is reread
			// from the database either way. remove and move do the same.
			AppsDirty = true;
			if (linkUpdated) {
				// The toast wording depends on whether the name changed.
				if (oldLinkName.contentEquals(linkName)) {
					Toast UpdateSuccess = Toast.makeText(getBaseContext(), "Entry updated: " + oldLinkName, Toast.LENGTH_SHORT);
					UpdateSuccess.show();
				}
				else {
					Toast UpdateSuccess = Toast.makeText(getBaseContext(), "Entry updated to: " + linkName, Toast.LENGTH_SHORT);
					UpdateSuccess.show();
				}
			}
			else {
				Toast UpdateFailure = Toast.makeText(getBaseContext(), "Entry not updated!", Toast.LENGTH_SHORT);
				UpdateFailure.show();
			}
		}
		else {
			Toast.makeText(getBaseContext(), "Configuration Database unavailable!  If problem continues, exit and restart app...", Toast.LENGTH_LONG).show();
		}
	}

	
	private void removeSelectedApp(int selectedApp) {
		String AppName = RoomApps[selectedApp].getName();
		Intent AppIntent = RoomApps[selectedApp].getIntent();
		if (this.RCDService != null) {
			// The row is identified by the cached name and intent, so the cache must match the
			// database for this call to find it.
			boolean appDeleted = this.RCDService.removeEntry(this.roomID, AppName, AppIntent);
			AppsDirty = true;
			if (appDeleted) {
				Toast RemoveSuccess = Toast.makeText(getBaseContext(), "Entry removed: " + AppName, Toast.LENGTH_SHORT);
				RemoveSuccess.show();
			}
			else {
				Toast RemoveFailure = Toast.makeText(getBaseContext(), "Entry not removed!", Toast.LENGTH_SHORT);
				RemoveFailure.show();
			}
		}
		else {
			Toast.makeText(getBaseContext(), "Configuration Database unavailable!  If problem continues, exit and restart app...", Toast.LENGTH_LONG).show();
		}
	}
	
	
	private void moveAppUp(int selectedApp) {
		String AppName = RoomApps[selectedApp].getName();
		Intent AppIntent = RoomApps[selectedApp].getIntent();
		if (this.RCDService != null) {
			// moveUp and moveDown take the same name-and-intent key as removeEntry. The new order
			// becomes visible only when updateRoomApps rereads the room.
			long roomAppOrder = this.RCDService.moveUp(this.roomID, AppName, AppIntent);
			AppsDirty = true;
			// Only MOVE_ERROR is reported as a failure; other return values are taken as success.
			if (roomAppOrder == RoomConfigsDatabase.MOVE_ERROR) {
				Toast MoveFailure = Toast.makeText(getBaseContext(), "Error moving entry!", Toast.LENGTH_LONG);
				MoveFailure.show();
			}
		}
		else {
			Toast.makeText(getBaseContext(), "Configuration Database unavailable!  If problem continues, exit and restart app...", Toast.LENGTH_LONG).show();
		}
		
	}

	
	private void moveAppDown(int selectedApp) {
		String AppName = RoomApps[selectedApp].getName();
		Intent AppIntent = RoomApps[selectedApp].getIntent();
		if (this.RCDService != null) {
			long roomAppOrder = this.RCDService.moveDown(this.roomID, AppName, AppIntent);
			AppsDirty = true;
			if (roomAppOrder == RoomConfigsDatabase.MOVE_ERROR) {
				Toast MoveFailure = Toast.makeText(getBaseContext(), "Error moving entry!", Toast.LENGTH_LONG);
				MoveFailure.show();
			}
		}
		else {
			Toast.makeText(getBaseContext(), "Configuration Database unavailable!  If problem continues, exit and restart app...", Toast.LENGTH_LONG).show();
		}
		
	}

	
	private void cleanRoomApps() {
		// Update installed apps to account for potential intent changes
		if ((this.appService != null) && (this.appService.AppsReady()) && (this.RCDService != null) && (this.AppsLoaded)) {
			// Cleaning compares RoomApps with the installed list. It needs both services, a ready
			// installed list and entries already loaded; otherwise it reschedules itself.
			Log.i(TAG, "Cleaning Room Entries");
			AppObjInfo[] installedApps = this.appService.getApps();
			for (int i = 0 ; i < RoomApps.length ; i++) {
				// Web links are skipped. When the installed list is empty every entry is skipped,
				// so an empty list removes nothing.
				AppObjInfo AppInfo = RoomApps[i];
				// (except Web links)
				if ((AppInfo.getType() != AppConstants.APPTYPE_WEB_URL) && (installedApps.length != 0)) {
					// Evaluate match against all apps, including removing and updating
					Boolean appFound = false;
					// Type and order are copied into each rebuilt entry so it keeps its kind and
					// position.
					long appType = AppInfo.getType();
					long appOrder = AppInfo.getOrder();
					// Intents carrying the LAUNCHER category get three checks against each
					// installed app. An equal name and equal full intent URI means the entry is
					// current. An equal package and name replaces the stored intent. An equal
					// package and intent URI replaces the stored name. Once found, the second and
					// third checks are skipped for later installed apps.
					for (int j = 0 ; j < installedApps.length ; j++) {
						// Match INTENT, NAME
						if (AppInfo.getIntent().toUri(0).contains("android.intent.category.LAUNCHER")) {
							if (installedApps[j].getName().contentEquals(AppInfo.getName()) &&
								installedApps[j].getIntent().toUri(0).contentEquals(AppInfo.getIntent().toUri(0))) {
								appFound = true;
							}
							// Match PACKAGE, NAME
							if (!appFound) {
								Intent RoomAppIntent = AppInfo.getIntent();
								Intent InstalledAppIntent = installedApps[j].getIntent();
								if (installedApps[j].equalsPackage(RoomAppIntent) && installedApps[j].getName().contentEquals(AppInfo.getName())) {
									// updateApp receives the old name and intent URI to find the
									// row, then the new name and intent URI.
									this.RCDService.updateApp(this.roomID, AppInfo.getName(), AppInfo.getIntent().toUri(0), AppInfo.getName(), InstalledAppIntent.toUri(0));
									Log.w(TAG, "Updated Room App Intent (matched PackageID and Name): " + AppInfo.getName());
									AppInfo = new AppObjInfo(AppInfo.getName(), InstalledAppIntent);
									AppInfo.setType(appType);
									AppInfo.setOrder(appOrder);
									// The rebuilt entry replaces the cached one, and later checks
									// in this loop compare against it.
									this.RoomApps[i] = AppInfo;
									appFound = true;
									AppsDirty = true;
								}
							}
							// Match PACKAGE, INTENT
							if (!appFound) {
								Intent RoomAppIntent = AppInfo.getIntent();
								if (installedApps[j].equalsPackage(RoomAppIntent) && installedApps[j].getIntent().toUri(0).contentEquals(AppInfo.getIntent().toUri(0))) {
									this.RCDService.updateApp(this.roomID, AppInfo.getName(), AppInfo.getIntent().toUri(0), installedApps[j].getName(), AppInfo.getIntent().toUri(0));
									Log.w(TAG, "Updated Room App Name (matched PackageID and Intent): " + AppInfo.getName());
									AppInfo = new AppObjInfo(installedApps[j].getName(), RoomAppIntent);
									AppInfo.setType(appType);
									AppInfo.setOrder(appOrder);
									this.RoomApps[i] = AppInfo;
									appFound = true;
									AppsDirty = true;
								}
							}
						}
						else {
							// Match PACKAGE, NAME
							Intent RoomAppIntent = AppInfo.getIntent();
							// Intents without the LAUNCHER category are matched only on package
							// and name, and then take the installed app's intent. This check runs
							// for every installed app, even after a match.
							Intent InstalledAppIntent = installedApps[j].getIntent();
							if (installedApps[j].equalsPackage(RoomAppIntent) && installedApps[j].getName().contentEquals(AppInfo.getName())) {
								this.RCDService.updateApp(this.roomID, AppInfo.getName(), AppInfo.getIntent().toUri(0), AppInfo.getName(), InstalledAppIntent.toUri(0));
								Log.w(TAG, "Updated Room App Intent with category.LAUNCHER (matched PackageID and Name): " + AppInfo.getName());
								AppInfo = new AppObjInfo(AppInfo.getName(), InstalledAppIntent);
								AppInfo.setType(appType);
								AppInfo.setOrder(appOrder);
								this.RoomApps[i] = AppInfo;
								appFound = true;
								AppsDirty = true;
							}							
						}						
					}
					// if match not found, use only PACKAGE ID
					if (!appFound) {
						// As a last resort the entry is rewritten to any installed app from the
						// same package. The database gets the installed name and intent, while the
						// cached entry keeps its stored name. Every match in this loop is applied,
						// so the last one in the installed list decides the result.
						for (int k = 0 ; k < installedApps.length ; k++) {
							Intent RoomAppIntent = AppInfo.getIntent();
							// Match PACKAGE
							if (installedApps[k].equalsPackage(RoomAppIntent)) {
								Intent InstalledAppIntent = installedApps[k].getIntent();
								this.RCDService.updateApp(this.roomID, AppInfo.getName(), AppInfo.getIntent().toUri(0), installedApps[k].getName(), InstalledAppIntent.toUri(0));
								Log.w(TAG, "Replaced Room App with Installed App (matched PackageID only): " + AppInfo.getName() + " > " + installedApps[k].getName());
								AppInfo = new AppObjInfo(AppInfo.getName(), InstalledAppIntent);
								AppInfo.setType(appType);
								AppInfo.setOrder(appOrder);
								this.RoomApps[i] = AppInfo;
								appFound = true;
								AppsDirty = true;
							}
						}
					}

					// Delete not found installed apps from the room
					if ((AppInfo.getType() == AppConstants.APPTYPE_INSTALLED_APP) && (appFound == false)) {
						// An installed-app entry with no match of any kind is deleted from the
						// room as uninstalled. RoomApps still holds it until the next reload.
						this.RCDService.removeEntry(this.roomID, AppInfo.getName(), AppInfo.getIntent());
						AppsDirty = true;
						Toast ShowApp = Toast.makeText(getBaseContext(), "Removed Uninstalled App: " + AppInfo.getName(), Toast.LENGTH_LONG);
						ShowApp.show();
					}

					// Replace found recommended apps with true installed apps 
					if ((AppInfo.getType() == AppConstants.APPTYPE_RECOMMENDED_APP) && (appFound)) {
						// The entry is deleted and added again with addApp, the call used when
						// adding from the installed list, under the cached name and the intent the
						// matching steps settled on.
						this.RCDService.removeEntry(this.roomID, AppInfo.getName(), AppInfo.getIntent());
						this.RCDService.addApp(this.roomID, AppInfo.getName(), AppInfo.getIntent());
						AppsDirty = true;
						Toast ShowApp = Toast.makeText(getBaseContext(), "Found Recommended App: " + AppInfo.getName(), Toast.LENGTH_LONG);
						ShowApp.show();
					}
						
				}
			}
			// Set only after a full pass; Reclean checks this flag. When services are missing,
			// each call instead posts another retry one second later, so several retries can be
			// queued.
			AppsCleaned = true;
		}
		else {
			// Services not ready yet, retry shortly
			roomLayout.postDelayed(Reclean, 1000);
		}
	}

	
	private void updateRoomApps() {
		// Create the list of apps in room and populate into room object
		if (this.RCDService != null) {
			// Rereads only on first load or after a change. AppsDirty is not cleared in this
			// class, so once it is set every later call rereads. With RCDService unbound, nothing
			// changes.
			if (AppsDirty || !AppsLoaded) {
				Log.i(TAG, "Loading Room Entries from Service");
				RoomApps = this.RCDService.getRoomEntries(this.roomID);
				// appLimitBump is refreshed with each reload, so the add limit follows the
				// database.
				appLimitBump = this.RCDService.getAppLimitBump();
				// The adapter is cleared and refilled in RoomApps order so list positions keep
				// matching array indexes.
				appListAdapter.clear();
				for (int i = 0 ; i < RoomApps.length ; i++) {
					appListAdapter.add(RoomApps[i]);
				}
				AppsLoaded = true;
			}
		}
	}

	
	private void updateAppPanel() {
		// notifyDataSetChanged redraws the rows. requestLayout asks the ListView to lay out again
		// when the entry count changes.
		appListAdapter.notifyDataSetChanged();
		apps.requestLayout();
	}

	
    void doBindAppService() {
    	// bindService returns false when the service cannot be bound, and the flag then prevents a
    	// later unbind.
    	AppServiceBound = bindService(new Intent(RoomActivity.this, InstalledAppsService.class), mAppsConnection, Context.BIND_AUTO_CREATE);
    }

    void doUnbindAppService() {
        if (AppServiceBound) {
            unbindService(mAppsConnection);
            AppServiceBound = false;
        }
    }
    

	void doBindRDService() {
		RDServiceBound = bindService(new Intent(RoomActivity.this, RoomDatabaseService.class), mRoomConnection, Context.BIND_AUTO_CREATE);
	}

    void doUnbindRDService() {
        if (RDServiceBound) {
            unbindService(mRoomConnection);
            RDServiceBound = false;
        }
    }
    

	void doBindRCDService() {
		RCDServiceBound = bindService(new Intent(RoomActivity.this, RoomConfigsDatabaseService.class), mRoomAppsConnection, Context.BIND_AUTO_CREATE);
	}

    void doUnbindRCDService() {
        if (RCDServiceBound) {
            unbindService(mRoomAppsConnection);
            RCDServiceBound = false;
        }
    }
    

    private ServiceConnection mAppsConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder localService) {
            // Local service: cast the IBinder to its concrete binder class
            appService = ((InstalledAppsService.LocalBinder)localService).getService();
            // Load, clean, reload. The first load sets AppsLoaded, provided RCDService is already
            // bound, so cleaning can run, and the second picks up whatever cleaning changed. Only
            // the later of this callback and mRoomAppsConnection finds both services ready; the
            // earlier one falls back to the Reclean retry.
            updateRoomApps();
        	cleanRoomApps();
			updateRoomApps();
        }

        public void onServiceDisconnected(ComponentName className) {
            // Cleared on an unexpected disconnect, so cleanRoomApps waits and retries instead of
            // calling a dead service.
            appService = null;
        }
    };
    

	private ServiceConnection mRoomConnection = new ServiceConnection() {
		public void onServiceConnected(ComponentName className, IBinder localService) {
			Log.i(TAG, "Bound to Room Database Service");
			RDService = ((RoomDatabaseService.LocalBinder)localService).getService();

	        // Room details are fetched only on the launch-intent path. When they came from a saved
	        // bundle, onCreate has already shown them.
	        if (haveRoomID && !haveRoomInfo) {
	        	Log.i(TAG, "Loading Room Info from Service");
	        	RoomObj = RDService.getRoom(roomID);
				RoomTitleText = RoomObj.getName();
				AppPanelTitleText = RoomObj.getAppPanelTitle();
				appLimit = RoomObj.getAppLimit();
				BGResourceName = RoomObj.getBGResourceName();
	    		setTitle(RoomTitleText);
	    		appPanelTitle.setText(AppPanelTitleText);
	    		// An unknown drawable name resolves to 0 here as well, which leaves no background.
	    		roomLayout.setBackgroundResource(getResources().getIdentifier(BGResourceName, "drawable", getPackageName()));
				haveRoomInfo = true;
	        }
		}

        public void onServiceDisconnected(ComponentName className) {
        	RDService = null;
        }
    };
    
	private ServiceConnection mRoomAppsConnection = new ServiceConnection() {
		public void onServiceConnected(ComponentName className, IBinder localService) {
			Log.i(TAG, "Bound to Room Configuration Database Service");
			RCDService = ((RoomConfigsDatabaseService.LocalBinder)localService).getService();
			// Same load, clean, reload sequence as mAppsConnection. Now that RCDService is set,
			// the first load can run even if InstalledAppsService is not yet bound.
			updateRoomApps();
        	cleanRoomApps();
			updateRoomApps();
		}

        public void onServiceDisconnected(ComponentName className) {
        	// Cleared so that database actions show the unavailable message instead of calling a
        	// dead service.
        	RCDService = null;
        }
    };
    
}
