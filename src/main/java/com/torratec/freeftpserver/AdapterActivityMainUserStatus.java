/*
 * Shows one row per session in ActivityMain, in the order of the activity's
 * mListKeyUserStatusSorted, and looks up each key in mHashMapUserStatus to get that session's
 * fields. Rows are recycled through a ViewItemUserStatus holder in the view tag. displayItem
 * writes the login IP, user name, current directory and idle time into that holder.
 */
package com.torratec.freeftpserver;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.HashMap;

class AdapterActivityMainUserStatus extends BaseAdapter {
	Context mContext = null;
	Activity mActivityParent;
	LayoutInflater mInflater;
	ActivityMain mActivityMain;
	
	public AdapterActivityMainUserStatus(Context context) {   
		mContext = context;     
		mActivityParent = (Activity)context;
		mInflater = LayoutInflater.from(mContext);
		mActivityMain = (ActivityMain)context;
	}

	@Override
	public int getCount() {
		// A null key list counts as empty, so the list can be attached before any status arrives.
		return ( mActivityMain.mListKeyUserStatusSorted == null ? 0 : mActivityMain.mListKeyUserStatusSorted.size() ); 
	}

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
		ViewItemUserStatus viewItem;
		
		if (convertView == null) {
			convertView = this.mInflater.inflate(R.layout.layout_list_view_user_status, null);
			
			viewItem = new ViewItemUserStatus();
			
			viewItem.mTextViewLoginIP   = (TextView)convertView.findViewById(R.id.textViewLoginIP);
			viewItem.mTextViewUserName  = (TextView)convertView.findViewById(R.id.textViewUserName);
			viewItem.mTextViewCurrentDir = (TextView)convertView.findViewById(R.id.textViewCurrentDir);
			viewItem.mTextViewIdleSeconds = (TextView)convertView.findViewById(R.id.textViewIdleSeconds);
			
            convertView.setTag(viewItem);
		} else {
			viewItem = (ViewItemUserStatus) convertView.getTag();
		}
		
		displayItem(viewItem, position);

		return convertView;
	}
	
	public void displayItem(ViewItemUserStatus viewItem, int position) {
		// The key list only sets the order; the data comes from the map. A null key, or a key with
		// no map entry, leaves the row's texts as they were, which on a recycled row means the
		// previous session's values.
		String strID = mActivityMain.mListKeyUserStatusSorted.get(position);
		if( strID != null ) {
			HashMap<String, String> hashMapUserStatus = mActivityMain.mHashMapUserStatus.get(strID);
			if( hashMapUserStatus != null ) {
				String strLoginIP = hashMapUserStatus.get(SQZCommon.KEY_USER_STATUS_LOGIN_IP);
				String strUserName = hashMapUserStatus.get(SQZCommon.KEY_USER_STATUS_USER_NAME);
				String strCurrentDir = hashMapUserStatus.get(SQZCommon.KEY_USER_STATUS_CURRENT_DIR);
				// The idle text is the localized label, a space, the stored seconds and an "s"; a
				// stored value of 12 becomes the label followed by "12s".
				String strIdleSeconds = mActivityParent.getString(R.string.common_idle) + " " + hashMapUserStatus.get(SQZCommon.KEY_USER_STATUS_IDLE_SECONDS) + "s";
				String strLastOperation = hashMapUserStatus.get(SQZCommon.KEY_USER_STATUS_LAST_OPERATION);
				
				viewItem.mTextViewLoginIP  .setText(strLoginIP);
				viewItem.mTextViewUserName .setText(strUserName);
				viewItem.mTextViewCurrentDir.setText(strCurrentDir);
				viewItem.mTextViewIdleSeconds.setText(strIdleSeconds);
			}
		}
	}
}
