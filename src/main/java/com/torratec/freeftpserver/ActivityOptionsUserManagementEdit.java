/*
 * Lets the user view and change one user account's options, held as a string-to-string map that
 * arrives serialized in the launching intent or, when that string is empty, starts from defaults.
 * Each list row opens a dialog for one option; choosing a value writes it into the map and calls
 * notifyDataSetChanged so the list redraws. The back action asks whether to save. Saving returns
 * the map serialized under the same extra key with RESULT_OK. Discarding returns RESULT_CANCEL,
 * and a separate confirmed action returns RESULT_CUSTOMER_REMOVE_USER so the caller can delete the
 * user.
 */
package com.torratec.freeftpserver;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import java.util.HashMap;

public class ActivityOptionsUserManagementEdit extends SQZActivity {
	/**
	 * Option values keyed by SQZCommon option keys, all stored as strings: flags hold
	 * KEY_VALUE_ENABLED or KEY_VALUE_DISABLED and limits hold digit text. This map is handed to
	 * the adapter and is what gets serialized back to the caller on save.
	 */
	HashMap<String, String> mHashMapUserOptions;
	/**
	 * Renders the rows from the option map; each dialog handler calls notifyDataSetChanged on it
	 * after a put so the row shows the new value.
	 */
	AdapterOptionsUserManagementEdit mSQZAdapterGeneral;
	ListView mListView;
	/**
	 * Reassigned to a fresh EditText each time a text dialog opens, so the OK listener of the
	 * dialog just shown reads the field it displayed.
	 */
	EditText mEditText;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_options_user_management_edit);
		
		Intent intent = getIntent();
		
		// The caller signals a new user by passing an empty string under this key, and an existing
		// user by passing a map serialized as a string.
		String strUserOptionsData = intent.getExtras().getString(SQZCommon.KEY_UI_USER_OPTIONS_DATA);
		if(strUserOptionsData.equals("")) {
			// An empty string selects the default option set, so a new user opens with every row
			// already filled.
			mHashMapUserOptions = SQZConfigData.getDefaultUserOptions();
		} else {
			// Unchecked cast: the deserialized object must be a HashMap<String, String>, otherwise
			// the cast fails here at creation.
			mHashMapUserOptions = (HashMap<String, String>) SQZCommonApis.stringToObject(strUserOptionsData);
		}
		
		mSQZAdapterGeneral = new AdapterOptionsUserManagementEdit(this, mHashMapUserOptions);
		// The same title array is indexed by row position in onItemClick for dialog titles, so its
		// order must match the case numbers below, with title 0 for the enabled flag through title
		// 9 for the download rate.
		mSQZAdapterGeneral.setResourceIDTitle(R.array.activity_options_user_management_edit_item_title);
		mListView = (ListView) findViewById(R.id.listViewMain);
		mListView.setAdapter(mSQZAdapterGeneral);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String[] strArrayTitles = getResources().getStringArray(R.array.activity_options_user_management_edit_item_title);
				// Positions 0 to 9 each edit one option and any other position falls through to
				// default and does nothing.
				switch (position) {		
				case 0:
					int iSelectIndex;
					// Preselects Enabled (index 0) only when the stored value equals
					// KEY_VALUE_ENABLED; any other stored value preselects Disabled (index 1).
					if(mHashMapUserOptions.get(SQZCommon.KEY_OPTION_USER_MANAGEMENT_USER_ENABLED).equals(SQZCommon.KEY_VALUE_ENABLED)) {
						iSelectIndex = 0;
					} else {
						iSelectIndex = 1;
					}
					new AlertDialog.Builder(ActivityOptionsUserManagementEdit.this)
						.setTitle(strArrayTitles[position])
						.setIcon(android.R.drawable.ic_dialog_info)
						.setSingleChoiceItems(new String[]{getString(R.string.common_enabled), getString(R.string.common_disabled)}, iSelectIndex,
							new DialogInterface.OnClickListener(){
			           			@Override
			           			public void onClick(DialogInterface dialog, int which) {
			           			// There is no OK button, so tapping an item both closes the dialog
			           			// and applies the choice; Cancel leaves the map untouched.
			           			dialog.dismiss();
			           			// which is the tapped item's index in the two-item array, 0 for
			           			// Enabled and 1 for Disabled, matching the preselection above.
			           			if(which == 0) {
			           				mHashMapUserOptions.put(SQZCommon.KEY_OPTION_USER_MANAGEMENT_USER_ENABLED, SQZCommon.KEY_VALUE_ENABLED);
			           			} else {
			           				mHashMapUserOptions.put(SQZCommon.KEY_OPTION_USER_MANAGEMENT_USER_ENABLED, SQZCommon.KEY_VALUE_DISABLED);
			           			}
			           			mSQZAdapterGeneral.notifyDataSetChanged();
			           			}
							}
						)
					.setNegativeButton(getString(R.string.common_cancel), null).show();
					break;
				case 1:
					// Prefilled with the current user name so the user edits rather than retypes
					// it.
					mEditText = new EditText(ActivityOptionsUserManagementEdit.this);
					mEditText.setText(mHashMapUserOptions.get(SQZCommon.KEY_OPTION_USER_MANAGEMENT_USER_NAME));
					new AlertDialog.Builder(ActivityOptionsUserManagementEdit.this)
						.setTitle(strArrayTitles[position])
						.setIcon(android.R.drawable.ic_dialog_info)
			            .setView(mEditText)
			            .setPositiveButton(getString(R.string.common_ok), new DialogInterface.OnClickListener() {
			           			@Override
			           			public void onClick(DialogInterface dialog, int which) {
			           				// The text is stored exactly as typed, with no trimming and no
			           				// check for empty, so an empty user name can be saved.
			           				mHashMapUserOptions.put(SQZCommon.KEY_OPTION_USER_MANAGEMENT_USER_NAME, mEditText.getText().toString());
			           				mSQZAdapterGeneral.notifyDataSetChanged();
			           			}
			            })
			            .setNegativeButton(getString(R.string.common_cancel), null)
			        .show();
					break;
				case 2:
					mEditText = new EditText(ActivityOptionsUserManagementEdit.this);
					// Prefilled with the current login password as ordinary visible text, since no
					// password input type is set on this field.
					mEditText.setText(mHashMapUserOptions.get(SQZCommon.KEY_OPTION_USER_MANAGEMENT_LOGIN_PASSWORD));
					new AlertDialog.Builder(ActivityOptionsUserManagementEdit.this)
						.setTitle(strArrayTitles[position])
						.setIcon(android.R.drawable.ic_dialog_info)
			            .setView(mEditText)
			            .setPositiveButton(getString(R.string.common_ok), new DialogInterface.OnClickListener() {
			           			@Override
			           			public void onClick(DialogInterface dialog, int which) {
			           				mHashMapUserOptions.put(SQZCommon.KEY_OPTION_USER_MANAGEMENT_LOGIN_PASSWORD, mEditText.getText().toString());
			           				mSQZAdapterGeneral.notifyDataSetChanged();
			           			}
			            })
			            .setNegativeButton(getString(R.string.common_cancel), null)
			        .show();
					break;
				case 3:
					mEditText = new EditText(ActivityOptionsUserManagementEdit.this);
					// The home directory is taken as free text; no path check happens here before
					// it is stored.
					mEditText.setText(mHashMapUserOptions.get(SQZCommon.KEY_OPTION_USER_MANAGEMENT_HOME_DIR));
					new AlertDialog.Builder(ActivityOptionsUserManagementEdit.this)
						.setTitle(strArrayTitles[position])
						.setIcon(android.R.drawable.ic_dialog_info)
			            .setView(mEditText)
			            .setPositiveButton(getString(R.string.common_ok), new DialogInterface.OnClickListener() {
			           			@Override
			           			public void onClick(DialogInterface dialog, int which) {
			           				mHashMapUserOptions.put(SQZCommon.KEY_OPTION_USER_MANAGEMENT_HOME_DIR, mEditText.getText().toString());
			           				mSQZAdapterGeneral.notifyDataSetChanged();
			           			}
			            })
			            .setNegativeButton(getString(R.string.common_cancel), null)
			        .show();
					break;
				case 4:
					// Same preselection rule as the enabled flag: only an exact KEY_VALUE_ENABLED
					// match selects index 0.
					if(mHashMapUserOptions.get(SQZCommon.KEY_OPTION_USER_MANAGEMENT_WRITE_PERMISSION).equals(SQZCommon.KEY_VALUE_ENABLED)) {
						iSelectIndex = 0;
					} else {
						iSelectIndex = 1;
					}
					new AlertDialog.Builder(ActivityOptionsUserManagementEdit.this)
						.setTitle(strArrayTitles[position])
						.setIcon(android.R.drawable.ic_dialog_info)
						.setSingleChoiceItems(new String[]{getString(R.string.common_enabled), getString(R.string.common_disabled)}, iSelectIndex,
							new DialogInterface.OnClickListener(){
			           			@Override
			           			public void onClick(DialogInterface dialog, int which) {
			           			// As in case 0, a tap applies the write permission immediately and
			           			// closes the dialog.
			           			dialog.dismiss();
			           			if(which == 0) {
			           				mHashMapUserOptions.put(SQZCommon.KEY_OPTION_USER_MANAGEMENT_WRITE_PERMISSION, SQZCommon.KEY_VALUE_ENABLED);
			           			} else {
			           				mHashMapUserOptions.put(SQZCommon.KEY_OPTION_USER_MANAGEMENT_WRITE_PERMISSION, SQZCommon.KEY_VALUE_DISABLED);
			           			}
			           			mSQZAdapterGeneral.notifyDataSetChanged();
			           			}
							}
						)
					.setNegativeButton(getString(R.string.common_cancel), null).show();
					break;
				case 5:
					mEditText = new EditText(ActivityOptionsUserManagementEdit.this);
					mEditText.setText(mHashMapUserOptions.get(SQZCommon.KEY_OPTION_USER_MANAGEMENT_MAX_LOGIN_CONNECTIONS));
					// Limits entry to four characters; with TYPE_CLASS_NUMBER on the next line and
					// no signed flag the keyboard offers only digits, so values range from an
					// empty string to 9999.
					mEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(4)});
					mEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
					new AlertDialog.Builder(ActivityOptionsUserManagementEdit.this)
						.setTitle(strArrayTitles[position])
						.setIcon(android.R.drawable.ic_dialog_info)
			            .setView(mEditText)
			            .setPositiveButton(getString(R.string.common_ok), new DialogInterface.OnClickListener() {
			           			@Override
			           			public void onClick(DialogInterface dialog, int which) {
			           				// The digits are stored as a string, not parsed, so an empty
			           				// field is saved as an empty value.
			           				mHashMapUserOptions.put(SQZCommon.KEY_OPTION_USER_MANAGEMENT_MAX_LOGIN_CONNECTIONS, mEditText.getText().toString());
			           				mSQZAdapterGeneral.notifyDataSetChanged();
			           			}
			            })
			            .setNegativeButton(getString(R.string.common_cancel), null)
			        .show();
					break;
				case 6:
					mEditText = new EditText(ActivityOptionsUserManagementEdit.this);
					mEditText.setText(mHashMapUserOptions.get(SQZCommon.KEY_OPTION_USER_MANAGEMENT_MAX_LOGIN_PER_IP));
					// Same four-digit numeric entry as the maximum connections row, giving at most
					// 9999 logins per IP.
					mEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(4)});
					mEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
					new AlertDialog.Builder(ActivityOptionsUserManagementEdit.this)
						.setTitle(strArrayTitles[position])
						.setIcon(android.R.drawable.ic_dialog_info)
			            .setView(mEditText)
			            .setPositiveButton(getString(R.string.common_ok), new DialogInterface.OnClickListener() {
			           			@Override
			           			public void onClick(DialogInterface dialog, int which) {
			           				mHashMapUserOptions.put(SQZCommon.KEY_OPTION_USER_MANAGEMENT_MAX_LOGIN_PER_IP, mEditText.getText().toString());
			           				mSQZAdapterGeneral.notifyDataSetChanged();
			           			}
			            })
			            .setNegativeButton(getString(R.string.common_cancel), null)
			        .show();
					break;
				case 7:
					mEditText = new EditText(ActivityOptionsUserManagementEdit.this);
					mEditText.setText(mHashMapUserOptions.get(SQZCommon.KEY_OPTION_USER_MANAGEMENT_MAX_IDLE_SECONDS));
					// The idle limit uses the same four-digit rule, so the largest value that can
					// be entered is 9999.
					mEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(4)});
					mEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
					new AlertDialog.Builder(ActivityOptionsUserManagementEdit.this)
						.setTitle(strArrayTitles[position])
						.setIcon(android.R.drawable.ic_dialog_info)
			            .setView(mEditText)
			            .setPositiveButton(getString(R.string.common_ok), new DialogInterface.OnClickListener() {
			           			@Override
			           			public void onClick(DialogInterface dialog, int which) {
			           				mHashMapUserOptions.put(SQZCommon.KEY_OPTION_USER_MANAGEMENT_MAX_IDLE_SECONDS, mEditText.getText().toString());
			           				mSQZAdapterGeneral.notifyDataSetChanged();
			           			}
			            })
			            .setNegativeButton(getString(R.string.common_cancel), null)
			        .show();
					break;
				case 8:
					mEditText = new EditText(ActivityOptionsUserManagementEdit.this);
					mEditText.setText(mHashMapUserOptions.get(SQZCommon.KEY_OPTION_USER_MANAGEMENT_MAX_UPLOAD_RATE));
					// Upload rate shares the four-digit numeric rule; the unit is not defined
					// here, only stored as text.
					mEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(4)});
					mEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
					new AlertDialog.Builder(ActivityOptionsUserManagementEdit.this)
						.setTitle(strArrayTitles[position])
						.setIcon(android.R.drawable.ic_dialog_info)
			            .setView(mEditText)
			            .setPositiveButton(getString(R.string.common_ok), new DialogInterface.OnClickListener() {
			           			@Override
			           			public void onClick(DialogInterface dialog, int which) {
			           				mHashMapUserOptions.put(SQZCommon.KEY_OPTION_USER_MANAGEMENT_MAX_UPLOAD_RATE, mEditText.getText().toString());
			           				mSQZAdapterGeneral.notifyDataSetChanged();
			           			}
			            })
			            .setNegativeButton(getString(R.string.common_cancel), null)
			        .show();
					break;
				case 9:
					mEditText = new EditText(ActivityOptionsUserManagementEdit.this);
					mEditText.setText(mHashMapUserOptions.get(SQZCommon.KEY_OPTION_USER_MANAGEMENT_MAX_DOWNLOAD_RATE));
					// Download rate uses the same four-digit numeric entry as the upload rate
					// above.
					mEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(4)});
					mEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
					new AlertDialog.Builder(ActivityOptionsUserManagementEdit.this)
						.setTitle(strArrayTitles[position])
						.setIcon(android.R.drawable.ic_dialog_info)
			            .setView(mEditText)
			            .setPositiveButton(getString(R.string.common_ok), new DialogInterface.OnClickListener() {
			           			@Override
			           			public void onClick(DialogInterface dialog, int which) {
			           				mHashMapUserOptions.put(SQZCommon.KEY_OPTION_USER_MANAGEMENT_MAX_DOWNLOAD_RATE, mEditText.getText().toString());
			           				mSQZAdapterGeneral.notifyDataSetChanged();
			           			}
			            })
			            .setNegativeButton(getString(R.string.common_cancel), null)
			        .show();
					break;
				default:
					break;
				}
			}
		});
	}
	
	/**
	 * Asks for confirmation before removing the user; Cancel closes the dialog and keeps the
	 * activity open.
	 */
	public void onClickRemoveUser(View v) {
		new AlertDialog.Builder(ActivityOptionsUserManagementEdit.this)
		.setIcon(android.R.drawable.ic_dialog_alert)
		.setMessage(R.string.activity_options_user_management_edit_remove_confirm)
		.setTitle(getString(R.string.common_ui_confirm))
		.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// No intent is attached, so the caller learns of the removal from the result code
				// alone and gets no option data back.
				setResult(SQZCommon.RESULT_CUSTOMER_REMOVE_USER);
				finish();
			}
		})
		.setNegativeButton(R.string.common_cancel, null)
		.show();
	}
	
	/**
	 * Shows three choices: the neutral Cancel stays on this screen, OK saves and finishes, and No
	 * discards the edits and finishes.
	 */
	@Override
	public void onClickBack(View v) {
		new AlertDialog.Builder(ActivityOptionsUserManagementEdit.this)
		.setIcon(android.R.drawable.ic_dialog_alert)
		.setMessage(R.string.common_ui_save_user_confirm)
		.setTitle(getString(R.string.common_ui_confirm))
		.setNeutralButton(R.string.common_cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}// 点击cancel不作任何事情
		})
		.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent();
				// Serializes the whole map, including rows the user never touched, so the caller
				// receives a complete option set.
				String strUserOptionsData = SQZCommonApis.objectToString(mHashMapUserOptions);
				// The extra key matches the one read in onCreate, so the returned string can be
				// passed straight back in the next time this user is edited.
				intent.putExtra(SQZCommon.KEY_UI_USER_OPTIONS_DATA, strUserOptionsData);
				setResult(SQZCommon.RESULT_OK, intent);
				finish();
			}
		})
		.setNegativeButton(R.string.common_no, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Finishing without an intent means every change made in the dialogs is dropped,
				// since the edits lived only in this activity's map.
				setResult(SQZCommon.RESULT_CANCEL);
				finish();
			}
		})
		.show();
	}
}
