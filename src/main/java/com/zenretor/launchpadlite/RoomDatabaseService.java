/*
 * A bound service that owns a RoomDatabase and turns its cursors into RoomInfo objects for clients
 * in the same process. Clients reach the instance through LocalBinder. The database wrapper is
 * built in onCreate and closed in onDestroy.
 */
package com.zenretor.launchpadlite;

import android.app.Service;
import android.content.Intent;
import android.database.Cursor;
import android.os.Binder;
import android.os.IBinder;

import java.io.IOException;

public class RoomDatabaseService extends Service{
    String TAG = "Room Database Service";

    /**
     * getService hands back this service instance directly, so clients call its methods without
     * IPC.
     */
    private final IBinder mBinder = new LocalBinder();
    private RoomDatabase dbRD;

    @Override
    public void onCreate(){
        if(dbRD == null){
            dbRD = new RoomDatabase(getBaseContext());
        }
    }

    @Override
    public void onDestroy(){
        dbRD.closeDatabase();
    }

    @Override
    public IBinder onBind(Intent intent){
        return mBinder;
    }

    public class LocalBinder extends Binder{
        RoomDatabaseService getService(){
            return RoomDatabaseService.this;
        }
    }


    /**
     * Reads ROOM and ROOMNAME for every row. Each row becomes a RoomInfo whose order is its
     * position. A row that throws is skipped and does not advance counter, so the result is
     * trimmed to counter at the end. For example, if one of six rows fails, the result has five
     * entries with orders 0 to 4.
     */
    public RoomInfo[] getRooms(){
        int counter = 0;

        String[] columns = {"ROOM", "ROOMNAME"};
        Cursor roomList = dbRD.getRooms(columns);

        RoomInfo[] tempRooms;
        if(roomList != null) {
            tempRooms = new RoomInfo[roomList.getCount()];

            // query already placed the cursor on its first row; this call rewinds to the same row.
            if (roomList.moveToFirst()) {
                while (!roomList.isAfterLast()) {
                    try {
                        RoomInfo roomEntry = new RoomInfo(roomList.getString(0), roomList.getString(1));
                        roomEntry.setOrder(counter);
                        tempRooms[counter] = roomEntry;
                        counter++;
                    } catch (Exception exception) {
                        //Do Nothing
                    }
                    roomList.moveToNext();
                }
            }
        }
        else
            tempRooms = new RoomInfo[0];

        try{
            // When roomList is null this call throws, and the empty catch absorbs it.
            roomList.close();
        }
        catch(Exception exception){
            //Do Nothing
        }

        RoomInfo[] Rooms = new RoomInfo[counter];

        for(int i=0; i<counter; i++)
            Rooms[i] = tempRooms[i];

        return Rooms;
    }

    /**
     * Reads the first matching row, which query has already selected, by column index in the order
     * of the columns array. Returns null when no room has that ID.
     */
    public RoomInfo getRoom(String roomID){
        RoomInfo Room;
        String[] columns = { "ROOMNAME", "SLIDETITLE", "APPLIMIT", "BGIMAGE" };
        Cursor roomInfo = dbRD.getRoom(roomID, columns);
        if(roomInfo!=null){
            Room = new RoomInfo(roomID, roomInfo.getString(0));
            Room.setAppPanelTitle(roomInfo.getString(1));
            Room.setAppLimit(roomInfo.getInt(2));
            Room.setBGResourceName(roomInfo.getString(3));
        }
        else
            Room = null;

        try{
            roomInfo.close();
        }
        catch(Exception exception){
            //Do Nothing
        }

        return Room;
    }

    public long addRoom(String roomName){
        return 0;
    }

    public boolean updateRoom(String roomID, String oldName, String newName){
        return false;
    }

    public boolean removeRoom(String roomID, String roomName){
        return false;
    }

    public long moveUp(String roomID, String roomName){
        return 0;
    }

    public long moveDown(String roomID, String roomName){
        return 0;
    }

    public boolean exportFileExists(){
        return false;
    }

    public void exportApps() throws IOException{

    }

    public void importApps() throws IOException{

    }


}
