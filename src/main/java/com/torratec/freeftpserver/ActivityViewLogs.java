/*
 * Pages through records from a logs database in a list, and lets the user narrow them to a date
 * range, export them under a chosen file name, or delete them. Every query path updates the same
 * shared state in the same order: it resets or moves mlCurrentOffset, sets mlTotalLogs, replaces
 * mArrayListLogRecords, calls notifyDataSetChanged on the adapter, then calls updateCurrentPage.
 * AdapterActivityQueryLogs reads mArrayListLogRecords and miLogDateTimeDisplayFormat straight from
 * this activity. The date-range, export and remove handlers dismiss mPopupWindowMenu, which only
 * onClickMenu creates, so the menu must have been opened first.
 */
package com.torratec.freeftpserver;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class ActivityViewLogs extends SQZActivity {
	SQZDatabaseLogs mSQZDatabaseLogs = null;
	int miLogDateTimeDisplayFormat = 0;
	/**
	 * Records on the current page. The adapter's getCount reads this without a null check, so it
	 * must hold a list before the adapter is attached.
	 */
	ArrayList<SQZLogRecord> mArrayListLogRecords = null;
	int miMaxConsoleLogs;
	ListView mListView;
	AdapterActivityQueryLogs mAdapterActivityQueryLogs;
	long mlTotalLogs = 0;
	/**
	 * Index of the first record on the current page. It only moves in steps of miLogLimit and
	 * returns to 0 on every new query.
	 */
	long mlCurrentOffset = 0;
	/**
	 * Page size, read from the same option as miMaxConsoleLogs.
	 */
	int miLogLimit = 0;
	/**
	 * Start and end of the active range in milliseconds. Both start at 0; only the date dialog's
	 * OK handler changes them, and the paging handlers pass them to every page query.
	 */
	long mlStartDate = 0;
	long mlEndDate = 0;
	int miLogLevel = 0;
	/**
	 * The raw yyyyMMdd texts last taken from the date dialog. They stay null until its OK button
	 * is first pressed.
	 */
	String mstrStartDate = null;
	String mstrEndDate = null;
	EditText mEditTextStartDate;
	EditText mEditTextEndDate;
	TextView mTextViewCurrentPage;
	PopupWindow mPopupWindowMenu;
	/**
	 * Kept as a field so the export dialog's OK listener can read the name the user typed.
	 */
	EditText mEditTextExportFileName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_view_logs);
		
		mTextViewCurrentPage = (TextView)findViewById(R.id.textViewCurrentPage);
		
		// The database file location comes from the app options. If opening fails, a toast is
		// shown and finish() is called.
		mSQZDatabaseLogs = new SQZDatabaseLogs(this, mSQZConfig.getOption(SQZCommon.KEY_OPTION_LOGS_DATABASE_FILE_LOCATION));
		if( !mSQZDatabaseLogs.openDatabase() ) {
			Toast.makeText(this, getString(R.string.common_ui_message_open_database_error), Toast.LENGTH_LONG).show();
			finish();
		}
		miLogDateTimeDisplayFormat = Integer.valueOf(mSQZConfig.getOption(SQZCommon.KEY_OPTION_LOGS_DATE_TIME_DISPLAY_FORMAT)); 
		miMaxConsoleLogs = Integer.valueOf(mSQZConfig.getOption(SQZCommon.KEY_OPTION_LOGS_MAX_CONSOLE_LOG_LINES)); 
		// Assigned before the adapter is created and attached below, because getCount reads this
		// list.
		mArrayListLogRecords = new ArrayList<SQZLogRecord>();
		mlStartDate = 0;
		mlEndDate = 0;
		mlTotalLogs = 0;
		mlCurrentOffset = 0;
		// This level and the zero dates above form the starting filter; only the date-range dialog
		// later passes miLogLevel to queries.
		miLogLevel = SQZCommon.LOG_LEVEL_DEBUG;
		miLogLimit = Integer.valueOf(mSQZConfig.getOption(SQZCommon.KEY_OPTION_LOGS_MAX_CONSOLE_LOG_LINES));
		
		mAdapterActivityQueryLogs = new AdapterActivityQueryLogs(this);
		
		mListView = (ListView)findViewById(R.id.listViewMain);
		mListView.setAdapter(mAdapterActivityQueryLogs);
		
        // Runs only after the adapter and the page label exist, because it notifies the one and
        // writes to the other.
        getAllLogs();

        // For purchased users the ad container is hidden and mAdView stays null, which the
        // lifecycle methods below check before use.
        if( mSQZAppGlobalVars.mbFlagPurchased ) {
        	LinearLayout linearLayout = (LinearLayout)findViewById(R.id.linearLayoutAd);
        	linearLayout.setVisibility(View.GONE);        	
        }
        else {
	        mAdView = new AdView(this);
	        mAdView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
	        
	        LinearLayout linearLayout = (LinearLayout)findViewById(R.id.linearLayoutAd);
	        linearLayout.addView(mAdView);
	        mAdView.loadAd(new AdRequest.Builder().build());
        }
	}

	AdView mAdView;
	
	/**
	 * The three lifecycle overrides forward resume, pause and destroy to the ad view when one was
	 * created.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if( mAdView != null ) mAdView.resume();
	}

	@Override
	public void onPause() {
		if( mAdView != null ) mAdView.pause();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		if( mAdView != null ) mAdView.destroy();
		super.onDestroy();
	}

	public void onClickMenu(View view) {
   		LayoutInflater mInflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
   		// A new popup replaces mPopupWindowMenu on every call. The date-range, export and remove
   		// handlers dismiss whichever popup is stored here.
   		mPopupWindowMenu = new PopupWindow(mInflater.inflate(R.layout.popup_menu_view_logs, null, false));

   		mPopupWindowMenu.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
   		mPopupWindowMenu.setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
   		mPopupWindowMenu.setOutsideTouchable(true);
   		mPopupWindowMenu.setFocusable(true);
		mPopupWindowMenu.setBackgroundDrawable(new BitmapDrawable());
   		mPopupWindowMenu.showAsDropDown(findViewById(R.id.imageViewMenuMain));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The custom popup stands in for the system menu, and returning false keeps the system
		// menu from being shown.
		onClickMenu(null);
        return false;
    }
	
	public void updateCurrentPage() {
		// This is integer division, rounded up. With 250 logs and a limit of 100 the total is 3.
		// Offset 0 shows 3 - 2 = 1, offset 100 shows 3 - 1 = 2, and offset 200 shows 3 - 0 = 3.
		long lTotalPages = ( mlTotalLogs + miLogLimit - 1 ) / miLogLimit ;
		// With no logs both values are 0: the total is (0 + L - 1) / L = 0, and (0 - 0 - 1) / L
		// truncates to 0, so the label reads 0/0.
		long lCurrentPage = lTotalPages - (( mlTotalLogs - mlCurrentOffset - 1 ) / miLogLimit );
		String strPage = String.format("%d/%d", lCurrentPage, lTotalPages);
		
		mTextViewCurrentPage.setText(strPage);
	}
	
	public void getAllLogs() {
        mlCurrentOffset = 0L;
        // Queries with zero dates and the debug level and restarts at offset 0, without changing
        // the stored mlStartDate, mlEndDate or miLogLevel.
        mlTotalLogs = mSQZDatabaseLogs.getLogsCount(0L, 0L, SQZCommon.LOG_LEVEL_DEBUG);
        mArrayListLogRecords = mSQZDatabaseLogs.getLogs(0L, 0L, SQZCommon.LOG_LEVEL_DEBUG, 0L, miLogLimit, true);
        mAdapterActivityQueryLogs.notifyDataSetChanged();
        updateCurrentPage();
	}
	
	public String getDateRange() {
		// Joins the stored texts exactly as entered. Before the dialog's first OK both are null,
		// and the result is "null - null".
		String strRange = mstrStartDate + " - " + mstrEndDate;
		return strRange;
	}
	
	public void getQueryParameters() {
		LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(LAYOUT_INFLATER_SERVICE);
		final View viewLayout = inflater.inflate(R.layout.layout_view_logs_parameters, (ViewGroup)findViewById(R.id.linearLayoutRoot));

		mEditTextStartDate = (EditText)viewLayout.findViewById(R.id.editTextStartDate);
		mEditTextEndDate   = (EditText)viewLayout.findViewById(R.id.editTextEndDate);
		
		// Date counts years from 1900 and months from 0, hence the +1900 and +1. The fields are in
		// local time and are shown as yyyyMMdd.
		Date date = new Date(mlStartDate);
		mEditTextStartDate.setText(String.format("%04d%02d%02d", date.getYear() + 1900, date.getMonth() + 1, date.getDate()));
		
		date = new Date(mlEndDate);
		mEditTextEndDate.setText(String.format("%04d%02d%02d", date.getYear() + 1900, date.getMonth() + 1, date.getDate()));
		
        new AlertDialog.Builder(this)
        .setTitle(getString(R.string.activity_view_logs_parameters))
        .setIcon(android.R.drawable.ic_dialog_info)
        .setView(viewLayout)
        .setPositiveButton(getString(R.string.common_ok), new DialogInterface.OnClickListener() {
			// On OK, parses both fields, sets the range and requeries from the first page. A parse
			// failure shows a toast and returns with the list unchanged.
			public void onClick(DialogInterface dialog, int whichButton) {
				Date date = new Date();
				int iYear;
				int iMonth;
				int iDay;

				mstrStartDate = mEditTextStartDate.getText().toString();
				mstrEndDate = mEditTextEndDate.getText().toString();
				
				try {
					// Only the first eight characters are read, as yyyy, MM and dd, and any extra
					// characters are ignored. Text shorter than eight characters, or with
					// non-digits, throws here and is caught.
					iYear = Integer.valueOf(mstrStartDate.substring(0, 4));
					iMonth = Integer.valueOf(mstrStartDate.substring(4, 6));
					iDay = Integer.valueOf(mstrStartDate.substring(6, 8));
				} catch (Exception e) {
					Toast.makeText(ActivityViewLogs.this, getString(R.string.activity_view_logs_error_start_date), Toast.LENGTH_SHORT).show();
					return;
				}
				// Date setters are lenient, so a month of 13 rolls into the next year instead of
				// failing. The day is set to 1 first, so that today's day cannot roll the month over.
				date.setDate(1);
				date.setYear(iYear - 1900);
				date.setMonth(iMonth - 1);
				date.setDate(iDay);
				// The start date is set to the start of its day, and the end date below is set to
				// 23:59:59, so both whole days fall inside the range.
				date.setHours(0);
				date.setMinutes(0);
				date.setSeconds(0);
				mlStartDate = date.getTime();

				// If only the end date fails, mlStartDate and both strings already hold the new
				// values, but the list is not requeried.
				try {
					iYear = Integer.valueOf(mstrEndDate.substring(0, 4));
					iMonth = Integer.valueOf(mstrEndDate.substring(4, 6));
					iDay = Integer.valueOf(mstrEndDate.substring(6, 8));
				} catch (Exception e) {
					Toast.makeText(ActivityViewLogs.this, getString(R.string.activity_view_logs_error_end_date), Toast.LENGTH_SHORT).show();
					return;
				}

				date = new Date();
				date.setDate(1);
				date.setYear(iYear - 1900);
				date.setMonth(iMonth - 1);
				date.setDate(iDay);
				date.setHours(23);
				date.setMinutes(59);
				date.setSeconds(59);
				mlEndDate = date.getTime();
				
				mlCurrentOffset = 0;
				// The count and the page use the same filter, so the totals in updateCurrentPage
				// match the rows shown.
				mlTotalLogs = mSQZDatabaseLogs.getLogsCount(mlStartDate, mlEndDate, miLogLevel);
       
				mArrayListLogRecords = mSQZDatabaseLogs.getLogs(mlStartDate, mlEndDate, miLogLevel, mlCurrentOffset, miLogLimit, true);
				mAdapterActivityQueryLogs.notifyDataSetChanged();
				updateCurrentPage();
            }
        })
        .setNegativeButton(getString(R.string.common_cancel), null)
        .show();		
	}

	public void onClickPreviousPage(View view) {
		// From offset 0 with a limit of 100 the test is -100 >= 0, which fails, so the first page
		// stays. The notify and the label update still run.
		if( ( mlCurrentOffset - miLogLimit ) >= 0 ) {
			mlCurrentOffset -= miLogLimit;
			mArrayListLogRecords = mSQZDatabaseLogs.getLogs(mlStartDate, mlEndDate, miLogLevel, mlCurrentOffset, miLogLimit, true);
		}
		mAdapterActivityQueryLogs.notifyDataSetChanged();
		this.updateCurrentPage();
	}
	
	public void onClickNextPage(View view) {
		// With 250 logs and a limit of 100, from offset 200 the test is 300 < 250, which fails, so
		// the last page (rows 200 to 249) stays.
		if( ( mlCurrentOffset + miLogLimit ) < mlTotalLogs ) {
			mlCurrentOffset += miLogLimit;
			mArrayListLogRecords = mSQZDatabaseLogs.getLogs(mlStartDate, mlEndDate, miLogLevel, mlCurrentOffset, miLogLimit, true);
		}
		mAdapterActivityQueryLogs.notifyDataSetChanged();
		this.updateCurrentPage();
	}

	public void onClickSelectDateRange(View view) {
		mPopupWindowMenu.dismiss();
		getQueryParameters();
	}
	
	public void onClickExportLogs(View view) {
		mPopupWindowMenu.dismiss();
		
		Calendar calendar = Calendar.getInstance();
		mEditTextExportFileName = new EditText(this);
		// The default name sits in the external storage root and is built from month, day, year,
		// hour, minute and second. Calendar.HOUR uses the 12-hour clock, and the seconds are not
		// zero-padded.
		mEditTextExportFileName.setText(android.os.Environment.getExternalStorageDirectory().toString() +
				String.format( "/freeftpserver-logs-%02d%02d%04d-%02d%02d%d.txt",
						calendar.get(Calendar.MONTH) + 1, 
						calendar.get(Calendar.DATE), 
						calendar.get(Calendar.YEAR), 
						calendar.get(Calendar.HOUR), 
						calendar.get(Calendar.MINUTE), 
						calendar.get(Calendar.SECOND)
				)
		);
		
		new AlertDialog.Builder(this)
		.setTitle(getString(R.string.activity_view_logs_select_log_file_name))
		.setIcon(android.R.drawable.ic_dialog_info)
		.setView(mEditTextExportFileName)
		.setPositiveButton(getString(R.string.common_ok), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				Intent intent = new Intent();
		        intent.setClass(ActivityViewLogs.this, ActivityExportLogs.class);
		        // Only the typed path is passed on; ActivityExportLogs receives it under
		        // KEY_UI_USER_OPTIONS_DATA.
		        intent.putExtra(SQZCommon.KEY_UI_USER_OPTIONS_DATA, mEditTextExportFileName.getText().toString());
		        startActivity(intent);
		    }
		})
		.setNegativeButton(getString(R.string.common_cancel), null)
		.show();
	}
	
	public void onClickRemoveLogs(View view) {
		mPopupWindowMenu.dismiss();
		
		new AlertDialog.Builder(ActivityViewLogs.this)
		.setIcon(android.R.drawable.ic_dialog_alert)
		.setMessage(R.string.activity_view_logs_confirm_remove_logs)
		.setTitle(getString(R.string.common_ui_confirm))
		.setPositiveButton(R.string.common_ok,
		new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// On success the list reloads from the first page through getAllLogs. On failure
				// the page on screen is kept.
				if( mSQZDatabaseLogs.removeLogs( 0L ) ) {
					Toast.makeText(ActivityViewLogs.this, R.string.activity_view_logs_logs_removed_ok, Toast.LENGTH_LONG).show();
					getAllLogs();
				}
				else {
					Toast.makeText(ActivityViewLogs.this, R.string.activity_view_logs_logs_removed_error, Toast.LENGTH_SHORT).show();
				}
			}
		}
	)
	.setNegativeButton(R.string.common_cancel, null).show();
	}
}
