/*
 * Shows the actions available for one panel entry and records the user's choice. The constructor
 * fills in the entry's name, its type and, for web links, its intent data, then shows only the
 * action rows that fit the entry's type and its position between 0 and lastposition, hiding each
 * other row together with its divider. A click on a shown row stores its do* code in actionTaken
 * and dismisses, so the choice can be read once the dialog is closed.
 */
package com.zenretor.launchpadlite;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class DialogAppAction extends Dialog implements android.view.View.OnClickListener, android.content.DialogInterface.OnDismissListener {
	String TAG = "DialogAppAction";

	Context srcCtx;
	/**
	 * Holds one of the do* codes below, or stays 0 when the dialog is cancelled or dismissed
	 * without a choice.
	 */
	public int actionTaken;
	private TextView dlgTitle;
	private TextView entryName;
	private TextView entryURL;
	private TextView entryType;
	private Button cancelButton;
    public LinearLayout actionList;
    private LinearLayout cmdLaunch;
    private LinearLayout cmdWebsite;
    private LinearLayout cmdEdit;
    private LinearLayout cmdRemove;
    private LinearLayout cmdMarket;
    private LinearLayout cmdMoveUp;
    private LinearLayout cmdMoveDown;
    private ImageView iconLaunch;
    public static final int doLaunch=1;
    public static final int doWebURL=2;
    public static final int doEdit=3;
    public static final int doRemove=4;
    public static final int doMarket=5;
    public static final int doMoveUp=6;
    public static final int doMoveDown=7;
	
    
    public DialogAppAction(Context context,String Title, AppObjInfo AppItem, int position, int lastposition){
        super(context);

        this.srcCtx = context;
        
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The no-title request comes before setContentView, as the platform requires.
		this.setContentView(R.layout.dialogaction);

        cancelButton = (Button)this.findViewById(R.id.CancelButton);
        cancelButton.setOnClickListener(this);
        dlgTitle = (TextView) findViewById(R.id.AppTitle);
        dlgTitle.setText(Title);
        
    	entryName =(TextView) findViewById(R.id.EntryTitle);
    	entryName.setText(AppItem.getName());
    	entryURL =(TextView) findViewById(R.id.EntryURL);
    	if (AppItem.getType()==AppConstants.APPTYPE_WEB_URL) {
        	entryURL.setText("'" + AppItem.getIntent().getDataString() + "'");
    	}
    	else {
    		entryURL.setVisibility(View.GONE);
    	}
    	entryType =(TextView) findViewById(R.id.EntryType);
    	// The type code indexes APPTYPES directly, so it must lie between 0 and 3; type 3 shows
    	// "(Website URL)".
    	entryType.setText("(" + AppConstants.APPTYPES[(int) AppItem.getType()] + ")");

    	cmdLaunch = (LinearLayout) findViewById(R.id.actionLaunch);
		iconLaunch = (ImageView)findViewById(R.id.iconLaunch);
		// Only installed apps can be launched directly, and the PackageManager icon lookup is done
		// only for them.
		if (AppItem.getType()==AppConstants.APPTYPE_INSTALLED_APP){
    	    PackageManager pm = this.srcCtx.getPackageManager();
        	//get and display icon
    		try {
            	// If the icon cannot be loaded the layout's own image is kept and the launch row
            	// still works.
            	Drawable entryicon = pm.getActivityIcon(AppItem.getIntent());
            	iconLaunch.setImageDrawable(entryicon);
    		} catch (Exception e) {};
    		// Only rows that are shown get a click listener, so hidden actions can never be
    		// chosen.
    		cmdLaunch.setOnClickListener(this);
    	}
		else {
			cmdLaunch.setVisibility(View.GONE);
			findViewById(R.id.actionLaunchDivider).setVisibility(View.GONE);
		}

    	cmdWebsite = (LinearLayout) findViewById(R.id.actionOpenURL);
		if (AppItem.getType()==AppConstants.APPTYPE_WEB_URL){
    	    cmdWebsite.setOnClickListener(this);
    	}
		else {
			cmdWebsite.setVisibility(View.GONE);
			findViewById(R.id.actionOpenURLDivider).setVisibility(View.GONE);
		}
    	
    	cmdEdit = (LinearLayout) findViewById(R.id.actionEdit);
		if (AppItem.getType()==AppConstants.APPTYPE_WEB_URL){
			cmdEdit.setOnClickListener(this);
		}
		else{
			cmdEdit.setVisibility(View.GONE);
			findViewById(R.id.actionEditDivider).setVisibility(View.GONE);
		}
    	
    	cmdRemove = (LinearLayout) findViewById(R.id.actionRemove);
		// Removal is hidden only for recommended apps in the free version; every other entry can
		// be removed.
		if (AppItem.getType()==AppConstants.APPTYPE_RECOMMENDED_APP && AppConstants.FreeVersion){
			cmdRemove.setVisibility(View.GONE);
			findViewById(R.id.actionRemoveDivider).setVisibility(View.GONE);
		}
		else {
			cmdRemove.setOnClickListener(this);
		}	

		cmdMarket = (LinearLayout) findViewById(R.id.actionDownload);
		if (AppItem.getType()==AppConstants.APPTYPE_RECOMMENDED_APP){
 			cmdMarket.setOnClickListener(this);
		}
		else{
			cmdMarket.setVisibility(View.GONE);
			findViewById(R.id.actionDownloadDivider).setVisibility(View.GONE);
		}

		cmdMoveUp = (LinearLayout) findViewById(R.id.actionMoveUp);
		// Moving up needs an entry above, so position 0 hides it; moving down needs a position
		// below lastposition, so with lastposition 4 an entry at 4 shows only Move Up.
		if (position > 0){
    		cmdMoveUp.setOnClickListener(this);
    	}
		else {
			cmdMoveUp.setVisibility(View.GONE);
			findViewById(R.id.actionMoveUpDivider).setVisibility(View.GONE);
		}
    	
		cmdMoveDown = (LinearLayout) findViewById(R.id.actionMoveDown);
		if (position < lastposition) {
			cmdMoveDown.setOnClickListener(this);
		}
		else {
			cmdMoveDown.setVisibility(View.GONE);
			findViewById(R.id.actionMoveDownDivider).setVisibility(View.GONE);
		}
	}

    /**
     * Cancel only dismisses, leaving actionTaken at its earlier value; each other row sets its
     * code before calling dismiss.
     */
    @Override
	public void onClick(View iView) {
		if(iView==cancelButton){
			dismiss();
		}
		if (iView==cmdLaunch){
			actionTaken = doLaunch;
			dismiss();
		}
		if (iView==cmdWebsite){
			actionTaken = doWebURL;
			dismiss();
		}
		if (iView==cmdEdit){
			actionTaken = doEdit;
			dismiss();
		}
		if (iView==cmdRemove){
			actionTaken = doRemove;
			dismiss();
		}
		if(iView==cmdMarket){
			actionTaken = doMarket;
			dismiss();
		}
		if(iView==cmdMoveUp){
			actionTaken = doMoveUp;
			dismiss();
		}
		if(iView==cmdMoveDown){
			actionTaken = doMoveDown;
			dismiss();
		}
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
	}

}
