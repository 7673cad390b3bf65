/*
 * Wraps a local SQLite file holding a single ROOMS table that is seeded with six preset rooms when
 * the file is first created. Reads go through query, which opens a readable handle from the helper
 * on first use, sorts by ROOM and returns null instead of an empty cursor. The nested helper
 * caches one database handle that its getter overrides and its create and upgrade callbacks share.
 * onCreate must store its handle before seeding, because loadRooms inserts through that cached
 * handle.
 */
package com.zenretor.launchpadlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.util.Log;

import java.io.IOException;

public class RoomDatabase {
    private static final String DATABASE_NAME    = "rooms.db";
    private static final int    DATABASE_VERSION = 1;
    private static final String DATA_TABLE       = "ROOMS";
    public static final long DATABASE_UNAVAILABLE = -100;
    public static final long INVALID_DATA = -2;
    public static final long ROOM_EXISTS = -3;
    private static final String TAG = "RoomDatabase";
    /**
     * Parallel arrays: index i of RoomIDs, RoomNames, SlideTitles, RoomLimits and RoomBGs together
     * describe one preset room. loadRooms loops over RoomNames.length, so every other array needs
     * at least that many entries.
     */
    private int[] RoomIDs = {0, 1, 2, 3, 4, 5};
    private CharSequence[] RoomNames = {"Personal", "Entertainment", "Social", "Education", "Business", "Tools"};
    private CharSequence[] SlideTitles = {"My Personal Space!", "Work Hard, Play Harder!", "What's On Your Mind?",
                        "Hit The Books!", "Down To Business!", "Handy Man!"};
    private int[] RoomLimits = {2, 2, 2, 2, 2, 2};
    private CharSequence[] RoomBGs = {"mypersonal", "myentertainment", "mysocial", "myeducation", "mybusiness",
                        "mytools"};


    private final RoomOpenHelper rDatabaseOpenHelper;
    /**
     * Opened lazily by query and reused by later queries.
     */
    private SQLiteDatabase rDatabase;
    public RoomDatabase(Context context){
        rDatabaseOpenHelper = new RoomOpenHelper(context);
    }

    /**
     * The handle is closed only when it is open and no transaction is running; otherwise it stays
     * open.
     */
    public void closeDatabase(){
        if(rDatabase!=null && rDatabase.isOpen()) {
            if(!rDatabase.inTransaction()) {
                rDatabase.close();
            }
        }

    }

    /**
     * A null selection matches every row.
     */
    public Cursor getRooms(String[] columns){
        return query(null, null, columns);
    }

    /**
     * roomID is bound to the ? placeholder rather than written into the SQL text, and it is
     * compared with the integer ROOM column.
     */
    public Cursor getRoom(String roomID, String[] columns){
        String selection = "ROOM = ?";
        String[] selectionArgs = {roomID};
        return query(selection, selectionArgs, columns);
    }

    /**
     * Returns a cursor already on its first row, ordered by ROOM, or null when nothing matches;
     * the caller must close a non-null cursor.
     */
    private Cursor query(String selection, String[] selectionArgs, String[] columns){
        Cursor cursor = null;
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        builder.setTables(DATA_TABLE);
        // The first call may create and seed the database through the helper's onCreate.
        if(rDatabase == null)
            rDatabase = rDatabaseOpenHelper.getReadableDatabase();
        cursor = builder.query(
                rDatabase,
                columns,
                selection,
                selectionArgs,
                null,
                null,
                "ROOM");
        if (cursor != null) {
            // moveToFirst returns false only for an empty result; closing it here lets callers
            // test for null instead.
            if (!cursor.moveToFirst()) {
                cursor.close();
                cursor = null;
            }
        }
        return cursor;
    }
    /**
     * A non-static inner class, so it can read the outer preset arrays while seeding.
     */
    public class RoomOpenHelper extends SQLiteOpenHelper{
        private static final String TAG = "RoomOpenHelper";
        /**
         * One handle shared by both getters and by onCreate and onUpgrade.
         */
        private SQLiteDatabase openDatabase;
        private final Context mHelperContext;

        /**
         * ID is an INTEGER PRIMARY KEY, so SQLite assigns it when a row is inserted; ROOM holds
         * the preset room number used for lookups and ordering.
         */
        private static final String TABLE_CREATE =
                "CREATE TABLE " + DATA_TABLE + " (" +
                        "ID INTEGER PRIMARY KEY," +
                        "ROOM INTEGER," +
                        "ROOMNAME TEXT," +
                        "SLIDETITLE TEXT," +
                        "APPLIMIT TINYINT," +
                        "BGIMAGE TEXT," +
                        "INSTROOM TINYINT);";


        RoomOpenHelper(Context context){
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
            mHelperContext = context;
        }

        @Override
        public synchronized SQLiteDatabase getReadableDatabase(){
            if(openDatabase == null){
                SQLiteDatabase tempDB = super.getReadableDatabase();
                // super.getReadableDatabase may run onCreate, which already sets openDatabase;
                // this second check keeps that handle instead of replacing it.
                if(openDatabase == null){
                    openDatabase = tempDB;
                }
            }

            return openDatabase;
        }

        @Override
        public synchronized SQLiteDatabase getWritableDatabase(){
            // A read-only cached handle is also replaced, so callers that ask for writes get a
            // writable database.
            if(openDatabase == null || openDatabase.isReadOnly()){
                SQLiteDatabase tempDB = super.getWritableDatabase();
                if(openDatabase == null || openDatabase.isReadOnly()){
                    openDatabase = tempDB;
                }
            }

            return openDatabase;
        }

        @Override
        public void onCreate(SQLiteDatabase RoomDB){
            // Stores the handle before loadRooms runs, since loadRooms inserts through
            // openDatabase; a writable handle replaces a read-only one.
            if(openDatabase == null || ( openDatabase.isReadOnly() && !RoomDB.isReadOnly() )){
                openDatabase = RoomDB;
            }
            RoomDB.execSQL(TABLE_CREATE);
            try{
                loadRooms();
            }catch(Exception exception){
                Log.e(TAG, "Error while loading preset room records!");
            }
        }


        /**
         * Runs loadRooms on a new background thread and logs any IOException.
         */
        private void loadRoomsTask(){
            new Thread(new Runnable(){
                @Override
                public void run(){
                    try{
                        loadRooms();
                    }catch(IOException exception){
                        Log.e(TAG, "Error loading room apps: " + exception.toString());
                    }
                }
            }).start();
        }

        private void loadRooms() throws IOException{
            Log.d(TAG, "Loading rooms...");
            // For example, i = 0 inserts ROOM 0, "Personal", "My Personal Space!", APPLIMIT 2,
            // BGIMAGE "mypersonal" and INSTROOM "1"; six rows in all.
            for(int i=0; i<RoomNames.length; i++){
                final ContentValues roomValues = new ContentValues();
                roomValues.put("ROOM", RoomIDs[i]);
                roomValues.put("ROOMNAME", (String) RoomNames[i]);
                roomValues.put("SLIDETITLE", (String) SlideTitles[i]);
                roomValues.put("APPLIMIT", RoomLimits[i]);
                roomValues.put("BGIMAGE", (String) RoomBGs[i]);
                roomValues.put("INSTROOM", "1");
                openDatabase.insert(DATA_TABLE, null, roomValues);
            }

            Log.d(TAG, "DONE loading rooms.");
        }

        @Override
        public void onUpgrade(SQLiteDatabase RoomDB, int oldVersion, int newVersion){
            // There is no schema migration; an upgrade only refreshes the cached handle, using the
            // same rule as onCreate.
            if(openDatabase == null || ( openDatabase.isReadOnly() && !RoomDB.isReadOnly() )){
                openDatabase = RoomDB;
            }
        }

    }

}
