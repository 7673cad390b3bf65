/*
 * Shows an about dialog whose layout depends on AppConstants.FreeVersion, with the free layout
 * adding an upgrade button. Its buttons and logo share one click handler: OK only closes, while
 * the upgrade button and the logo each open a market page through an ACTION_VIEW intent and then
 * close the dialog.
 */
package com.zenretor.launchpadlite;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;

public class DialogAbout extends Dialog implements android.view.View.OnClickListener {
	
	Context srcCtx;
	Button okButton;
	Button freetopaid;
	ImageView iambam;
	
	final String PaidURL="market://details?id=com.zenretor.theloungevip";
	
	public DialogAbout(Context context){
		super(context);
		this.srcCtx=context;
		// The no-title feature must be requested before setContentView, or the platform throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		if (AppConstants.FreeVersion) {
			this.setContentView(R.layout.dialogaboutfree);
			freetopaid = (Button)this.findViewById(R.id.UpgradeButton);
			freetopaid.setOnClickListener(this);
		}
		else {
			this.setContentView(R.layout.dialogaboutpaid);
		}
		okButton = (Button)this.findViewById(R.id.OkButton);
		okButton.setOnClickListener(this);
		iambam = (ImageView)this.findViewById(R.id.ViewLogoImage);
		iambam.setOnClickListener(this);
	}
 
	private void launch_iambam() {
     	Intent devintent = new Intent(Intent.ACTION_VIEW);
    	devintent.setData(Uri.parse("market://search?q=pub:ExampleDev"));
    	this.srcCtx.startActivity(devintent);
	}

	private void launch_paid() {
     	Intent paidintent = new Intent(Intent.ACTION_VIEW);
    	paidintent.setData(Uri.parse(PaidURL));
    	this.srcCtx.startActivity(paidintent);
	}

	@Override
	public void onClick(View iView) {
		if(iView==okButton){
			dismiss();
		}
		// In the paid layout freetopaid stays null, so this branch never matches a clicked view.
		if(iView==freetopaid){
			launch_paid();
			dismiss();
		}
		if(iView==iambam){
			launch_iambam();
			dismiss();
		}
	}

}
