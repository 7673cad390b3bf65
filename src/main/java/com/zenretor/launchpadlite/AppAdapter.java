/*
 * Supplies list rows for AppObjInfo entries, each row showing the entry's name and an icon chosen
 * by the entry's type. The constructors record a row layout and the ids of the text and image
 * views inside it. getView inflates that layout only when no recycled row is offered, caches the
 * two views in an AppHolder tag, then fills them for the item at the given position. Installed
 * apps get their activity icon from the PackageManager, while web links and recommended apps get
 * fixed drawables.
 */
package com.zenretor.launchpadlite;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

public class AppAdapter extends ArrayAdapter<AppObjInfo> {
	/**
	 * Layout resource inflated for each new row; textResource and iconResource are view ids looked
	 * up inside that layout.
	 */
	private int viewResource;
	private int textResource;
	private int iconResource;
	Context srcCtx;

	public AppAdapter(Context context, int resourceId, int textViewResourceId, int iconViewResourceId) {
    	super(context, textViewResourceId);
    	srcCtx = context;
    	viewResource = resourceId;
    	textResource = textViewResourceId;
    	iconResource = iconViewResourceId;
	}        

	public AppAdapter(Context context, int resourceId, int textViewResourceId, int iconViewResourceId, AppObjInfo[] objects) {
    	super(context, textViewResourceId);
    	srcCtx = context;
    	viewResource = resourceId;
    	textResource = textViewResourceId;
    	iconResource = iconViewResourceId;
    	// Items are added in array order, so list positions match the array's indexes.
    	for (int i=0;i< objects.length;i++) {
    		this.add(objects[i]);
    	}
	}        
    
    @Override public int getCount() {
    	return super.getCount();
    }

    @Override public AppObjInfo getItem(int position) {
    	return super.getItem(position);
    	
    }

    /**
     * The id is just the position, so it changes whenever items move.
     */
    @Override public long getItemId(int position) {
        return position;
    }

    public void add(AppObjInfo object) {
        super.add(object);	
    }
    
    /**
     * Caches the row's two views in its tag so a recycled row skips findViewById.
     */
    static class AppHolder {
        TextView text1;
        ImageView icon1;
    }

	@Override
	public View getView(int position, View convertView, ViewGroup viewGroup) {

		AppHolder holder;
		View row = convertView;
			
		PackageManager pm = srcCtx.getPackageManager();

		if(row == null)
        {
        	LayoutInflater inflater = (LayoutInflater)srcCtx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = inflater.inflate(viewResource, null );
            holder = new AppHolder();
            holder.text1 = (TextView)row.findViewById(textResource);
            holder.icon1 = (ImageView)row.findViewById(iconResource);
            row.setTag(holder);
        }
        else
        {
            holder = (AppHolder)row.getTag();
        }

        // Get App for this position
		AppObjInfo appEntry = getItem(position);

		// display the app name
        holder.text1.setText(appEntry.getName());
        
        if (appEntry.getType() == AppConstants.APPTYPE_INSTALLED_APP ) {
            //get and display icon
        	try {
            	Drawable entryicon = pm.getActivityIcon(appEntry.getIntent());
            	holder.icon1.setImageDrawable(entryicon);
            } catch (Exception e) {
                holder.icon1.setImageResource(android.R.drawable.sym_def_app_icon);
            };
        }
        else if (appEntry.getType() == AppConstants.APPTYPE_WEB_URL ) {
        	holder.icon1.setImageResource(R.drawable.action_web);
        }
        if (appEntry.getType() == AppConstants.APPTYPE_RECOMMENDED_APP ) {
        	holder.icon1.setImageResource(R.drawable.action_market);
        }

		return row;
	}

}
