package com.zenretor.launchpadlite;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class RoomConfigsDatabase {

    private static final String TAG = "RoomConfigsDatabase";
    // This database has just one data table: ROOM_APPS
    private static final String DATABASE_NAME = "roomApps.db";
    private static final String DATA_TABLE = "ROOM_APPS";

    private static final String EXPORT_FILE_DIR = "launchpad";
    private static final String EXPORT_FILE_NAME = "dbexport.xml";

    /**
     * Error codes are negative so they never collide with a row ID from insert. insert itself
     * returns -1 on failure, and that value is passed back as it is.
     */
    public static final long DATABASE_UNAVAILABLE = -100;
    public static final long INVALID_DATA = -2;
    public static final long APP_EXISTS = -3;
    public static final long LINK_EXISTS = -4;
    public static final long MOVE_ERROR = -5;

    private static final int DATABASE_VERSION = 2;

    // Define a database helper to create tables
    private final RoomConfigsOpenHelper rcDatabaseOpenHelper;

    private SQLiteDatabase rcDatabase;  // open database

    private XmlBuilder xmlBuilder;   // xml export handler

    // Customize for xml export modifications
    private Boolean addLF = false;
    /**
     * When addLF is true, every element except the closing database tag is followed by LFchar.
     * When it is false, the body is written after the declaration line as a single line.
     */
    private String LFchar = "\n";   // universal line-feed character

    // Predefined room IDs, app names, intents (if android app) and weblinks (if website)
    private int[] RoomIDs = new int[4];
    /**
     * AppNames, AppIntents and AppURLs are parallel arrays, read together with RoomIDs in
     * loadApps. An empty AppIntents entry marks a weblink whose URL comes from AppURLs at the same
     * index. Otherwise the intent string is used and the AppURLs entry is ignored.
     */
    private CharSequence[] AppNames = {"IAmBaM Home", "The Lounge VIP", "Home Sweet Home", "Workrooms"};
    private CharSequence[] AppIntents = {"", "#Intent;action=android.intent.action.MAIN;category=android.intent.category.LAUNCHER;launchFlags=0x10000000;package=com.zenretor.theloungevip;component=com.zenretor.theloungevip/.TheLoungeActivity;end",
            "#Intent;action=android.intent.action.MAIN;launchFlags=0x10000000;component=com.zenretor.homesweethome/.HomeSweetHomeActivity;end",
            "#Intent;action=android.intent.action.MAIN;launchFlags=0x10000000;component=com.zenretor.workrooms/.MainActivity;end"};
    private CharSequence[] AppURLs = {"http://rooms.example/", "", "", ""};

    // Constructor
    public RoomConfigsDatabase(Context context) {
        rcDatabaseOpenHelper = new RoomConfigsOpenHelper(context);
    }

    /**
     * Clean up method
     * - Use before app exit and after done with database
     */
    public void closeDatabase() {
        // The close is skipped while a transaction is open. rcDatabase still refers to the handle
        // afterwards.
        if (rcDatabase != null && rcDatabase.isOpen()) {
            // Only do it if no pending transactions
            if (!rcDatabase.inTransaction()) {
                rcDatabase.close();
            }
        }
    }

    /**
     * Data access methods
     */

    /**
     * Get all entries for a given room
     * - Recommended column/attributes: APPNAME, APPINTENT, APPORDER
     */
    public Cursor getRoomEntries(String roomID, String[] columns) {
        // Return all records that match the given room.
        String selection = "ROOM = ?";
        String[] selectionArgs = new String[] { roomID };

        // Returns null when the room has no entries. ROOM is an INTEGER column, so the text
        // argument is compared with numeric affinity, and "5" matches a stored 5.
        return query(selection, selectionArgs, columns);
    }

    /**
     * Add a new app to the given room ID
     * - Returns: ID of added app, INVALID_DATA (Invalid data), APP_EXISTS (App already exists for room), DATABASE_UNAVAILABLE (Failed to add data)
     */
    public long addApp(String roomID, String appName, Intent appIntent) {
        // Check for & ignore duplicates...
        ContentValues roomValues;
        String selection, strAppIntent;
        long MaxOrder = 0;
        AppObjInfo newApp = new AppObjInfo(appName, appIntent);
        newApp.setType(AppConstants.APPTYPE_INSTALLED_APP);

        // Validate the provided data
        if ((roomID == null) || (appName == null) || (appIntent == null)) {
            return INVALID_DATA;
        }

        // Create a writable database if needed
        if ((rcDatabase == null) || rcDatabase.isReadOnly()) {
            rcDatabase = rcDatabaseOpenHelper.getWritableDatabase();
            // If the helper still gives no writable handle, nothing is read or written.
            if ((rcDatabase == null) || rcDatabase.isReadOnly()) {
                return DATABASE_UNAVAILABLE;
            }
        }

        // Intents are stored and compared as their toUri(0) text.
        strAppIntent = appIntent.toUri(0);

        // Make sure record doesn't already exist...
        Cursor appCheck = getRoomEntries(roomID, new String[]{"APPNAME", "APPINTENT", "APPORDER", "APPTYPE"});
        if (appCheck != null) {
            if (appCheck.moveToFirst()) {
                Intent DBAppIntent = new Intent();
                Boolean haveDBAppIntent = false;
                while (!appCheck.isAfterLast()) {
                    // Get DB intent if not a weblink
                    haveDBAppIntent = false;
                    if (appCheck.getLong(3) != AppConstants.APPTYPE_WEB_URL) {
                        try {
                            DBAppIntent = Intent.parseUri(appCheck.getString(1), 0);
                            haveDBAppIntent = true;
                        } catch (Exception ex) {
                            // Unable to parse the stored intent - treat as no match
                        }
                    }

                    // Get the highest 'existing' order
                    if (appCheck.getLong(2) > MaxOrder) {
                        MaxOrder = appCheck.getLong(2);
                    }

                    // Check matching criteria
                    if (appCheck.getString(0).contentEquals(appName) && haveDBAppIntent && newApp.equalsPackage(DBAppIntent)) {
                        appCheck.close();
                        return APP_EXISTS;
                    }

                    // Try next record
                    appCheck.moveToNext();
                }
            }
            appCheck.close();
        }

        // The record doesn't exist yet - add new record
        roomValues = new ContentValues();
        roomValues.put("ROOM", roomID);
        roomValues.put("APPNAME", appName);
        // appIntent must carry a component; otherwise getComponent() returns null and this line
        // throws.
        roomValues.put("APPCOMP", appIntent.getComponent().toString());
        roomValues.put("APPINTENT", strAppIntent);
        roomValues.put("RECAPP", "0");
        roomValues.put("INSTAPP", "1");
        // The new entry goes after the highest existing order. For example, orders 1, 2, 5 give 6,
        // and an empty room gives 1.
        roomValues.put("APPORDER", (MaxOrder + 1));
        roomValues.put("APPTYPE", AppConstants.APPTYPE_INSTALLED_APP);
        return rcDatabase.insert(DATA_TABLE, null, roomValues);
    }

    /**
     * Update an existing app entry
     * - Returns true on success, false otherwise
     */
    public boolean updateApp(String roomID, String oldName, String oldIntent, String newName, String newIntent) {
        ContentValues roomValues;
        String[] selectionArgs;
        final String selection = "ID = ?";

        // Validate the provided data
        if ((roomID == null) ||
            (oldName == null) || (newName == null) ||
            (oldIntent == null) || (newIntent == null)) {
            return false;
        }

        // Reuse or create a writable database if needed
        if ((rcDatabase == null) || rcDatabase.isReadOnly()) {
            rcDatabase = rcDatabaseOpenHelper.getWritableDatabase();
            if ((rcDatabase == null) || rcDatabase.isReadOnly()) {
                return false;
            }
        }

        // Make sure record already exists...
        Cursor appFind = getRoomEntries(roomID, new String[]{"ID", "APPNAME", "APPINTENT", "APPTYPE"});
        if (appFind != null) {
            if (appFind.moveToFirst()) {
                while (!appFind.isAfterLast()) {
                    // Check matching criteria
                    if ((appFind.getLong(3) != AppConstants.APPTYPE_WEB_URL) && appFind.getString(1).equals(oldName) && appFind.getString(2).equals(oldIntent)) {
                        // Update the record.
                        selectionArgs = new String[] { appFind.getString(0) };
                        roomValues = new ContentValues();
                        roomValues.put("APPNAME", newName);
                        roomValues.put("APPINTENT", newIntent);
                        rcDatabase.update(DATA_TABLE, roomValues, selection, selectionArgs);
                        appFind.close();
                        return true;
                    }
                    // Try next record
                    appFind.moveToNext();
                }
            }
            appFind.close();
        }
        return false;
    }

    /**
     * Remove an app from the room database
     * - Returns true on success, false otherwise
     */
    public boolean removeEntry(String roomID, String appName, Intent appIntent) {
        String strAppIntent;
        final String selection = "ID = ?";

        // Validate the provided data
        if ((roomID == null) || (appName == null)) {
            return false;
        }

        // Reuse or create a writable database if needed
        if ((rcDatabase == null) || rcDatabase.isReadOnly()) {
            rcDatabase = rcDatabaseOpenHelper.getWritableDatabase();
            if ((rcDatabase == null) || rcDatabase.isReadOnly()) {
                return false;
            }
        }

        strAppIntent = appIntent.toUri(0);

        // Check if record exists
        Cursor appFind = getRoomEntries(roomID, new String[]{"ID", "APPINTENT"});
        if (appFind != null) {
            if (appFind.moveToFirst()) {
                while (!appFind.isAfterLast()) {
                    // Check matching intents
                    if (appFind.getString(1).equals(strAppIntent)) {
                        // Delete the record.
                        String AppID = appFind.getString(0);
                        String[] selectionArgs = new String[] { AppID };
                        rcDatabase.delete(DATA_TABLE, selection, selectionArgs);
                        appFind.close();
                        return true;
                    }
                    // Try next record
                    appFind.moveToNext();
                }
            }
            appFind.close();
        }
        return false;
    }

    /**
     * Add a new weblink to the given RoomID
     * - Returns: ID of added weblink,
     *            INVALID_DATA (Invalid data)
     *            LINK_EXISTS (Link already exists for room)
     *            DATABASE_UNAVAILABLE (Failed to add data)
     */
    public long addLink(String roomID, String linkName, String linkURL) {
        // Check for & ignore duplicates...
        Intent siteIntent;
        String strAppIntent;
        ContentValues roomValues;
        long MaxOrder = 0;

        // Validate the provided data
        if ((roomID == null) || (linkName == null) || (linkURL == null)) {
            return INVALID_DATA;
        }

        // Create a writable database if needed
        if ((rcDatabase == null) || rcDatabase.isReadOnly()) {
            rcDatabase = rcDatabaseOpenHelper.getWritableDatabase();
            if ((rcDatabase == null) || rcDatabase.isReadOnly()) {
                return DATABASE_UNAVAILABLE;
            }
        }

        // Setup app intent for weblink
        siteIntent = new Intent(Intent.ACTION_VIEW);
        siteIntent.setData(Uri.parse(linkURL));
        strAppIntent = siteIntent.toUri(0);

        // Make sure record doesn't already exist...
        Cursor appCheck = getRoomEntries(roomID, new String[]{"APPINTENT", "APPORDER", "APPTYPE"});
        if (appCheck != null) {
            if (appCheck.moveToFirst()) {
                while (!appCheck.isAfterLast()) {
                    // Get the highest 'existing' order
                    if (appCheck.getLong(1) > MaxOrder) {
                        MaxOrder = appCheck.getLong(1);
                    }

                    // Check matching criteria
                    if ((appCheck.getLong(2) == 3L) && appCheck.getString(0).equals(strAppIntent)) {
                        appCheck.close();
                        return LINK_EXISTS;
                    }


                    // Try next record
                    appCheck.moveToNext();
                }
            }
            appCheck.close();
        }

        // The record doesn't exist yet - add new record
        roomValues = new ContentValues();
        roomValues.put("ROOM", roomID);
        roomValues.put("APPNAME", linkName);
        roomValues.put("APPCOMP", "");
        roomValues.put("APPINTENT", strAppIntent);
        roomValues.put("RECAPP", "0");
        roomValues.put("INSTAPP", "0");
        roomValues.put("APPORDER", (MaxOrder + 1));
        roomValues.put("APPTYPE", AppConstants.APPTYPE_WEB_URL);
        return rcDatabase.insert(DATA_TABLE, null, roomValues);
    }

    /**
     * Update an existing weblink
     * - Returns true on success, false otherwise
     */
    public boolean updateLink(String roomID, String oldLinkName, String oldLinkURL, String newLinkName, String newLinkURL) {
        ContentValues roomValues;
        String[] selectionArgs;
        Intent siteIntent;
        Intent newSiteIntent;
        String strAppIntent;
        final String selection = "ID = ?";

        // Validate the provided data
        if ((roomID == null) ||
            (oldLinkName == null) || (newLinkName == null) ||
            (oldLinkURL == null) || (newLinkURL == null)) {
            return false;
        }

        // Reuse or create a writable database if needed
        if ((rcDatabase == null) || rcDatabase.isReadOnly()) {
            rcDatabase = rcDatabaseOpenHelper.getWritableDatabase();
            if ((rcDatabase == null) || rcDatabase.isReadOnly()) {
                return false;
            }
        }

        // Setup app intent for existing weblink
        siteIntent = new Intent(Intent.ACTION_VIEW);
        siteIntent.setData(Uri.parse(oldLinkURL));
        strAppIntent = siteIntent.toUri(0);

        // Define app intent for new weblink
        newSiteIntent = new Intent(Intent.ACTION_VIEW);
        newSiteIntent.setData(Uri.parse(newLinkURL));

        // Make sure record already exists...
        Cursor appFind = getRoomEntries(roomID, new String[]{"ID", "APPNAME", "APPINTENT", "APPTYPE"});
        if (appFind != null) {
            if (appFind.moveToFirst()) {
                while (!appFind.isAfterLast()) {
                    // Check matching criteria
                    if ((appFind.getLong(3) == AppConstants.APPTYPE_WEB_URL) && appFind.getString(1).equals(oldLinkName) && appFind.getString(2).equals(strAppIntent)) {
                        // Update the record.
                        selectionArgs = new String[] { appFind.getString(0) };
                        strAppIntent = newSiteIntent.toUri(0);
                        roomValues = new ContentValues();
                        roomValues.put("APPNAME", newLinkName);
                        roomValues.put("APPINTENT", strAppIntent);
                        rcDatabase.update(DATA_TABLE, roomValues, selection, selectionArgs);
                        appFind.close();
                        return true;
                    }
                    // Try next record
                    appFind.moveToNext();
                }
            }
            appFind.close();
        }
        return false;
    }

    /**
     * Move an app or link UP in display order
     * - Returns: New Order number on success.  Any negative value indicates an error: DATABASE_UNAVAILABLE, MOVE_ERROR
     */
    public long moveUp(String roomID, String linkName, Intent appIntent) {
        // The entry to move is found by its appIntent.toUri(0) text; linkName is only checked for
        // null.
        ContentValues roomValues;
        String[] AppID = new String[1];
        String strAppIntent;
        long NewIndex = 0;
        long AppIndex = 0;
        final String selection = "ID = ?";

        // Validate the provided data
        if ((roomID == null) || (linkName == null) || (appIntent == null)) {
            return MOVE_ERROR;
        }

        // Create a writable database if needed
        if ((rcDatabase == null) || rcDatabase.isReadOnly()) {
            rcDatabase = rcDatabaseOpenHelper.getWritableDatabase();
            if ((rcDatabase == null) || rcDatabase.isReadOnly()) {
                return DATABASE_UNAVAILABLE;
            }
        }

        // Setup the target app intent that needs to move up
        strAppIntent = appIntent.toUri(0);

        // Find the current position of the target entry...
        Cursor appCheck = getRoomEntries(roomID, new String[]{"APPINTENT"});
        if (appCheck != null) {
            if (appCheck.moveToFirst()) {
                while (!appCheck.isAfterLast()) {
                    // Get the proposed adjusted order
                    AppIndex++;
                    if (appCheck.getString(0).equals(strAppIntent)) {
                        // NewIndex is the 1-based position just above the target in APPORDER,
                        // APPNAME order. If the intent text appears more than once, the last match
                        // wins.
                        NewIndex = (AppIndex - 1);
                    }

                    // Try next record
                    appCheck.moveToNext();
                }
            }
            appCheck.close();
        }

        // Proceed to renumber the records...
        AppIndex = 0;
        // Both passes use the same sort and nothing is written between them, so positions counted
        // here match the first pass.
        Cursor appList = getRoomEntries(roomID, new String[]{"ID", "APPINTENT"});
        if (appList != null) {
            if (appList.moveToFirst()) {
                while (!appList.isAfterLast()) {
                    // Check matching criteria
                    AppIndex++;
                    AppID[0] = appList.getString(0);
                    roomValues = new ContentValues();
                    if (appList.getString(1).equals(strAppIntent)) {
                        roomValues.put("APPORDER", NewIndex);
                        rcDatabase.update(DATA_TABLE, roomValues, selection, AppID);
                    } else if (AppIndex == NewIndex) {
                        roomValues.put("APPORDER", (NewIndex + 1));
                        rcDatabase.update(DATA_TABLE, roomValues, selection, AppID);
                    } else {
                        roomValues.put("APPORDER", AppIndex);
                        rcDatabase.update(DATA_TABLE, roomValues, selection, AppID);
                    }
                    // Try next record
                    appList.moveToNext();
                }
            }
            appList.close();
        }

        return NewIndex;
    }

    /**
     * Move an app or link Down in display order
     * - Returns: New Order number on success.  Any negative value indicates an error: DATABASE_UNAVAILABLE, MOVE_ERROR
     */
    public long moveDown(String roomID, String linkName, Intent appIntent) {
        ContentValues roomValues;
        String[] AppID = new String[1];
        String strAppIntent;
        long NewIndex = 0;
        long AppIndex = 0;
        final String selection = "ID = ?";

        // Validate the provided data
        if ((roomID == null) || (linkName == null) || (appIntent == null)) {
            return MOVE_ERROR;
        }

        // Create a writable database if needed
        if ((rcDatabase == null) || rcDatabase.isReadOnly()) {
            rcDatabase = rcDatabaseOpenHelper.getWritableDatabase();
            if ((rcDatabase == null) || rcDatabase.isReadOnly()) {
                return DATABASE_UNAVAILABLE;
            }
        }

        // Setup the target app intent that needs to move down
        strAppIntent = appIntent.toUri(0);

        // Find the current position of the target entry...
        Cursor appCheck = getRoomEntries(roomID, new String[]{"APPINTENT"});
        if (appCheck != null) {
            if (appCheck.moveToFirst()) {
                while (!appCheck.isAfterLast()) {
                    // Get the proposed adjusted order
                    AppIndex++;
                    if (appCheck.getString(0).equals(strAppIntent)) {
                        // NewIndex is the 1-based position just below the target. If the intent
                        // text appears more than once, the last match wins.
                        NewIndex = AppIndex + 1;
                    }

                    // Try next record
                    appCheck.moveToNext();
                }
            }
            appCheck.close();
        }

        // Proceed to renumber the records...
        AppIndex = 0;
        Cursor appList = getRoomEntries(roomID, new String[]{"ID", "APPINTENT"});
        if (appList != null) {
            if (appList.moveToFirst()) {
                while (!appList.isAfterLast()) {
                    // Check matching criteria
                    AppIndex++;
                    AppID[0] = appList.getString(0);
                    roomValues = new ContentValues();
                    if (appList.getString(1).equals(strAppIntent)) {
                        roomValues.put("APPORDER", NewIndex);
                        rcDatabase.update(DATA_TABLE, roomValues, selection, AppID);
                    } else if (AppIndex == NewIndex) {
                        roomValues.put("APPORDER", (NewIndex - 1));
                        rcDatabase.update(DATA_TABLE, roomValues, selection, AppID);
                    } else {
                        roomValues.put("APPORDER", AppIndex);
                        rcDatabase.update(DATA_TABLE, roomValues, selection, AppID);
                    }
                    // Try next record
                    appList.moveToNext();
                }
            }
            appList.close();
        }

        return NewIndex;
    }

    /**
     * Support for export/import
     */

    /**
     * Check if a previous exported db file exists
     */
    public boolean exportFileExists() {
        // Setup the file dir object
        File exportDir = new File(Environment.getExternalStorageDirectory(), EXPORT_FILE_DIR);

        // Check dir exists...
        if (!exportDir.exists()) {
            return false;
        }

        // Check file exists...
        File file = new File(exportDir, EXPORT_FILE_NAME);
        if (!file.exists()) {
            return false;
        }

        return true;
    }

    /**
     * Create a database dump file after exporting to xml format
     */
    public void exportApps() throws IOException {

        // Create a readonly database if no db is yet open
        if (rcDatabase == null) {
            // Any open handle, read-only or writable, is reused; a read-only one is opened only
            // when none exists.
            rcDatabase = rcDatabaseOpenHelper.getReadableDatabase();
            if (rcDatabase == null) {
                throw new IOException("Database is unavailable!");
            }
        }

        // Build starting structure
        xmlBuilder = new XmlBuilder();
        // A new XmlBuilder is created for each export because the builder only appends to its
        // text.
        xmlBuilder.start(DATABASE_NAME);

        // Add data from each table
        exportTable(DATA_TABLE);

        // Convert xml to text string
        String xmlString = xmlBuilder.end();

        // Write text string to file
        writeToFile(xmlString, EXPORT_FILE_NAME);

        return;
    }

    /**
     * Import and re-create the database data tables from an existing export file
     * - Must use existing export file
     * - Must have been previously created by this DB export process!
     */
    public void importApps() throws IOException {
        // Create a writable database if needed
        if ((rcDatabase == null) || rcDatabase.isReadOnly()) {
            rcDatabase = rcDatabaseOpenHelper.getWritableDatabase();
            if ((rcDatabase == null) || rcDatabase.isReadOnly()) {
                throw new IOException("Database is unavailable!");
            }
        }

        // Read and parse xml from the export file
        Document xmlDom = readFromFile(EXPORT_FILE_NAME);

        // Create a writable database if opened earlier as readonly
        rcDatabase = rcDatabaseOpenHelper.getWritableDatabase();

        // Clean out the existing table and import in one transaction, so a file that fails
        // validation leaves the existing entries in place
        rcDatabase.beginTransaction();
        try {
            // This deletes every row. If importTable throws, setTransactionSuccessful is skipped
            // and endTransaction rolls the delete back. The file was read and parsed before this
            // point, so a missing or unparseable file never reaches the delete.
            rcDatabase.delete(DATA_TABLE, "1 = 1", null);

            // Import data from xml file and store in table
            importTable(xmlDom, DATA_TABLE);
            rcDatabase.setTransactionSuccessful();
        } finally {
            rcDatabase.endTransaction();
        }

        return;
    }

    /**
     * Open Helper class used to create a database instance (rcDatabase)
     */
    public class RoomConfigsOpenHelper extends SQLiteOpenHelper {

        // Debug tag
        private static final String TAG = "RoomConfigsOpenHelper";

        // Remember db handler
        private SQLiteDatabase openDatabase;

        // Helper context
        private final Context mHelperContext;

        // Create the table for data entries
        private static final String TABLE_CREATE = "CREATE TABLE ROOM_APPS (" +
                "ID INTEGER PRIMARY KEY," +
                "ROOM INTEGER," +
                "APPNAME TEXT," +
                "APPCOMP TEXT," +
                "APPINTENT TEXT," +
                "RECAPP TINYINT," +
                "INSTAPP TINYINT," +
                "APPORDER TINYINT DEFAULT 1," +
                "APPTYPE TINYINT DEFAULT 1);";

        // Constructor
        RoomConfigsOpenHelper(Context context) {
            // Raising DATABASE_VERSION only triggers onUpgrade, which keeps the existing schema
            // and rows.
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
            mHelperContext = context;
        }

        @Override
        public synchronized SQLiteDatabase getReadableDatabase() {
            // (Re)open db for read-only access if still needed
            if (openDatabase == null) {
                SQLiteDatabase tempDB = super.getReadableDatabase();
                // The super call can run onCreate or onUpgrade, and both store the same handle
                // into openDatabase. The second check keeps that value rather than overwriting it.
                if (openDatabase == null) {
                    openDatabase = tempDB;
                }
            }
            return openDatabase;
        }

        @Override
        public synchronized SQLiteDatabase getWritableDatabase() {
            // (Re)open db for write access if still needed
            if ((openDatabase == null) || openDatabase.isReadOnly()) {
                SQLiteDatabase tempDB = super.getWritableDatabase();
                // A cached read-only handle is replaced with the writable one. A cached writable
                // handle is returned unchanged.
                if ((openDatabase == null) || openDatabase.isReadOnly()) {
                    openDatabase = tempDB;
                }
            }
            return openDatabase;
        }

        @Override
        public void onCreate(SQLiteDatabase RoomDB) {
            // Remember the db handler
            if (openDatabase == null) {
                openDatabase = RoomDB;
            }

            Log.i(TAG, "SQLite Database Creation - Preloading Room Entries!");
            RoomDB.execSQL(TABLE_CREATE);

            // Pre-populate with the preset room entries
            try {
                loadApps();
            } catch (Exception ex) {
                Log.e(TAG, "Error while loading preset room entries!");
            }
        }

        @Override
        public void onUpgrade(SQLiteDatabase RoomDB, int oldVersion, int newVersion) {
            // Remember the db handler
            if (openDatabase == null) {
                openDatabase = RoomDB;
            }
        }

        // Perform an asynchronous load of the preset room apps
        private void loadAppsTask() {
            // loadApps writes through openDatabase on a separate thread, so openDatabase must
            // already be set when this runs.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        loadApps();
                    } catch (Exception ex) {
                        Log.e(TAG, "Error loading room apps: " + ex.toString());
                    }
                }
            }).start();
        }

        // Load the preset room apps from the predefined arrays
        private void loadApps() throws IOException {

            ContentValues roomValues;
            int RoomID = -1;
            long AppOrder = 0;

            Log.i(TAG, "Loading preset room apps in loadApps()...");

            // AppNames drives the loop, and RoomIDs, AppIntents and AppURLs are read at the same
            // index, so all four arrays must have the same length. Entries for one room must be
            // adjacent, because ordering restarts whenever the room ID differs from the previous
            // entry's. For example, room IDs 7, 7, 9 give orders 1, 2, 1.
            for (int i1 = 0; i1 < AppNames.length; i1++) {

                roomValues = new ContentValues();

                // Restart ordering for each new room
                if (RoomIDs[i1] != RoomID) {
                    RoomID = RoomIDs[i1];
                    AppOrder = 0;
                }
                // AppOrder is bumped before the insert is tried, so a preset whose intent fails to
                // parse leaves a gap in that room's order.
                AppOrder++;

                roomValues.put("ROOM", RoomIDs[i1]);
                roomValues.put("APPNAME", (String) AppNames[i1]);

                if (((String) AppIntents[i1]).equals("")) {
                    // Handle a weblink-defined app
                    Intent appIntent = new Intent(Intent.ACTION_VIEW);
                    appIntent.setData(Uri.parse((String) AppURLs[i1]));
                    String strAppIntent = appIntent.toUri(0);

                    roomValues.put("APPCOMP", "");
                    roomValues.put("APPINTENT", strAppIntent);
                    roomValues.put("RECAPP", "0");
                    roomValues.put("INSTAPP", "0");
                    roomValues.put("APPORDER", AppOrder);
                    // 3L is the type stored for weblink presets and 2L the type for intent
                    // presets. addLink's duplicate check compares against the same 3L.
                    roomValues.put("APPTYPE", 3L);

                    // Insert initial room appentry
                    openDatabase.insert(DATA_TABLE, null, roomValues);
                } else {
                    // Handle an android intent-defined app
                    Intent appIntent = new Intent();
                    try {
                        appIntent = Intent.parseUri((String) AppIntents[i1], 0);

                        String strAppIntent = appIntent.toUri(0);

                        // The parsed preset intent must name a component. If it does not,
                        // getComponent() is null, and the catch below logs the error and skips
                        // this preset.
                        roomValues.put("APPCOMP", appIntent.getComponent().toString());
                        roomValues.put("APPINTENT", strAppIntent);
                        roomValues.put("RECAPP", "1");    // Predefined/recommended app options
                        roomValues.put("INSTAPP", "0");
                        roomValues.put("APPORDER", AppOrder);
                        roomValues.put("APPTYPE", 2L);

                        // Insert initial room appentry
                        openDatabase.insert(DATA_TABLE, null, roomValues);
                    } catch (Exception ex) {
                        Log.e(TAG, "Unknown error: " + ex.toString());
                        continue;
                    }
                }
            }

            Log.i(TAG, "DONE loading preset room apps.");
        }
    }

    /**
     * Utility routines for database queries & export routines
     */

    // Query the room configs table
    private Cursor query(String selection, String[] selectionArgs, String[] columns) {
        // Returns null when the database cannot be opened or no row matches, so callers never get
        // an empty cursor. A returned cursor is already on its first row. Rows come sorted by
        // APPORDER, then APPNAME; the move methods count positions in this order.
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        builder.setTables(DATA_TABLE);
        Cursor cursor;

        // Open database?
        if (rcDatabase == null) {
            rcDatabase = rcDatabaseOpenHelper.getReadableDatabase();
            if (rcDatabase == null) {
                return null;
            }
        }

        // Straight/raw data query
        cursor = builder.query(rcDatabase, columns, selection, selectionArgs,
                null, null, "APPORDER, APPNAME");

        // Validate if available...
        if ((cursor == null) || !cursor.moveToFirst()) {
            // The empty cursor is closed here because the caller only receives null.
            if (cursor != null) {
                cursor.close();
            }
            return null;
        }

        return (cursor);
    }

    // Private export method to save data from a single table
    private void exportTable(String tableName) throws IOException {

        // Open starting structure
        xmlBuilder.openTable(tableName);

        // Create a cursor for the specified table
        String sql = "select * from " + tableName + " order by ROOM, APPORDER, APPNAME";
        // Rows are exported sorted by ROOM, APPORDER, APPNAME, and every column is written,
        // including ID, which the importer drops. tableName goes straight into the SQL; only
        // DATA_TABLE is passed here.
        Cursor c = rcDatabase.rawQuery(sql,new String[]{});
        int cols = 0;
        int i = 0;

        // Add each db row
        if (c.moveToFirst()) {
            cols = c.getColumnCount();
            do {
                // Build row structure for xml
                xmlBuilder.openRow();

                // Grab each column in the row
                for (i = 0; i < cols; i++) {
                    // Add this column to the row
                    xmlBuilder.addColumn(c.getColumnName(i), c.getString(i));
                }

                // Close row in the xml structure
                xmlBuilder.closeRow();

            } while (c.moveToNext());
        }

        // Done with the cursor
        c.close();

        // Close & complete the current table
        xmlBuilder.closeTable();

        return;
    }

    // Private export method to save xml string data to external file storage
    private void writeToFile(String xmlString, String exportFileName) throws IOException {

        // Setup the file dir object
        File exportDir = new File(Environment.getExternalStorageDirectory(), EXPORT_FILE_DIR);
        File file;

        // Check dir exists...
        if (!exportDir.exists()) {
            if (!exportDir.mkdirs()) {  // Create directory if it (still) doesn't exist
                throw new IOException("Unable to create export folder " + exportDir.getPath());
            }
        }

        // Create file object
        file = new File(exportDir, exportFileName);
        // createNewFile leaves an existing file in place, but FileOutputStream truncates it, so an
        // older export is fully replaced. getBytes() uses the platform default charset, which on
        // Android is UTF-8 and matches the declared encoding.
        file.createNewFile();

        // Wrap the xml text for the channel write
        ByteBuffer buff = ByteBuffer.wrap(xmlString.getBytes());

        // Now the actual write
        FileChannel channel = new FileOutputStream(file).getChannel();
        try {
            channel.write(buff);
        } catch (Exception ex) {
            throw new IOException("Error loading export file " + exportFileName);
        } finally {
            if (channel != null) {
                channel.close();
            }
        }

        return;
    }

    // Read xml data from file
    private Document readFromFile(String exportFileName) throws IOException {

        // Setup the file dir object
        File exportDir = new File(Environment.getExternalStorageDirectory(), EXPORT_FILE_DIR);

        // Check dir exists...
        if (!exportDir.exists()) {
            throw new IOException("Export folder does not exist: " + exportDir.getPath());
        }

        // Does the file exist?
        File file = new File(exportDir, exportFileName);
        if (!file.exists()) {
            throw new IOException("Export file does not exist: " + exportFileName);
        }

        // Can we read it?
        if (!file.canRead()) {
            throw new IOException("Unable to read export file" + exportFileName);
        }

        // Open the existing file for reading
        FileInputStream inStream = new FileInputStream(file);

        // Ready to read from the file...
        Document dom;

        try {
            // Any parser error becomes an IOException naming the file, and the stream is closed
            // either way.
            dom = DomUtil.load(inStream);
        } catch (Exception ex) {
            throw new IOException("Error loading export file " + exportFileName);
        } finally {
            inStream.close();
        }

        // All done - return the parsed document
        return dom;
    }

    // Update the table with data from the provided xml file
    private void importTable(Document xmlDom, String tableName) throws IOException {
        // Get the table nodes from the document
        NodeList tableNodes = xmlDom.getElementsByTagName("table");
        int rowCount;

        // Instantiate objects necessary during iteration...
        ContentValues roomValues = new ContentValues();

        // The file must contain exactly one table element.
        if (tableNodes.getLength() != 1) {
            throw new IOException("Invalid export file - # of tables = " + tableNodes.getLength());
        }

        // Make sure table name matches the one we're expecting
        Node tableNode = tableNodes.item(0);
        // The table's name attribute must equal tableName; any other name rejects the whole file
        // before an insert.
        if (!tableNode.getAttributes().getNamedItem("name").getNodeValue().equals(tableName)) {
            throw new IOException("Invalid table name = *" + tableNode.getAttributes().getNamedItem("name").getNodeValue() + "*");
        }

        // Process the xml rows (if any)...
        NodeList tableRowNodes = tableNode.getChildNodes();
        rowCount = tableRowNodes.getLength();

        // A table with no child nodes is rejected before any row is inserted.
        if (rowCount <= 0) {
            throw new IOException("No entries found in existing export file!");
        }

        // Iterate through importing each row
        Node rowNode;
        Node colNode;
        NamedNodeMap attribs;
        Node field;
        NodeList colNodes;
        int colCount;

        for (int i = 0; i < rowCount; i++) {
            // Grab the next row
            rowNode = tableRowNodes.item(i);

            // Get a list of columns for this row
            colNodes = rowNode.getChildNodes();
            colCount = colNodes.getLength();
            // Whitespace text between elements, written when addLF is on, has no child nodes and
            // is skipped here as an empty row.
            if (colCount <= 0) {
                // Empty row - just skip...
                continue;
            }

            // Process for creation of the new room entry
            roomValues.clear();
            String fieldname, fieldvalue;
            // Both start as "0" so that the defaults below apply to rows without these columns.
            String AppType = "0";
            String AppOrder = "0";

            for (int j = 0; j < colNodes.getLength(); j++) {
                colNode = colNodes.item(j);
                if (colNode.equals(null)) {
                    continue;
                }
                attribs = colNode.getAttributes();
                if (attribs.equals(null)) {
                    continue;
                }
                field = attribs.getNamedItem("name");
                if (field.equals(null)) {
                    continue;
                }
                fieldname = field.getNodeValue();
                try {
                    fieldvalue = new String();
                    // Skip explicit setting of ID...
                    if (fieldname.equals("ID") || fieldname.equals(null)) {
                        // ID is never imported, so SQLite assigns new row IDs and they can differ
                        // from the exported ones.
                        continue;
                    }

                    // Get the field value (depends on if we have CDATA)
                    if (colNode.hasChildNodes()) {
                        // Export wraps every value in CDATA, so the value is read from the first
                        // child. A column element without children falls back to its own node
                        // value.
                        fieldvalue = colNode.getFirstChild().getNodeValue();
                    } else {
                        fieldvalue = colNode.getNodeValue();
                    }

                    // Update the object
                    if (!fieldname.equals(null) && !fieldvalue.equals(null)) {
                        // Update AppOrder & AppType for post-processing...
                        if (fieldname.equals("APPORDER")) {
                            AppOrder = fieldvalue;
                        }
                        if (fieldname.equals("APPTYPE")) {
                            AppType = fieldvalue;
                        }

                        // Update ContentValue...
                        roomValues.put(fieldname, fieldvalue);
                    }
                } catch (Exception ex) {
                    // An exception here drops only this column; the row is still inserted with the
                    // remaining columns.
                    ;  // Skip columns that cannot be read
                }
            }      // Column Loop - process all columns for the current row

            // Adjust db values to defaults as needed
            if (roomValues.size() > 0) {
                // Rows lacking APPORDER get 1, and rows lacking APPTYPE get APPTYPE_INSTALLED_APP.
                // All values go in as text; the INTEGER and TINYINT columns have numeric affinity
                // and store numeric text as integers.
                if (AppOrder == "0") {
                    roomValues.put("APPORDER", 1);
                }
                if (AppType == "0") {
                    roomValues.put("APPTYPE", AppConstants.APPTYPE_INSTALLED_APP);
                }

                // Add the data to the database
                rcDatabase.insert(tableName, null, roomValues);
            }

        }   // Row Loop - process all rows for the current table
    }

    /**
     * Builds the xml text for the database export
     */
    class XmlBuilder {
        private static final String OPEN_XML_STANZA = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n";
        private static final String CLOSE_WITH_TICK = "'>";
        /**
         * The version attribute is fixed text, kept apart from DATABASE_VERSION, and importTable
         * does not read it.
         */
        private static final String DB_OPEN = "<database version='2' name='";
        private static final String DB_CLOSE = "</database>";
        private static final String TABLE_OPEN = "<table name='";
        private static final String TABLE_CLOSE = "</table>";
        private static final String ROW_OPEN = "<row>";
        private static final String ROW_CLOSE = "</row>";
        private static final String COL_OPEN = "<col name='";
        private static final String COL_CLOSE = "</col>";
        private static final String CDATA_OPEN = "<![CDATA[";
        private static final String CDATA_CLOSE = "]]>";

        /**
         * Calls must come in this order: start, openTable, then openRow, addColumn and closeRow
         * for each row, then closeTable and end.
         */
        private final StringBuilder sb = new StringBuilder();

        public XmlBuilder() throws IOException {
        }

        // Open the xml document and the database element
        void start(String dbName) {
            sb.append(OPEN_XML_STANZA);
            sb.append(DB_OPEN + dbName + CLOSE_WITH_TICK);
            if (addLF) {
                sb.append(LFchar);
            }
        }

        // Close the database element and return the complete xml text
        String end() throws IOException {
            sb.append(DB_CLOSE);
            return sb.toString();
        }

        void openTable(String tableName) {
            sb.append(TABLE_OPEN + tableName + CLOSE_WITH_TICK);
            if (addLF) {
                sb.append(LFchar);
            }
        }

        void closeTable() {
            sb.append(TABLE_CLOSE);
            if (addLF) {
                sb.append(LFchar);
            }
        }

        void openRow() {
            sb.append(ROW_OPEN);
            if (addLF) {
                sb.append(LFchar);
            }
        }

        void closeRow() {
            sb.append(ROW_CLOSE);
            if (addLF) {
                sb.append(LFchar);
            }
        }

        // Add a column with its value wrapped in CDATA
        void addColumn(String name, String val) throws IOException {
            sb.append(COL_OPEN + name + CLOSE_WITH_TICK + CDATA_OPEN + val + CDATA_CLOSE + COL_CLOSE);
            if (addLF) {
                sb.append(LFchar);
            }
        }
    }
}
