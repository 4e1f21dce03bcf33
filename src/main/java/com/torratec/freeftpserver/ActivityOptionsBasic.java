/*
 * Shows the basic server options as a list and edits one option per tap through an AlertDialog.
 * onCreate binds an adapter to the inherited mSQZConfig, and the item click handler switches on
 * the row position. On/off options open a two-choice dialog, and the text and number options open
 * a dialog built around a new EditText. Each accepted edit runs setOption, then saveConfigData,
 * then notifyDataSetChanged so the list redraws. Cancel closes the dialog and leaves the config
 * unchanged.
 */
package com.torratec.freeftpserver;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

public class ActivityOptionsBasic extends SQZActivity {
	ListView mListView;
	AdapterOptionsBasic mSQZAdapterGeneral;
	/**
	 * Holds the EditText of the text dialog opened most recently. Each text case assigns a new one
	 * before showing its dialog, and each OK listener reads this field when pressed rather than a
	 * captured local.
	 */
	EditText mEditText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_options_basic);

		// The adapter gets the same config object that the dialogs write into, so
		// notifyDataSetChanged after a save lets the rows reflect the new values.
		mSQZAdapterGeneral = new AdapterOptionsBasic(this, mSQZConfig);
		// The click handler reads this same title array, so a dialog's title matches the title of
		// the row that was tapped.
		mSQZAdapterGeneral.setResourceIDTitle(R.array.activity_options_basic_item_title);

		mListView = (ListView) findViewById(R.id.listViewMain);
		mListView.setAdapter(mSQZAdapterGeneral);

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {

				// The array is indexed by position, so its order must match the case numbers
				// below, or dialogs get the wrong titles.
				String[] strArrayTitles = getResources().getStringArray(R.array.activity_options_basic_item_title);

				// A position with no case, such as 10 or higher, falls through the switch and
				// opens nothing.
				switch (position) {

					case 0: // KEY_OPTION_BASIC_AUTO_START_ON_BOOT
						int iSelectIndex;

						// Only the exact enabled value preselects Enabled (index 0). Any other
						// stored value preselects Disabled (index 1).
						if (mSQZConfig.getOption(SQZCommon.KEY_OPTION_BASIC_AUTO_START_ON_BOOT).equals(SQZCommon.KEY_VALUE_ENABLED)) {
							iSelectIndex = 0;
						} else {
							iSelectIndex = 1;
						}

						new AlertDialog.Builder(ActivityOptionsBasic.this).setTitle(strArrayTitles[position]).setIcon(android.R.drawable.ic_dialog_info).setSingleChoiceItems(
								new String[] { getString(R.string.common_enabled), getString(R.string.common_disabled) }, iSelectIndex, new  DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {

										// Tapping a choice both closes the dialog and commits the
										// value, because this dialog has no OK button.
										dialog.dismiss();

										// which indexes the {Enabled, Disabled} array built above,
										// so 0 stores enabled and any other index stores disabled.
										if (which == 0) {
											mSQZConfig.setOption(SQZCommon.KEY_OPTION_BASIC_AUTO_START_ON_BOOT, SQZCommon.KEY_VALUE_ENABLED);
										} else {
											mSQZConfig.setOption(SQZCommon.KEY_OPTION_BASIC_AUTO_START_ON_BOOT, SQZCommon.KEY_VALUE_DISABLED);
										}

										// The value is saved first, then the adapter is told to
										// redraw so the row shows the saved setting.
										mSQZConfig.saveConfigData();
										mSQZAdapterGeneral.notifyDataSetChanged();
									}
								}

						).setNegativeButton(getString(R.string.common_cancel), null).show();
						break;

					case 1: // KEY_OPTION_BASIC_LOGIN_BANNER
						mEditText = new EditText(ActivityOptionsBasic.this);
						// The current banner is prefilled. Whatever text is present on OK is
						// stored as typed, including an empty string.
						mEditText.setText(mSQZConfig.getOption(SQZCommon.KEY_OPTION_BASIC_LOGIN_BANNER));

						new AlertDialog.Builder(ActivityOptionsBasic.this).setTitle(strArrayTitles[position]).setIcon(android.R.drawable.ic_dialog_info)
								.setView(mEditText).setPositiveButton(getString(R.string.common_ok), new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {

										mSQZConfig.setOption(SQZCommon.KEY_OPTION_BASIC_LOGIN_BANNER, mEditText.getText().toString());
										mSQZConfig.saveConfigData();
										mSQZAdapterGeneral.notifyDataSetChanged();
									}
								}

						).setNegativeButton(getString(R.string.common_cancel), null).show();
						break;

					case 2: // KEY_OPTION_BASIC_TCP_LISTEN_PORT
						mEditText = new EditText(ActivityOptionsBasic.this);
						mEditText.setText(mSQZConfig.getOption(SQZCommon.KEY_OPTION_BASIC_TCP_LISTEN_PORT));
						// Five characters and a digits-only keyboard limit input to at most 99999,
						// so the range check in the OK listener enforces the upper limit.
						mEditText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(5) });
						mEditText.setInputType(InputType.TYPE_CLASS_NUMBER);

						new AlertDialog.Builder(ActivityOptionsBasic.this).setTitle(strArrayTitles[position]).setIcon(android.R.drawable.ic_dialog_info)
								.setView(mEditText).setPositiveButton(getString(R.string.common_ok), new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {

										try {
											// Integer.valueOf throws NumberFormatException on
											// empty text, and the catch below handles it.
											int iTCPPort = Integer.valueOf(mEditText.getText().toString());

											// Both bounds are inclusive, so 0 and 65535 pass. For
											// example, 70000 shows the toast and returns before
											// setOption, so the previously stored port stays.
											if ((iTCPPort < 0) || (iTCPPort > 65535)) {
												Toast.makeText(ActivityOptionsBasic.this, getText(R.string.activity_options_basic_error_tcp_port_range), Toast.LENGTH_SHORT).show();
												return;
											}
										} catch (Exception e) {
											// Empty or unparsable text gets the same range message
											// and also leaves the config unchanged.
											Toast.makeText(ActivityOptionsBasic.this, getText(R.string.activity_options_basic_error_tcp_port_range), Toast.LENGTH_SHORT).show();
											return;
										}

										// The raw text is stored, not the parsed number. For
										// example, "08080" is checked as 8080 but saved with its
										// leading zero.
										mSQZConfig.setOption(SQZCommon.KEY_OPTION_BASIC_TCP_LISTEN_PORT, mEditText.getText().toString());
										mSQZConfig.saveConfigData();
										mSQZAdapterGeneral.notifyDataSetChanged();
									}
								}

						).setNegativeButton(getString(R.string.common_cancel), null).show();
						break;

					case 3: // KEY_OPTION_BASIC_MAX_IDLE_SECONDS
						mEditText = new EditText(ActivityOptionsBasic.this);
						mEditText.setText(mSQZConfig.getOption(SQZCommon.KEY_OPTION_BASIC_MAX_IDLE_SECONDS));
						// The four-character limit caps input at 9999. The OK listener stores the
						// text as typed, with no range or emptiness check.
						mEditText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(4) });
						mEditText.setInputType(InputType.TYPE_CLASS_NUMBER);

						new AlertDialog.Builder(ActivityOptionsBasic.this).setTitle(strArrayTitles[position]).setIcon(android.R.drawable.ic_dialog_info)
								.setView(mEditText).setPositiveButton(getString(R.string.common_ok), new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {

										mSQZConfig.setOption(SQZCommon.KEY_OPTION_BASIC_MAX_IDLE_SECONDS, mEditText.getText().toString());
										mSQZConfig.saveConfigData();
										mSQZAdapterGeneral.notifyDataSetChanged();
									}
								}

						).setNegativeButton(getString(R.string.common_cancel), null).show();
						break;

					case 4: // KEY_OPTION_BASIC_MAX_LOGIN_CONNECTIONS
						mEditText = new EditText(ActivityOptionsBasic.this);
						mEditText.setText(mSQZConfig.getOption(SQZCommon.KEY_OPTION_BASIC_MAX_LOGIN_CONNECTIONS));
						// Same four-digit cap as the idle timeout. The text is saved unparsed, so
						// an empty field is stored as an empty string.
						mEditText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(4) });
						mEditText.setInputType(InputType.TYPE_CLASS_NUMBER);

						new AlertDialog.Builder(ActivityOptionsBasic.this).setTitle(strArrayTitles[position]).setIcon(android.R.drawable.ic_dialog_info)
								.setView(mEditText).setPositiveButton(getString(R.string.common_ok), new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {

										mSQZConfig.setOption(SQZCommon.KEY_OPTION_BASIC_MAX_LOGIN_CONNECTIONS, mEditText.getText().toString());
										mSQZConfig.saveConfigData();
										mSQZAdapterGeneral.notifyDataSetChanged();
									}
								}

						).setNegativeButton(getString(R.string.common_cancel), null).show();
						break;

					case 5: // KEY_OPTION_BASIC_LOGIN_FAILURE_DELAY_SECONDS
						mEditText = new EditText(ActivityOptionsBasic.this);
						mEditText.setText(mSQZConfig.getOption(SQZCommon.KEY_OPTION_BASIC_LOGIN_FAILURE_DELAY_SECONDS));
						// Same four-digit cap. The delay is stored as the typed text, with no
						// range check here.
						mEditText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(4) });
						mEditText.setInputType(InputType.TYPE_CLASS_NUMBER);

						new AlertDialog.Builder(ActivityOptionsBasic.this).setTitle(strArrayTitles[position]).setIcon(android.R.drawable.ic_dialog_info)
								.setView(mEditText).setPositiveButton(getString(R.string.common_ok), new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {

										mSQZConfig.setOption(SQZCommon.KEY_OPTION_BASIC_LOGIN_FAILURE_DELAY_SECONDS, mEditText.getText().toString());
										mSQZConfig.saveConfigData();
										mSQZAdapterGeneral.notifyDataSetChanged();
									}
								}

						).setNegativeButton(getString(R.string.common_cancel), null).show();
						break;

					case 6: // KEY_OPTION_BASIC_ACTIVE_MODE
						int iSelectIndex2;

						// The same preselection rule as the boot option applies: only the enabled
						// value selects index 0.
						if (mSQZConfig.getOption(SQZCommon.KEY_OPTION_BASIC_ACTIVE_MODE).equals(SQZCommon.KEY_VALUE_ENABLED)) {
							iSelectIndex2 = 0;
						} else {
							iSelectIndex2 = 1;
						}

						new AlertDialog.Builder(ActivityOptionsBasic.this).setTitle(strArrayTitles[position]).setIcon(android.R.drawable.ic_dialog_info).setSingleChoiceItems(
								new String[] { getString(R.string.common_enabled), getString(R.string.common_disabled) }, iSelectIndex2, new  DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {

										// As in case 0, choosing an item closes the dialog and
										// saves it in one step.
										dialog.dismiss();

										if (which == 0) {
											mSQZConfig.setOption(SQZCommon.KEY_OPTION_BASIC_ACTIVE_MODE, SQZCommon.KEY_VALUE_ENABLED);
										} else {
											mSQZConfig.setOption(SQZCommon.KEY_OPTION_BASIC_ACTIVE_MODE, SQZCommon.KEY_VALUE_DISABLED);
										}

										mSQZConfig.saveConfigData();
										mSQZAdapterGeneral.notifyDataSetChanged();
									}
								}

						).setNegativeButton(getString(R.string.common_cancel), null).show();
						break;

					case 7: // KEY_OPTION_BASIC_PASSIVE_MODE_PORT_RANGE
						mEditText = new EditText(ActivityOptionsBasic.this);
						// Plain text input with no numeric filter. Whatever is in the field on OK
						// is stored verbatim, with no format check here.
						mEditText.setText(mSQZConfig.getOption(SQZCommon.KEY_OPTION_BASIC_PASSIVE_MODE_PORT_RANGE));

						new AlertDialog.Builder(ActivityOptionsBasic.this).setTitle(strArrayTitles[position]).setIcon(android.R.drawable.ic_dialog_info)
								.setView(mEditText).setPositiveButton(getString(R.string.common_ok), new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {

										mSQZConfig.setOption(SQZCommon.KEY_OPTION_BASIC_PASSIVE_MODE_PORT_RANGE, mEditText.getText().toString());
										mSQZConfig.saveConfigData();
										mSQZAdapterGeneral.notifyDataSetChanged();
									}
								}

						).setNegativeButton(getString(R.string.common_cancel), null).show();
						break;

					case 8: // KEY_OPTION_BASIC_PASSIVE_EXTERNAL_IP
						mEditText = new EditText(ActivityOptionsBasic.this);
						// The stored value for this key is prefilled, and the OK listener writes
						// back to the same key.
						mEditText.setText(mSQZConfig.getOption(SQZCommon.KEY_OPTION_BASIC_PASSIVE_MODE_EXTERNAL_IP));

						new AlertDialog.Builder(ActivityOptionsBasic.this).setTitle(strArrayTitles[position]).setIcon(android.R.drawable.ic_dialog_info)
								.setView(mEditText).setPositiveButton(getString(R.string.common_ok), new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {

										mSQZConfig.setOption(SQZCommon.KEY_OPTION_BASIC_PASSIVE_MODE_EXTERNAL_IP, mEditText.getText().toString());
										mSQZConfig.saveConfigData();
										mSQZAdapterGeneral.notifyDataSetChanged();
									}
								}

						).setNegativeButton(getString(R.string.common_cancel), null).show();
						break;

					case 9: // KEY_OPTION_BASIC_KEEP_DEVICE_WAKE
						int iSelectIndex3;

						// Only the enabled value preselects Enabled. Anything else shows Disabled
						// as selected.
						if (mSQZConfig.getOption(SQZCommon.KEY_OPTION_BASIC_KEEP_DEVICE_WAKE).equals(SQZCommon.KEY_VALUE_ENABLED)) {
							iSelectIndex3 = 0;
						} else {
							iSelectIndex3 = 1;
						}

						new AlertDialog.Builder(ActivityOptionsBasic.this).setTitle(strArrayTitles[position]).setIcon(android.R.drawable.ic_dialog_info).setSingleChoiceItems(
								new String[] { getString(R.string.common_enabled), getString(R.string.common_disabled) }, iSelectIndex3, new  DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {

										// Selecting an item commits immediately. Cancel is the
										// only way to close this dialog without saving.
										dialog.dismiss();

										if (which == 0) {
											mSQZConfig.setOption(SQZCommon.KEY_OPTION_BASIC_KEEP_DEVICE_WAKE, SQZCommon.KEY_VALUE_ENABLED);
										} else {
											mSQZConfig.setOption(SQZCommon.KEY_OPTION_BASIC_KEEP_DEVICE_WAKE, SQZCommon.KEY_VALUE_DISABLED);
										}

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
