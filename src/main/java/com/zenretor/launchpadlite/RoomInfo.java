/*
 * Plain holder for one room's fields: the ID and name are fixed by the constructor, and the other
 * fields are set afterwards and stay null or zero until then.
 */
package com.zenretor.launchpadlite;

public class RoomInfo {
    private String roomID;
    private CharSequence roomName;
    private long roomOrder;
    private String roomAppPanelTitle;
    private int roomAppLimit;
    private String roomBGResourceName;

    String TAG = "RoomInfo";


    public RoomInfo(String RoomID, CharSequence RoomName){
        this.roomID = RoomID;
        this.roomName = RoomName;
    }

    public void setOrder(long orderValue){
        roomOrder = orderValue;
    }

    public void setAppPanelTitle(String title){
        roomAppPanelTitle = title;
    }

    public void setAppLimit(int limit){
        roomAppLimit = limit;
    }

    public void setBGResourceName(String bgResource){
        roomBGResourceName = bgResource;
    }

    public String getID(){return roomID;}
    /**
     * The cast requires the stored name to be a String; any other CharSequence would throw
     * ClassCastException.
     */
    public String getName(){
        return (String) roomName;
    }
    public long getOrder(){
        return roomOrder;
    }
    public String getAppPanelTitle(){
        return roomAppPanelTitle;
    }
    public int getAppLimit(){
        return roomAppLimit;
    }
    public String getBGResourceName(){
        return roomBGResourceName;
    }
}
