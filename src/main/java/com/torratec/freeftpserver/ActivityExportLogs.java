/*
 * Exports the log database to a text file on a worker thread. onCreate opens the database at the
 * configured location and starts this activity as the thread's Runnable. run reads the records,
 * writes one CRLF-terminated line per record and posts the running percentage to the UI thread,
 * then closes the database. The back button's confirmation sets mbFlagCancel, which the loop
 * checks before each record.
 */
package com.torratec.freeftpserver;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import java.io.FileOutputStream;
import java.util.ArrayList;

/**
 * Writes every stored log record, oldest first, to the file named in KEY_UI_USER_OPTIONS_DATA, one
 * line each in the form of the service's auto export, and shows the percentage done.
 */
public class ActivityExportLogs extends SQZActivity implements Runnable {
	SQZDatabaseLogs mSQZDatabaseLogs = null;
	String mstrFileName;
	TextView mTextViewPercentage;
	// Set by the cancel confirmation; the export thread stops at the next record.
	volatile boolean mbFlagCancel = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_export_logs);

		mTextViewPercentage = (TextView)findViewById(R.id.textViewPercentage);
		mTextViewPercentage.setText("0%");
		// The caller must pass the target file path in this extra.
		mstrFileName = getIntent().getExtras().getString(SQZCommon.KEY_UI_USER_OPTIONS_DATA);
		mSQZDatabaseLogs = new SQZDatabaseLogs(this, mSQZConfig.getOption(SQZCommon.KEY_OPTION_LOGS_DATABASE_FILE_LOCATION));
		// The database is opened here on the UI thread and closed by run after the write loop
		// ends, fails or is cancelled.
		mSQZDatabaseLogs.openDatabase();
		new Thread(this).start();
	}

	@Override
	public void run() {
		boolean bResult = true;
		// The display format is read once, so every line of one export uses the same format.
		int iDateFormat = Integer.valueOf(mSQZConfig.getOption(SQZCommon.KEY_OPTION_LOGS_DATE_TIME_DISPLAY_FORMAT));
		try {
			FileOutputStream fileOut = new FileOutputStream(mstrFileName, false);
			// Zero date bounds and zero paging select every stored record up to debug level, and
			// true orders them oldest first.
			ArrayList<SQZLogRecord> arrayListLogs = mSQZDatabaseLogs.getLogs(0L, 0L, SQZCommon.LOG_LEVEL_DEBUG, 0L, 0L, true);
			for (int i = 0; (i < arrayListLogs.size()) && !mbFlagCancel; i++) {
				SQZLogRecord sqzLogRecord = arrayListLogs.get(i);
				String strLogLine = SQZCommonApis.formatDateTime(Long.valueOf(sqzLogRecord.mHashMapData.get(SQZCommon.KEY_LOG_RECORD_LOG_DATE_TIME)), iDateFormat)
					+ " [" + SQZCommonApis.getLogLevelName(this, sqzLogRecord.mHashMapData.get(SQZCommon.KEY_LOG_RECORD_LOG_LEVEL)) + "] "
					+ sqzLogRecord.mHashMapData.get(SQZCommon.KEY_LOG_RECORD_LOG_MESSAGE) + "\r\n";
				fileOut.write(strLogLine.getBytes());
				// Integer division, e.g. with 200 records the first line gives 1*100/200 = 0% and
				// the last gives 100%; the value is final so the posted Runnable can capture it.
				final int iPercentage = (i + 1) * 100 / arrayListLogs.size();
				runOnUiThread(new Runnable() {
					public void run() {
						mTextViewPercentage.setText(iPercentage + "%");
					}
				});
			}
			fileOut.close();
		} catch (Exception e) {
			// Any failure, from opening the file to a write, ends in the error toast instead of a
			// crash.
			bResult = false;
		}
		mSQZDatabaseLogs.closeDatabase();

		// After a cancel the activity has already finished, so no toast or second finish is
		// posted.
		if (!mbFlagCancel) {
			final int iMessage = bResult ? R.string.activity_view_export_logs_ok : R.string.activity_view_export_logs_error;
			runOnUiThread(new Runnable() {
				public void run() {
					Toast.makeText(ActivityExportLogs.this, iMessage, Toast.LENGTH_LONG).show();
					finish();
				}
			});
		}
	}

	@Override
	public void onClickBack(View v) {
		new AlertDialog.Builder(ActivityExportLogs.this)
		.setIcon(android.R.drawable.ic_dialog_alert)
		.setMessage(R.string.activity_view_export_logs_cancel_confirm)
		.setTitle(getString(R.string.common_ui_confirm))
		.setPositiveButton(R.string.common_yes, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Set before finish so the worker stops at its next record check and posts no
				// toast of its own.
				mbFlagCancel = true;
				finish();
			}
		})
		.setNegativeButton(R.string.common_no, null)
		.show();
	}
}
