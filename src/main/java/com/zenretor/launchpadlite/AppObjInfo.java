/*
 * Holds one panel entry: a display name, the intent that opens it, a type code from AppConstants
 * and an order value, with new entries starting as installed apps with order 1. getPackageID pulls
 * the package name out of an intent's URI form so equalsPackage can match entries by package.
 */
package com.zenretor.launchpadlite;

import android.content.Intent;

public class AppObjInfo{
	String TAG = "AppObjInfo";
    public CharSequence AppObjName;
    public Intent AppObjIntent;
    public long AppObjType;
    public long AppObjOrder;
    
    public AppObjInfo(CharSequence AppName, Intent AppIntent) {
    		this.AppObjName = AppName;
    		this.AppObjIntent = AppIntent;
    		this.AppObjType = AppConstants.APPTYPE_INSTALLED_APP;
    		this.AppObjOrder = AppConstants.APPTYPE_INSTALLED_APP;
	};
    
    public void setType(long typeValue) {
    		this.AppObjType = typeValue;
    };

    public void setOrder(long orderValue) {
    		this.AppObjOrder = orderValue;
    };

    public String getName() {
    		return (String) this.AppObjName;
    };

    public Intent getIntent() {
    		return this.AppObjIntent;
    };

    public long getType() {
    		return this.AppObjType;
    };

    public long getOrder() {
    		return this.AppObjOrder;
    };
    
  	// Reads the package name out of the "component=" part of the intent URI
  	public String getPackageID(Intent appIntent) {
  		String packageID = "";
  		String componentMarker = "component=";
  		String AppIntentURI;
  		
  		try {
  			AppIntentURI = appIntent.toUri(0);
  		} catch (Exception e) {
  			// A failing call on the passed intent, such as a null one, falls back to this entry's
  			// own intent.
  			AppIntentURI = this.AppObjIntent.toUri(0);
  		}
  		
   		if (AppIntentURI.length() > 0){
   	   		try {
   	  	   		int compPos = AppIntentURI.indexOf(componentMarker);
   	  	   		if (compPos >= 0) {
   	  	   			compPos += componentMarker.length();
   	  	   			// Takes the text between the marker and the next "/", so
   	  	   			// "component=com.example.app/.Main" gives "com.example.app"; if no "/"
   	  	   			// follows, substring throws and the ID stays empty.
   	  	   			packageID = AppIntentURI.substring(compPos, AppIntentURI.indexOf("/",compPos));
   	  	   		}
   			} catch (Exception e) {
   				// packageID stays "";
   			}
   		}
   		
   		return packageID;
  	}
    
    public boolean equalsPackage(Intent appIntent) {
    	Boolean isEqual = false;
    	// Two intents with no readable component both yield an empty ID and so count as equal.
    	if (getPackageID(this.AppObjIntent).equalsIgnoreCase(getPackageID(appIntent))){
    	   	isEqual = true;
    	}
    	
    	return isEqual;
    }
}
