/*
 * Supplies log rows to a ListView in ActivityMain, reading the activity's mArrayListLogRecords and
 * miLogDateTimeDisplayFormat on each call instead of keeping its own copy. getView reuses recycled
 * rows through a ViewItemLog holder stored in the view tag, and displayItem fills that holder with
 * a level icon and the formatted time followed by the message.
 */
package com.torratec.freeftpserver;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

class AdapterActivityMainLogs extends BaseAdapter {
	Context mContext = null;
	Activity mActivityParent;
	LayoutInflater mInflater;
	ActivityMain mActivityMain;
	
	public AdapterActivityMainLogs(Context context) {   
		mContext = context;     
		mActivityParent = (Activity)context;
		mInflater = LayoutInflater.from(mContext);
		// The context must be an ActivityMain; any other activity fails this cast.
		mActivityMain = (ActivityMain)context;
	}

	@Override
	public int getCount() {
		int iCount = mActivityMain.mArrayListLogRecords.size();
		return iCount;
	}

	/**
	 * getItem and getItemId return placeholders, so callers read records from the activity's list,
	 * not through the adapter.
	 */
	@Override
	public Object getItem(int position) {
        return null;
	}

	@Override
	public long getItemId(int position) {
        return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewItemLog viewItemLog;
		
		if (convertView == null) {
			convertView = this.mInflater.inflate(R.layout.layout_list_view_log, null);
			
			viewItemLog = new ViewItemLog();
			viewItemLog.mImageViewLogo = (ImageView)convertView.findViewById(R.id.imageViewLogo);
			viewItemLog.mTextViewDetails = (TextView)convertView.findViewById(R.id.textViewDetails);
			
            convertView.setTag(viewItemLog);
		} else {
			viewItemLog = (ViewItemLog) convertView.getTag();
		}
		
		displayItem(viewItemLog, position);

		return convertView;
	}
	
	public void displayItem(ViewItemLog viewItemLog, int position) {
		SQZLogRecord logRecord = mActivityMain.mArrayListLogRecords.get(position); 
		// The level is stored as a string in the record map and parsed on each call. A missing or
		// non-numeric value makes Integer.valueOf throw.
		int iLogLevel = Integer.valueOf(logRecord.mHashMapData.get(SQZCommon.KEY_LOG_RECORD_LOG_LEVEL));
		
		switch (iLogLevel) {
		case SQZCommon.LOG_LEVEL_ERROR:
			viewItemLog.mImageViewLogo.setBackgroundResource(R.drawable.common_log_level_error);
			break;

		case SQZCommon.LOG_LEVEL_WARNING:
			viewItemLog.mImageViewLogo.setBackgroundResource(R.drawable.common_log_level_warning);
			break;

		case SQZCommon.LOG_LEVEL_INFORMATION:
			viewItemLog.mImageViewLogo.setBackgroundResource(R.drawable.common_log_level_information);
			break;

		case SQZCommon.LOG_LEVEL_DEBUG:
			viewItemLog.mImageViewLogo.setBackgroundResource(R.drawable.common_log_level_debug);
			break;

		// An unlisted level leaves the background as it was, which on a recycled row is the icon
		// of the record shown there before.
		default:
			break;
		}
		
		// The time is stored as long text and formatted with the display format that the activity
		// read from its options.
		long lDateTime = Long.valueOf(logRecord.mHashMapData.get(SQZCommon.KEY_LOG_RECORD_LOG_DATE_TIME));
		String strDateTime = SQZCommonApis.formatDateTime(lDateTime, mActivityMain.miLogDateTimeDisplayFormat);
		
		viewItemLog.mTextViewDetails.setText(strDateTime + " " + logRecord.mHashMapData.get(SQZCommon.KEY_LOG_RECORD_LOG_MESSAGE));
	}
}
