/*
 * Shows the IP access filter settings as a list and edits one per tap in a dialog. onCreate binds
 * an adapter to the inherited mSQZConfig, and the click handler switches on row position. Position
 * 0 opens an on/off choice, 1 opens a choice between black list and white list, and 2 opens a
 * multi-line address list editor. Each accepted edit sets the option, saves the config and
 * notifies the adapter so the row redraws.
 */
package com.torratec.freeftpserver;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

public class ActivityOptionsIPAccessFilter extends SQZActivity {
	ListView mListView;
	AdapterOptionsIPAccessFilter mSQZAdapterGeneral;
	/**
	 * Holds the address list EditText found in the inflated layout. The OK listener reads this
	 * field when pressed.
	 */
	EditText mEditText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_options_ip_access_filter);

		mSQZAdapterGeneral = new AdapterOptionsIPAccessFilter(this, mSQZConfig);
		mSQZAdapterGeneral.setResourceIDTitle(R.array.activity_options_ip_access_filter_item_title);

		mListView = (ListView) findViewById(R.id.listViewMain);
		mListView.setAdapter(mSQZAdapterGeneral);

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {

				// The same array feeds the adapter's row titles, so its order must match the case
				// numbers below.
				String[] strArrayTitles = getResources().getStringArray(R.array.activity_options_ip_access_filter_item_title);

				switch (position) {

					case 0: // KEY_OPTION_IP_ACCESS_FILTER
						int iSelectIndex;

						// Only the exact enabled value preselects Enabled. Any other stored value
						// preselects Disabled.
						if (mSQZConfig.getOption(SQZCommon.KEY_OPTION_IP_ACCESS_FILTER).equals(SQZCommon.KEY_VALUE_ENABLED)) {
							iSelectIndex = 0;
						} else {
							iSelectIndex = 1;
						}

						new AlertDialog.Builder(ActivityOptionsIPAccessFilter.this).setTitle(strArrayTitles[position]).setIcon(android.R.drawable.ic_dialog_info).setSingleChoiceItems(
								new String[] { getString(R.string.common_enabled), getString(R.string.common_disabled) }, iSelectIndex, new  DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {

										// Choosing an item dismisses the dialog and saves at once.
										// Cancel leaves the setting unchanged.
										dialog.dismiss();

										if (which == 0) {
											mSQZConfig.setOption(SQZCommon.KEY_OPTION_IP_ACCESS_FILTER, SQZCommon.KEY_VALUE_ENABLED);
										} else {
											mSQZConfig.setOption(SQZCommon.KEY_OPTION_IP_ACCESS_FILTER, SQZCommon.KEY_VALUE_DISABLED);
										}

										mSQZConfig.saveConfigData();
										mSQZAdapterGeneral.notifyDataSetChanged();
									}
								}

						).setNegativeButton(getString(R.string.common_cancel), null).show();
						break;

					case 1: // KEY_OPTION_IP_ACCESS_FILTER_FILTER_TYPE
						int iSelectIndex2;

						// Only the black-list value preselects index 0. Any other stored value,
						// including white list, selects index 1.
						if (mSQZConfig.getOption(SQZCommon.KEY_OPTION_IP_ACCESS_FILTER_FILTER_TYPE).equals(SQZCommon.KEY_VALUE_FILTER_TYPE_BLACK_LIST)) {
							iSelectIndex2 = 0;
						} else {
							iSelectIndex2 = 1;
						}

						new AlertDialog.Builder(ActivityOptionsIPAccessFilter.this).setTitle(strArrayTitles[position]).setIcon(android.R.drawable.ic_dialog_info).setSingleChoiceItems(
								new String[] { getString(R.string.activity_options_ip_access_filter_filter_type_black_list), getString(R.string.activity_options_ip_access_filter_filter_type_white_list) }, iSelectIndex2,
								new  DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {

										dialog.dismiss();

										// which indexes {black list, white list}, so 0 stores
										// black list and any other index stores white list.
										if (which == 0) {
											mSQZConfig.setOption(SQZCommon.KEY_OPTION_IP_ACCESS_FILTER_FILTER_TYPE, SQZCommon.KEY_VALUE_FILTER_TYPE_BLACK_LIST);
										} else {
											mSQZConfig.setOption(SQZCommon.KEY_OPTION_IP_ACCESS_FILTER_FILTER_TYPE, SQZCommon.KEY_VALUE_FILTER_TYPE_WHITE_LIST);
										}

										mSQZConfig.saveConfigData();
										mSQZAdapterGeneral.notifyDataSetChanged();
									}
								}

						).setNegativeButton(getString(R.string.common_cancel), null).show();
						break;

					case 2: // KEY_OPTION_IP_ACCESS_FILTER_IP_LIST
						LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(LAYOUT_INFLATER_SERVICE);
						View viewLayout = inflater.inflate(R.layout.layout_ip_access_filter_ip_list, (ViewGroup) ActivityOptionsIPAccessFilter.this.findViewById(R.id.linearLayoutRoot));
						// The EditText is looked up inside the layout returned by inflate, not in
						// the activity's own content.
						mEditText = (EditText) viewLayout.findViewById(R.id.editTextIPList);

						mEditText.setText(mSQZConfig.getOption(SQZCommon.KEY_OPTION_IP_ACCESS_FILTER_IP_LIST));
						// The hint shows the expected shape: one entry per line, either a single
						// address or a prefix such as /24.
						mEditText.setHint("192.168.0.100\n192.168.0.101\n192.168.1.0/24\n10.0.0.0/24");

						new AlertDialog.Builder(ActivityOptionsIPAccessFilter.this).setTitle(strArrayTitles[position]).setIcon(android.R.drawable.ic_dialog_info)
								.setView(viewLayout).setPositiveButton(getString(R.string.common_ok), new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {

										// The whole text, newlines included, is stored as one
										// option value, exactly as typed, including an empty list.
										mSQZConfig.setOption(SQZCommon.KEY_OPTION_IP_ACCESS_FILTER_IP_LIST, mEditText.getText().toString());
										mSQZConfig.saveConfigData();
										mSQZAdapterGeneral.notifyDataSetChanged();
									}
								}

						).setNegativeButton(getString(R.string.common_cancel), null).show();
						break;

				}
			}

		});

	}
}
