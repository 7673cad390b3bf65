/*
 * Runs the home screen: a RoomDrawer panel lists rooms, and tapping one starts RoomActivity with
 * that room's id. Three services are bound in onStart and unbound in onStop. When they connect,
 * the room service fills the list, the installed-apps service gets a refresh request, and the
 * room-configs service backs the export and import menu items. Export and import are checked
 * first, may ask for confirmation through dialogs 1 and 2, then run on AsyncTasks that report
 * through toasts. The hideToast flag, kept across instance state, stops the Tap To Enter hint once
 * a room has been launched or after a start that is not ACTION_MAIN.
 */
package com.zenretor.launchpadlite;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

public class MainActivity extends Activity
{
	String TAG = "MainActivity";
	private RoomDrawer roomPanel;
	private Boolean hideToast = false;
	/**
	 * Each flag holds the result of bindService and tells the matching unbind method whether
	 * unbindService may be called.
	 */
	private Boolean AppServiceBound = false, RDServiceBound = false, RCDServiceBound = false;
	/**
	 * Each service reference is set in its onServiceConnected and cleared on disconnect; it stays
	 * null until the connection callback has run.
	 */
	private InstalledAppsService appService;
	private RoomDatabaseService RDService;
	private RoomConfigsDatabaseService RCDService;
	private RoomInfo[] RoomList;
	/**
	 * AppRooms and AppRoomIDs run parallel to roomListAdapter: index i in each belongs to the same
	 * room, and a tapped list position indexes AppRoomIDs.
	 */
	private CharSequence[] AppRooms;
	private String[] AppRoomIDs;
	private ListView rooms;
	private ArrayAdapter<CharSequence> roomListAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		if (savedInstanceState != null)
		{
			if (savedInstanceState.containsKey("hideToast"))
			{
				// Restores the flag saved by onSaveInstanceState, so a recreated activity does not
				// show the hint again.
				hideToast = savedInstanceState.getBoolean("hideToast",hideToast);
			}
		}

		// Empty until the room service connects, so the list starts with no rows and no click can
		// index past the arrays.
		AppRooms = new CharSequence[0];
		AppRoomIDs = new String[0];

		roomPanel = (RoomDrawer) findViewById(R.id.RoomSlide);

		roomListAdapter = new ArrayAdapter<CharSequence>(getBaseContext(),
			     R.layout.roomentry,
			     R.id.text1);
		rooms = (ListView) findViewById(android.R.id.list);
		rooms.setAdapter(roomListAdapter);
		rooms.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View roomApps, int position, long id)
			{
				roomPanel.close();
				// position is the row index, which matches the index into AppRoomIDs filled by
				// mRoomConnection.
				launchRoom(AppRoomIDs[position]);
			}
		});

		Button panelOpenButton = (Button) findViewById(R.id.PanelOpenButton);
		panelOpenButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				roomPanel.animateOpen();
			}
		});		

		// The hint shows only on an ACTION_MAIN start while the flag is clear; any other start
		// sets the flag, so later starts stay silent.
		if (getIntent().getAction().contentEquals(Intent.ACTION_MAIN) && !hideToast)
		{
			Toast toast = Toast.makeText(getBaseContext(), "Tap To Enter", Toast.LENGTH_LONG);
			toast.show();
		}
		else
		{
			hideToast = true;
		}
	}

	@Override
	public void onStart()
	{
		super.onStart();

		// Binding here and unbinding in onStop ties each connection to the time the activity is
		// visible; BIND_AUTO_CREATE creates each service if it is not running.
		doBindRDService();
		doBindAppService();
		doBindRCDService();
	}

	@Override
	public void onResume()
	{
		super.onResume();

		roomPanel.close();
		// removeDialog drops the managed dialogs, so the next showDialog builds them again through
		// onCreateDialog.
		removeDialog(1);
		removeDialog(2);
	}

	@Override
	protected void onPause()
	{
		super.onPause();

		roomPanel.close();
		removeDialog(1);
		removeDialog(2);
	}

	@Override
	protected void onStop()
	{
		super.onStop();

		doUnbindRDService();
		doUnbindAppService();
		doUnbindRCDService();
	}

	private ServiceConnection mAppsConnection = new ServiceConnection()
	{
		public void onServiceConnected(ComponentName className, IBinder service)
		{
			appService = ((InstalledAppsService.LocalBinder)service).getService();
			// Asks for a refresh on every connection; the service skips it while a build is
			// running or before its next allowed time.
			appService.refreshApps();
		}

		public void onServiceDisconnected(ComponentName className)
		{
			appService = null;
		}
	};

	private ServiceConnection mRoomConnection = new ServiceConnection()
	{
		public void onServiceConnected(ComponentName className, IBinder service)
		{
			Log.i(TAG,"Bound to Room Database Service");
			RDService = ((RoomDatabaseService.LocalBinder)service).getService();

			Log.i(TAG,"Loading List of Rooms from Service");
			// getRooms is read once per connection, so the list shows the rooms as they were when
			// this activity bound.
			RoomList = RDService.getRooms();

			AppRooms = new CharSequence[RoomList.length];
			AppRoomIDs = new String[RoomList.length];
			// Clearing first keeps the adapter rows in step with the rebuilt arrays when the
			// service connects again after a later onStart.
			roomListAdapter.clear();
			for (int i = 0; i < RoomList.length; i++)
			{
				CharSequence RoomName = RoomList[i].getName();
				AppRooms[i] = RoomList[i].getName();
				AppRoomIDs[i] = RoomList[i].getID();
				roomListAdapter.add(RoomName);
			}
			roomListAdapter.notifyDataSetChanged();
		}

		public void onServiceDisconnected(ComponentName className)
		{
			RDService = null;
		}
	};

	private ServiceConnection mRoomAppsConnection = new ServiceConnection()
	{
		public void onServiceConnected(ComponentName className, IBinder service)
		{
			Log.i(TAG,"Bound to Room Configuration Database Service");
			RCDService = ((RoomConfigsDatabaseService.LocalBinder)service).getService();

			RCDService.getRoomEntries("0");
		}

		public void onServiceDisconnected(ComponentName className)
		{
			RCDService = null;
		}
	};

	void doBindAppService()
	{
		// bindService returns false when the service cannot be bound, and then the unbind method
		// skips unbindService.
		AppServiceBound = bindService(new Intent(MainActivity.this,InstalledAppsService.class), mAppsConnection,Context.BIND_AUTO_CREATE);
	}
	void doUnbindAppService()
	{
		if (AppServiceBound)
		{
			unbindService(mAppsConnection);
			AppServiceBound = false;
		}
	}

	void doBindRDService()
	{
		RDServiceBound = bindService(new Intent(MainActivity.this,RoomDatabaseService.class), mRoomConnection,Context.BIND_AUTO_CREATE);
	}
	void doUnbindRDService()
	{
		if (RDServiceBound)
		{
			unbindService(mRoomConnection);
			RDServiceBound = false;
		}
	}

	void doBindRCDService()
	{
		RCDServiceBound = bindService(new Intent(MainActivity.this,RoomConfigsDatabaseService.class), mRoomAppsConnection,Context.BIND_AUTO_CREATE);
	}
	void doUnbindRCDService()
	{
		if (RCDServiceBound)
		{
			unbindService(mRoomAppsConnection);
			RCDServiceBound = false;
		}
	}

	@Override
	protected Dialog onCreateDialog(int id)
	{
		Dialog dialog = null;
		switch(id)
		{
		// Dialog 1 confirms an export when an export file already exists; OK starts
		// ExportDataTask, and Cancel only shows a toast.
		case 1:
			dialog = new AlertDialog.Builder(MainActivity.this)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setTitle("Export Configuration...")
				.setMessage(R.string.warning_export)
				.setPositiveButton(R.string.dlg_OKButton, new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int whichButton)
						{
							new ExportDataTask().execute();
						}
					}	
				)
				.setNegativeButton(R.string.dlg_CancelButton, new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int whichButton)
					{
						Toast.makeText(MainActivity.this, "Export cancelled!", Toast.LENGTH_SHORT).show();
					}
				}
			)
			.show();
		break;

		// Dialog 2 confirms an import from the existing export file; OK starts ImportDataTask, and
		// Cancel only shows a toast.
		case 2:
			dialog = new AlertDialog.Builder(MainActivity.this)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setTitle("Import Configuration...")
				.setMessage(R.string.warning_import)
				.setPositiveButton(R.string.dlg_OKButton, new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int whichButton)
						{
							new ImportDataTask().execute();
						}
					}	
				)
				.setNegativeButton(R.string.dlg_CancelButton, new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int whichButton)
					{
						Toast.makeText(MainActivity.this, "Import cancelled!", Toast.LENGTH_SHORT).show();
					}
				}
			)
			.show();
		break;
		}
		return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		super.onCreateOptionsMenu(menu);
		// Integer resource ids serve as menu item ids; Exit uses 0, which onOptionsItemSelected
		// maps to finish.
		menu.add(0,R.integer.Menu_Export,0,R.string.menu_export);
		menu.add(0,R.integer.Menu_Import,0,R.string.menu_import);
		menu.add(0,0,0,"Exit");
		menu.add(0,R.integer.Menu_Help,0,R.string.menu_help);
		menu.add(0,R.integer.Menu_About,0,R.string.menu_about);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean outcome = false;
		switch (item.getItemId())
		{
			case 0:
			{
				finish();
				outcome = true;
			}
			break;

			case R.integer.Menu_Import:
			{
				ImportVerify();
				outcome = true;
			}
			break;

			case R.integer.Menu_Export:
			{
				ExportVerify();
				outcome = true;
			}
			break;

			case R.integer.Menu_About:
			{
				DialogAbout aboutDialog = new DialogAbout(this);
				aboutDialog.show();
				outcome = true;
			}
			break;

			case R.integer.Menu_Help:
			{
				DialogHelp helpDialog = new DialogHelp(this);
				helpDialog.show();
				outcome = true;
			}
			break;

			default:
				// Returning false for unknown items lets normal menu processing go on.
				outcome = false;
				break;
		}
		return outcome;
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState)
	{
		super.onSaveInstanceState(savedInstanceState);
		// Saved here and read back in onCreate and onRestoreInstanceState.
		savedInstanceState.putBoolean("hideToast",hideToast);
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);
		if (!savedInstanceState.equals(null))
		{
			hideToast = savedInstanceState.getBoolean("hideToast",hideToast);
		}
	}

	private void launchRoom(String appRoomID)
	{
		Intent startIntent = new Intent(this.getBaseContext(),RoomActivity.class).putExtra("roomIDvalue",appRoomID);

		// Trace: while the hint is still allowed, the first room launch passes no extra and sets
		// the flag, and every later launch passes hideToast with the value x to RoomActivity.
		if (hideToast)
		{
			startIntent = startIntent.putExtra("hideToast","x");
		}
		else
		{
			hideToast = true;
		}

		startActivity(startIntent);
	}

	private boolean isExternalStorageAvail()
	{
		String state = Environment.getExternalStorageState();

		boolean result = false;
		// Only the mounted read-write state counts; a read-only mount gives false.
		if (Environment.MEDIA_MOUNTED.equals(state))
		{
			result = true;
		}

		return result;
	}

	private void ExportVerify()
	{
		// The bound flag can be true before onServiceConnected has set RCDService, so both are checked.
		if (RCDServiceBound && RCDService != null)
		{
			if (isExternalStorageAvail())
			{
				// If an export file already exists, dialog 1 asks first; otherwise the export
				// starts at once.
				if (RCDService.exportFileExists())
				{
					showDialog(1);
				}
				else
				{
					new ExportDataTask().execute();
				}
			}
			else
			{
				Toast.makeText(this, "External storage is not available, unable to export data.", Toast.LENGTH_LONG).show();
			}
		}
		else
		{
			Toast.makeText(this, "Configuration Database not available yet!  Retry in a few seconds...", Toast.LENGTH_LONG).show();
		}
	}

	private void ImportVerify()
	{
		if (RCDServiceBound && RCDService != null)
		{
			if (isExternalStorageAvail())
			{
				// Import needs an existing export file to read; without one only a toast is shown.
				if (RCDService.exportFileExists())
				{
					showDialog(2);
				}
				else
				{
					Toast.makeText(this, "No export available for import.", Toast.LENGTH_LONG).show();
				}
			}
			else
			{
				Toast.makeText(this, "External storage is not available, unable to import data.", Toast.LENGTH_LONG).show();
			}
		}
		else
		{
			Toast.makeText(this, "Configuration Database not available yet!  Retry in a few seconds...", Toast.LENGTH_LONG).show();
		}
	}

	private class ExportDataTask extends AsyncTask<String, Void, String>
	{
		/**
		 * Built together with the task, which happens on the main thread in click handlers, and
		 * shown in onPreExecute before the background work begins.
		 */
		private final ProgressDialog expdialog = new ProgressDialog(MainActivity.this);

		protected void onPreExecute()
		{
			this.expdialog.setMessage("Exporting database as XML...");
			this.expdialog.show();
		}

		protected String doInBackground(final String... args)
		{
			String errMsg = null;
			// Runs on a worker thread; it returns null when no IOException was caught, or else the
			// exception message for the failure toast.
			if (RCDServiceBound)
			{
				try
				{
					RCDService.exportApps();
				}
				catch(java.io.IOException ex)
				{
					errMsg = ex.getMessage();
				}
			}
			return(errMsg);
		}

		protected void onPostExecute(String errMsg)
		{
			// Dismisses the progress dialog only while it is still showing, then reports the
			// outcome on the main thread.
			if (this.expdialog.isShowing())
			{    
				this.expdialog.dismiss();
			}

			if (errMsg == null)
			{
				Toast.makeText(MainActivity.this, "Export successful!", Toast.LENGTH_SHORT).show();
			}
			else
			{
				Toast.makeText(MainActivity.this, "Export failed - " + errMsg, Toast.LENGTH_LONG).show();
			}
		}
	}

	private class ImportDataTask extends AsyncTask<String, Void, String>
	{
		private final ProgressDialog impdialog = new ProgressDialog(MainActivity.this);

		protected void onPreExecute()
		{
			this.impdialog.setMessage("Importing database from XML...");
			this.impdialog.show();
		}

		protected String doInBackground(final String... args)
		{
			String errMsg = null;
			// Runs on a worker thread like the export; a caught IOException message becomes the
			// text of the failure toast.
			if (RCDServiceBound)
			{
				try
				{
					RCDService.importApps();
				}
				catch(java.io.IOException ex)
				{
					errMsg = ex.getMessage();
				}
			}
			return(errMsg);
		}

		protected void onPostExecute(String errMsg)
		{
			// Same pattern as the export task: close the progress dialog if it is shown, then
			// toast success or the error message.
			if (this.impdialog.isShowing())
			{    
				this.impdialog.dismiss();
			}

			if (errMsg == null)
			{
				Toast.makeText(MainActivity.this, "Import successful!", Toast.LENGTH_SHORT).show();
			}
			else
			{
				Toast.makeText(MainActivity.this, "Import failed - " + errMsg, Toast.LENGTH_LONG).show();
			}
		}
	}
}
