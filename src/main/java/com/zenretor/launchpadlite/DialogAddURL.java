/*
 * Collects a name and a web address for a link entry, either blank or prefilled through setFields
 * for editing. Focus and Enter-key listeners tidy and check each field as the user moves between
 * them, and the bookmarks button fills a list from the browser's bookmarks so that a tap copies
 * one into the address field. OK closes the dialog only once both fields pass, after normalizing
 * them and setting addURL.
 */
package com.zenretor.launchpadlite;

import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.provider.Browser;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.URLUtil;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

public class DialogAddURL extends Dialog implements android.view.View.OnClickListener {
	
	String TAG = "DialogAddURL";

	/**
	 * Stays false unless OK passed validation; it is set just before dismiss, so it is already
	 * true when the dialog closes.
	 */
	public boolean addURL = false;
	
	Context srcCtx;
	private TextView dlgTitle;
	private TextView dlgInstructions;
	public EditText nameField;
	public EditText urlField;
	
	private Button okButton;
	private Button cancelButton;
	private Button bookmarksButton;
	
	private LinearLayout bookmarksListLayout;
	private ArrayAdapter<String> bmAdapter;
	private ListView bmListView;

	
    public DialogAddURL(Context context){
        super(context);

        this.srcCtx = context;
        
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.dialogurl);

		dlgTitle = (TextView) findViewById(R.id.AppTitle);
		dlgInstructions = (TextView) findViewById(R.id.InstructionText);
		
        okButton = (Button)this.findViewById(R.id.OKButton);
        okButton.setOnClickListener(this);
        cancelButton = (Button)this.findViewById(R.id.CancelButton);
        cancelButton.setOnClickListener(this);
        bookmarksButton = (Button)this.findViewById(R.id.FavoritesButton);
        bookmarksButton.setOnClickListener(this);
		bookmarksListLayout = (LinearLayout) findViewById(R.id.FavoritesListLayout);
		// The bookmark list stays hidden until getBookmarks finds at least one entry.
		bookmarksListLayout.setVisibility(View.GONE);
        
        nameField = (EditText)this.findViewById(R.id.URLNameField);
        nameField.setTextAppearance(this.srcCtx, R.style.DialogEditTextAppearance);
        nameField.setOnFocusChangeListener(new android.view.View.OnFocusChangeListener() {
            @Override public void onFocusChange(View v, boolean hasFocus) {
                OnNameFieldFocusChange(v, hasFocus);
            }
        });
        nameField.setOnKeyListener(new View.OnKeyListener(){
	           	public boolean onKey(View v, int keyCode, KeyEvent event) {
	           		return OnNameFieldKeyEntry(v, keyCode, event);
	           	}
        });

        urlField = (EditText)this.findViewById(R.id.URLAddressField);
        urlField.setTextAppearance(this.srcCtx, R.style.DialogEditTextAppearance);
        urlField.setOnFocusChangeListener(new android.view.View.OnFocusChangeListener() {
            @Override public void onFocusChange(View v, boolean hasFocus) {
            	OnURLFieldFocusChange(v, hasFocus);
            }
        });
        urlField.setOnKeyListener(new View.OnKeyListener(){
        	public boolean onKey(View v, int keyCode, KeyEvent event) {
        		return OnURLFieldKeyEntry(v, keyCode, event);
        	}
        });
        
		bmAdapter = new ArrayAdapter<String>(this.srcCtx, R.layout.bmlistentry, R.id.text1);
		bmListView = (ListView) findViewById(android.R.id.list);
		bmListView.setAdapter(bmAdapter);
		bmListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override public void onItemClick(AdapterView<?> arg0, View v, int position, long id) {
				useBookmark(position);
			}
		});


    }
  
    /**
     * Switches the dialog to edit mode; call it after construction, since it overwrites the title
     * and instructions set by the layout.
     */
    public void setFields(String linkName, String linkURL) {
    	nameField.setText(linkName);
    	urlField.setText(linkURL);
		dlgTitle.setText(R.string.dlg_action_Edit);
    	dlgInstructions.setText(R.string.dlg_editurl_Instructions);
    }
    
    @Override
	public void onClick(View iView) {
		if(iView==cancelButton){
			dismiss();
		}
		if(iView==okButton){
			// Each failing field gets the error style separately, so both can be marked at once,
			// and one toast covers either case.
			if (nameField.getText().toString().trim().length()==0 || !isValidURL(urlField.getText().toString())) {
				if (nameField.getText().toString().trim().length()==0) {
					nameField.setTextAppearance(this.srcCtx, R.style.DialogEditTextAppearance_Error);
				}
				if (!isValidURL(urlField.getText().toString())) {
					urlField.setTextAppearance(this.srcCtx, R.style.DialogEditTextAppearance_Error);
				}
				CharSequence ErrorMsg = "Panel Entry Name and a proper Web Address are both required!";
				int duration = Toast.LENGTH_LONG;
				Toast toast = Toast.makeText(this.srcCtx, ErrorMsg, duration);
				toast.show();
			}
			else {
				// Fields are rewritten in their normalized form before addURL is set, so readers
				// see the title-cased name and the guessed URL.
				nameField.setText(titleCase(nameField.getText().toString()));
				urlField.setText(validURL(urlField.getText().toString()));
				addURL = true;
				dismiss();
			}
		}
		if(iView==bookmarksButton) {
			getBookmarks();
		}
	}

	private void getBookmarks() {
		bmAdapter.clear();
		
		Cursor bmList = android.provider.Browser.getAllBookmarks(this.srcCtx.getContentResolver());
		
		if (bmList != null && bmList.moveToFirst()) {
 			while (bmList.isAfterLast() == false) {
 				// Only the cursor's first column is read; these strings are later copied into the
 				// URL field when tapped.
 				bmAdapter.add(bmList.getString(0));
				bmList.moveToNext();
			}
			nameField.setTextKeepState(titleCase(nameField.getText().toString()));
			// The button stays disabled while the list is open and only useBookmark re-enables it;
			// with no bookmarks or a null cursor nothing here changes.
			bookmarksButton.setEnabled(false);
    		bookmarksButton.setText(this.srcCtx.getResources().getString(R.string.dlg_addurl_PickFavorite));
    		bookmarksButton.setTextColor(this.srcCtx.getResources().getColor(R.color.bm_button_text_disabled));
    		bookmarksButton.setBackgroundResource(R.drawable.shape_lookupbutton_disabled);
		 	bookmarksListLayout.setVisibility(View.VISIBLE);
		}		
		// The cursor is closed whether or not it had rows.
		if (bmList != null) {
			bmList.close();
		}
	}
	
	/**
	 * Copies the tapped bookmark into the address field, clears any error style on it and restores
	 * the closed-list state that getBookmarks changed.
	 */
	private void useBookmark(int position) {
	 	urlField.setText(bmAdapter.getItem(position).toString());
	 	urlField.setTextAppearance(this.srcCtx, R.style.DialogEditTextAppearance);
	 	urlField.requestFocus();
		nameField.setTextKeepState(titleCase(nameField.getText().toString()));
	 	bookmarksListLayout.setVisibility(View.GONE);
	 	bookmarksButton.setEnabled(true);
	 	bookmarksButton.setText(this.srcCtx.getResources().getString(R.string.dlg_addurl_SearchFavorites));
	 	bookmarksButton.setTextColor(this.srcCtx.getResources().getColor(R.color.bm_button_text_enabled));
	 	bookmarksButton.setBackgroundResource(R.drawable.shape_lookupbutton);	 	
	}

	/**
	 * On losing focus the name is trimmed and title-cased, and an empty result is marked with the
	 * error style; regaining focus resets the normal style.
	 */
	private void OnNameFieldFocusChange(View v, boolean hasFocus) {
    	if (!hasFocus) {
			nameField.setTextKeepState(titleCase(nameField.getText().toString()));
    		if (nameField.getText().toString().length() == 0) {
				nameField.setTextAppearance(this.srcCtx, R.style.DialogEditTextAppearance_Error);
    		}
    	}
    	else {
			nameField.setTextAppearance(this.srcCtx, R.style.DialogEditTextAppearance);
    	}
    }

	/**
	 * On losing focus a valid address is replaced by its normalized form while an invalid one is
	 * kept as typed and marked as an error.
	 */
	private void OnURLFieldFocusChange(View v, boolean hasFocus) {
    	if (!hasFocus) {
    		if (isValidURL(urlField.getText().toString())) {
    			urlField.setTextKeepState(validURL(urlField.getText().toString()));
    		}
    		else {
    			urlField.setTextAppearance(this.srcCtx, R.style.DialogEditTextAppearance_Error);
    		}
    	}
    	else {
			urlField.setTextAppearance(this.srcCtx, R.style.DialogEditTextAppearance);
    	}
    }

	/**
	 * Enter moves focus to the address field and is consumed; only key-down events are handled, so
	 * the matching key-up and all other keys pass through.
	 */
	private boolean OnNameFieldKeyEntry(View v, int keyCode, KeyEvent event) {
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			switch (keyCode){
			case KeyEvent.KEYCODE_ENTER:
				urlField.requestFocus();
				return true;
			}
		}
 		return false;
	}

	private boolean OnURLFieldKeyEntry(View v, int keyCode, KeyEvent event) {
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			switch (keyCode){
			// Enter clicks OK only when the address is valid, yet the key-down is consumed either
			// way.
			case KeyEvent.KEYCODE_ENTER:
				if (isValidURL(urlField.getText().toString())) {
					okButton.performClick();
				}
				return true;
			}
		}
 		return false;
	}

	/**
	 * Valid means non-blank, containing a dot, and URLUtil.guessUrl on the trimmed text not
	 * returning the text "null".
	 */
	private boolean isValidURL(String url) {
		return url.trim().length() != 0 && url.contains(".") && !URLUtil.guessUrl(url.trim()).contentEquals("null");
	}

	private String validURL(String url){
		return URLUtil.guessUrl(url.trim());
	}
	
	/**
	 * Trims the input and uppercases the first character and every character that follows a space,
	 * leaving all others as typed, so "  my web pAGE " becomes "My Web PAGE". doUpper is reset
	 * after each character from whether that character is a space, so runs of spaces just keep it
	 * set.
	 */
	private String titleCase(String inStr){
		String newStr = inStr.trim();
		boolean doUpper = true;
		
		if (newStr.length() > 0){
			for (int i=0; i< newStr.length(); i++) {
				if (doUpper) {
					if (i==0) {
						newStr = newStr.substring(0, 1).toUpperCase().concat(newStr.substring(1));
					}
					else {
						newStr = newStr.substring(0, i).concat(newStr.substring(i,i+1).toUpperCase().concat(newStr.substring(i+1)));
					}
				}
				if(newStr.substring(i, i+1).contains(" ")) {
					doUpper = true;
				}
				else {
					doUpper = false;
				}
			}
		}
		
		return newStr;
	}

}
