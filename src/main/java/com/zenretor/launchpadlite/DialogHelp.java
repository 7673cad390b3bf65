package com.zenretor.launchpadlite;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;

/**
 * Help dialog that explains the rooms, the app panel, the entry actions and export/import.
 */
public class DialogHelp extends Dialog implements android.view.View.OnClickListener {

	Button okButton;

	public DialogHelp(Context context){
		super(context);
		// The title feature has to be requested before setContentView; requesting it afterwards
		// throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.dialoghelp);
		okButton = (Button)this.findViewById(R.id.OkButton);
		okButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View iView) {
		// Compared by identity; the OK button is the only view registered with this listener.
		if(iView==okButton){
			dismiss();
		}
	}

}
