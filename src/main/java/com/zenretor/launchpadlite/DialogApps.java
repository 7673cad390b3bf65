/*
 * Shows a title-less dialog from the dialogapplist layout with a title line, an instruction line,
 * a list of apps and a cancel button. Callers build it with an optional title and instructions,
 * then call setItems to fill the list through an AppAdapter and optionally handle taps on rows.
 * The cancel button only dismisses the dialog.
 */
package com.zenretor.launchpadlite;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

public class DialogApps extends Dialog implements View.OnClickListener
{
        private TextView dlgTitle;
        private TextView dlgComments;
        private Button cancelButton;
        private AppAdapter appListAdapter;
        public ListView appList;
        /**
         * Context passed to each constructor, kept so setItems can build the adapter with it.
         */
        Context srcCtx;

	public DialogApps(Context context)
	{
		super(context);
                srcCtx = context;
	
		// requestWindowFeature has to run before setContentView, because the window rejects
		// feature requests once content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialogapplist);

		cancelButton=(Button) findViewById(R.id.CancelButton);
		cancelButton.setOnClickListener(this);
	}

	public DialogApps(Context context, String title, String instructions)
	{
		super(context);
                srcCtx = context;
	
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialogapplist);

		cancelButton=(Button) findViewById(R.id.CancelButton);
		cancelButton.setOnClickListener(this);

		dlgTitle = (TextView) findViewById(R.id.AppTitle);
                dlgTitle.setText(title);

		dlgComments = (TextView) findViewById(R.id.InstructionText);
                dlgComments.setText(instructions);
	}

	public DialogApps(Context context,int titleid,String instructions)
	{
		super(context);
                srcCtx = context;
	
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialogapplist);

		cancelButton=(Button) findViewById(R.id.CancelButton);
		cancelButton.setOnClickListener(this);

		dlgTitle = (TextView) findViewById(R.id.AppTitle);
                // setText with an int looks up a string resource, so titleid must be a resource id
                // and not a number to display.
                dlgTitle.setText(titleid);

		dlgComments = (TextView) findViewById(R.id.InstructionText);
                dlgComments.setText(instructions);
	}

	@Override
	public void onClick(View v)
	{
		// Only the cancel button dismisses; clicks from any other view passed here are ignored.
		if (v == cancelButton)
		{
			dismiss();
		}
	}

	public void setTitle(String title)
	{
		// Each setter looks the view up again, so it also works after the one-argument
		// constructor, which never assigns dlgTitle or dlgComments.
		dlgTitle = (TextView) findViewById(R.id.AppTitle);
                dlgTitle.setText(title);
	}

	@Override
	public void setTitle(int titleid)
	{
		dlgTitle = (TextView) findViewById(R.id.AppTitle);
                dlgTitle.setText(titleid);
	}

	public void setInstructions(String instructions)
	{
		dlgComments = (TextView) findViewById(R.id.InstructionText);
                dlgComments.setText(instructions);
	}

        public void setItems(AppObjInfo[] apps)
        {
                // Each call builds a new adapter from apps and replaces any list shown before,
                // passing the applistentry row layout and its text1 and icon1 view ids.
                appListAdapter = new AppAdapter(srcCtx, R.layout.applistentry, R.id.text1, R.id.icon1, apps);
                appList = (ListView) findViewById(android.R.id.list);
                appList.setAdapter(appListAdapter);
        }

        public void setItems(AppObjInfo[] apps, AdapterView.OnItemClickListener ocl)
        {
                appListAdapter = new AppAdapter(srcCtx, R.layout.applistentry, R.id.text1, R.id.icon1, apps);
                appList = (ListView) findViewById(android.R.id.list);
                appList.setAdapter(appListAdapter);
                // Same as the one-argument setItems, but also registers ocl to receive taps on
                // list rows.
                appList.setOnItemClickListener(ocl);
        }
}
