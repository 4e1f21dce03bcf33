/*
 * Hides the title bar, pulls the shared config and log database from the application object on
 * creation, shows no options menu, and sends the back key through the same handler a view click
 * can use.
 */
package com.torratec.freeftpserver;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.Window;

public class SQZActivity extends Activity {

	public SQZActivity() {
		super();
	}
	
	SQZConfig mSQZConfig;
	SQZAppGlobalVars mSQZAppGlobalVars;
	SQZDatabaseLogs mSQZDatabaseLogs;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// No title bar
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		// The cast throws ClassCastException unless the application object is an SQZAppGlobalVars.
		mSQZAppGlobalVars = (SQZAppGlobalVars) getApplicationContext();
        
		mSQZConfig = mSQZAppGlobalVars.getConfig();
        mSQZDatabaseLogs = mSQZAppGlobalVars.getDatabaseLogs();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning false means no options menu is shown.
		return false;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Back key pressed
			onClickBack(null);
			// Returning true consumes the back key, so the default back handling does not also
			// run.
			return true;
		default:
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * The view argument is ignored, so the null passed by onKeyDown works.
	 */
	public void onClickBack(View v) {
		finish();
	}
}
