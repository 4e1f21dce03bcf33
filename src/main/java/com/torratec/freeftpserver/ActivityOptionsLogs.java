/*
 * Lets the user view and change the logging options held in the mSQZConfig field, through a list
 * whose rows are drawn by AdapterOptionsLogs. Tapping a row at positions 0 to 6 opens a dialog for
 * one option. Positions 0, 2 and 5 use single-choice lists, 1 and 3 use a numeric text field, and
 * 4 and 6 use a radio-button layout with a path field. Every dialog that accepts a choice does the
 * same three steps in order: setOption with the new string, saveConfigData to persist it, and
 * notifyDataSetChanged so the list redraws with the new value. The view fields below are
 * reassigned each time a dialog opens, and its OK handler reads them back when clicked.
 */
package com.torratec.freeftpserver;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;

public class ActivityOptionsLogs extends SQZActivity
{
    /**
     * Shared by every dialog handler so each one can call notifyDataSetChanged after saving, which
     * makes the list re-read the option it just changed.
     */
    AdapterOptionsLogs mSQZAdapterGeneral;
    ListView mListView;
    /**
     * Used by the dialogs at positions 1 and 3; each tap replaces it with a new EditText, and the
     * OK listener reads the field current at click time, which is the one in the dialog just
     * opened.
     */
    EditText mEditText;

    //input log file location and radio button
    RadioButton mRadioButtonInternalMemory, mRadioButtonExternalStorage;
    /**
     * Used by the dialogs at positions 4 and 6; each of those reassigns it to the path field of
     * the layout it just inflated, and its radio listeners and OK listener go through this field.
     */
    EditText mEditTextPath;

    //auto export log radio buttons
    RadioButton mRadioButtonDisabled, mRadioButtonEnabled;

    Intent mIntent;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView (R.layout.activity_options_logs);

        mIntent=new Intent();

        mSQZAdapterGeneral=new AdapterOptionsLogs(this, mSQZConfig);
        // The adapter gets the same title array that onItemClick reads below, so row N and the
        // dialog opened from row N show the same title.
        mSQZAdapterGeneral.setResourceIDTitle(R.array.activity_options_logs_item_title);

        mListView=(ListView)findViewById(R.id.listViewMain);
        mListView.setAdapter(mSQZAdapterGeneral);

        mListView.setOnItemClickListener(
            new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id)
                {
                    // Titles are indexed by the tapped position, so this array needs an entry for
                    // every position the switch handles, 0 through 6.
                    String[] strArrayTitles = getResources().getStringArray(R.array.activity_options_logs_item_title);
                    switch (position)
                    {
                        case 0:
                            // Fallback preselection when the stored level can't be read:
                            // Integer.valueOf throws NumberFormatException on an empty or
                            // non-numeric string, the empty catch swallows it, and this default
                            // stays.
                            int iSelectIndex1=SQZCommon.LOG_LEVEL_INFORMATION;
                            try
                            {
                                iSelectIndex1=Integer.valueOf(mSQZConfig.getOption(SQZCommon.KEY_OPTION_LOGS_CONSOLE_LOG_LEVEL));
                            }
                            catch(Exception e)
                            {

                            }

                            // The item index is stored as the level, so these five labels must
                            // stay in this order; picking the fourth label, for example, stores
                            // "3".
                            new AlertDialog.Builder(ActivityOptionsLogs.this).setTitle(strArrayTitles[position]).setIcon(android.R.drawable.ic_dialog_info).
                                    setSingleChoiceItems(new String[] {
                                                    getString(R.string.common_log_level_no_log),
                                                    getString(R.string.common_log_level_error),
                                                    getString(R.string.common_log_level_warning),
                                                    getString(R.string.common_log_level_information),
                                                    getString(R.string.common_log_level_debug),
                                            },
                                            iSelectIndex1, new DialogInterface.OnClickListener() {
                                                // A single-choice listener runs as soon as an item
                                                // is tapped, so the choice is saved at once with no
                                                // OK button; Cancel only closes the dialog and
                                                // changes nothing.
                                                public void onClick(DialogInterface dialog, int whichButton) {
                                                    dialog.dismiss();

                                                    // whichButton here is the tapped item index, 0 to 4,
                                                    // saved as its decimal string.
                                                    mSQZConfig.setOption(SQZCommon.KEY_OPTION_LOGS_CONSOLE_LOG_LEVEL, String.valueOf(whichButton));
                                                    mSQZConfig.saveConfigData();
                                                    mSQZAdapterGeneral.notifyDataSetChanged();
                                                }
                                            }
                                    ).setNegativeButton(getString(R.string.common_cancel), null).show();
                            break;

                        case 1:
                            mEditText=new EditText(ActivityOptionsLogs.this);
                            // The field starts with the stored line limit so the user edits the
                            // current value rather than typing it from scratch.
                            mEditText.setText(mSQZConfig.getOption(SQZCommon.KEY_OPTION_LOGS_MAX_CONSOLE_LOG_LINES));
                            // Together with the number-only input type, the filter limits entry to
                            // at most five digits, so the largest value that can be typed is
                            // 99999.
                            mEditText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(5) });
                            mEditText.setInputType(InputType.TYPE_CLASS_NUMBER);

                            new AlertDialog.Builder(ActivityOptionsLogs.this).setTitle(strArrayTitles[position]).setIcon(android.R.drawable.ic_dialog_info).
                                    setView(mEditText).
                                    setPositiveButton(getString(R.string.common_ok),
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int whichButton) {
                                                    // The text is saved as typed, without parsing; if
                                                    // the user clears the field, the empty string is
                                                    // stored.
                                                    mSQZConfig.setOption(SQZCommon.KEY_OPTION_LOGS_MAX_CONSOLE_LOG_LINES, mEditText.getText().toString());
                                                    mSQZConfig.saveConfigData();
                                                    mSQZAdapterGeneral.notifyDataSetChanged();
                                                }
                                            }).
                                    setNegativeButton(getString(R.string.common_cancel), null).
                                    show();
                            break;

                        case 2:
                            // Same read-with-fallback pattern as position 0, for the database log
                            // level; a missing or non-numeric value leaves the default
                            // preselected.
                            int iSelectIndex2=SQZCommon.LOG_LEVEL_INFORMATION;
                            try
                            {
                                iSelectIndex2=Integer.valueOf(mSQZConfig.getOption(SQZCommon.KEY_OPTION_LOGS_DATABASE_LOG_LEVEL));
                            }
                            catch(Exception e)
                            {

                            }

                            // Same five labels in the same order as the console level dialog, so
                            // both options share one index-to-level mapping.
                            new AlertDialog.Builder(ActivityOptionsLogs.this).setTitle(strArrayTitles[position]).setIcon(android.R.drawable.ic_dialog_info).
                                    setSingleChoiceItems(new String[]{
                                                    getString(R.string.common_log_level_no_log),
                                                    getString(R.string.common_log_level_error),
                                                    getString(R.string.common_log_level_warning),
                                                    getString(R.string.common_log_level_information),
                                                    getString(R.string.common_log_level_debug),
                                            },
                                            iSelectIndex2, new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int whichButton) {
                                                    dialog.dismiss();

                                                    // Saved the moment an item is tapped, as the item
                                                    // index in string form.
                                                    mSQZConfig.setOption(SQZCommon.KEY_OPTION_LOGS_DATABASE_LOG_LEVEL, String.valueOf(whichButton));
                                                    mSQZConfig.saveConfigData();
                                                    mSQZAdapterGeneral.notifyDataSetChanged();
                                                }
                                            }
                                    ).setNegativeButton(getString(R.string.common_cancel), null).show();
                            break;

                        case 3:
                            mEditText=new EditText(ActivityOptionsLogs.this);
                            mEditText.setText(mSQZConfig.getOption(SQZCommon.KEY_OPTION_LOGS_MAX_DATABASE_LOG_DAYS));
                            // Four digits at most, so the day limit can be typed up to 9999.
                            mEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(4)});
                            mEditText.setInputType(InputType.TYPE_CLASS_NUMBER);

                            new AlertDialog.Builder(ActivityOptionsLogs.this).setTitle(strArrayTitles[position]).setIcon(android.R.drawable.ic_dialog_info).
                                    setView(mEditText).
                                    setPositiveButton(getString(R.string.common_ok),
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int whichButton) {
                                                    // Saved as the raw field text; an empty field stores
                                                    // the empty string.
                                                    mSQZConfig.setOption(SQZCommon.KEY_OPTION_LOGS_MAX_DATABASE_LOG_DAYS, mEditText.getText().toString());
                                                    mSQZConfig.saveConfigData();
                                                    mSQZAdapterGeneral.notifyDataSetChanged();
                                                }
                                            }).
                                    setNegativeButton(getString(R.string.common_cancel), null).
                                    show();
                            break;

                        case 4:
                            //inflate input log file location and radio button
                            LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(LAYOUT_INFLATER_SERVICE);
                            // Inflates the layout with the two storage radio buttons and the path
                            // field; the lookups below search the returned view for them.
                            View viewLayout = inflater.inflate(R.layout.layout_logs_database_file_location, (ViewGroup) findViewById(R.id.linearLayoutRoot));
                            mRadioButtonInternalMemory = (RadioButton) viewLayout.findViewById(R.id.radioButtonInternalMemory);
                            mRadioButtonExternalStorage = (RadioButton) viewLayout.findViewById(R.id.radioButtonExternalStorage);
                            mEditTextPath = (EditText) viewLayout.findViewById(R.id.editTextPath);

                            // Internal memory is stored as an empty location, so this listener
                            // disables the path field and clears it to match.
                            mRadioButtonInternalMemory.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    mEditTextPath.setEnabled(false);
                                    mEditTextPath.setText("");
                                }
                            });

                            // Choosing external storage enables the field and fills it with the
                            // device's external storage directory as a starting path the user can
                            // edit.
                            mRadioButtonExternalStorage.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    mEditTextPath.setEnabled(true);
                                    mEditTextPath.setText(android.os.Environment.getExternalStorageDirectory().getPath());
                                }
                            });

                            String strStoragePath = mSQZConfig.getOption(SQZCommon.KEY_OPTION_LOGS_DATABASE_FILE_LOCATION);

                            // An empty stored location means internal memory. performClick checks
                            // the matching button and runs its listener, so the field's enabled
                            // state matches the stored choice; the stored path is put back after it.
                            if (strStoragePath.equals("")) {
                                mRadioButtonInternalMemory.performClick();
                            } else {
                                mRadioButtonExternalStorage.performClick();
                            }
                            // With external storage stored as a path such as "/sdcard/logs", the
                            // listener first fills in the external storage root, and this line
                            // then replaces it with "/sdcard/logs"; for internal memory it just
                            // writes the empty string again.
                            mEditTextPath.setText(strStoragePath);

                            new AlertDialog.Builder(ActivityOptionsLogs.this).setTitle(strArrayTitles[position]).setIcon(android.R.drawable.ic_dialog_info).
                                    setView(viewLayout).
                                    setPositiveButton(getString(R.string.common_ok),
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int whichButton) {
                                                    // The stored value is decided by the radio state,
                                                    // not the field: internal memory always saves "".
                                                    // External saves the field text, so if the user
                                                    // clears the field and presses OK, "" is saved and
                                                    // the dialog will open on internal memory next time.
                                                    if (mRadioButtonInternalMemory.isChecked()) {
                                                        mSQZConfig.setOption(SQZCommon.KEY_OPTION_LOGS_DATABASE_FILE_LOCATION, "");
                                                    } else {
                                                        mSQZConfig.setOption(SQZCommon.KEY_OPTION_LOGS_DATABASE_FILE_LOCATION, mEditTextPath.getText().toString());
                                                    }

                                                    mSQZConfig.saveConfigData();
                                                    mSQZAdapterGeneral.notifyDataSetChanged();
                                                }
                                            }).
                                    setNegativeButton(getString(R.string.common_cancel), null).
                                    show();
                            break;

                        case 5:
                            // Fallback preselection if the stored format index is missing or
                            // non-numeric; the empty catch leaves this value in place.
                            int iSelectIndex3=SQZCommon.DATE_FORMAT_TIME;
                            try
                            {
                                iSelectIndex3=Integer.valueOf(mSQZConfig.getOption(SQZCommon.KEY_OPTION_LOGS_DATE_TIME_DISPLAY_FORMAT));
                            }
                            catch(Exception e)
                            {

                            }

                            // These four literal patterns are shown untranslated, and the item
                            // index is what gets stored, so reordering them would change the
                            // meaning of indices already saved.
                            new AlertDialog.Builder(ActivityOptionsLogs.this).setTitle(strArrayTitles[position]).setIcon(android.R.drawable.ic_dialog_info).
                                    setSingleChoiceItems(new String[] {
                                                    "DD/MM/YYYY HH:mm:ss",
                                                    "MM/DD/YYYY HH:mm:ss",
                                                    "YYYY/MM/DD HH:mm:ss",
                                                    "HH:mm:ss"
                                            },
                                            iSelectIndex3, new DialogInterface.OnClickListener() {
                                                // Like the level dialogs, the format is saved on the
                                                // tap itself, with no OK step.
                                                public void onClick(DialogInterface dialog, int whichButton) {
                                                    dialog.dismiss();

                                                    // Index 0 to 3 saved as a string, for example "3"
                                                    // for the time-only pattern.
                                                    mSQZConfig.setOption(SQZCommon.KEY_OPTION_LOGS_DATE_TIME_DISPLAY_FORMAT, String.valueOf(whichButton));
                                                    mSQZConfig.saveConfigData();
                                                    mSQZAdapterGeneral.notifyDataSetChanged();
                                                }
                                            }
                                    ).setNegativeButton(getString(R.string.common_cancel), null).show();
                            break;

                        case 6:
                            //inflate auto export log location and radio button
                            LayoutInflater inflater1;
                            inflater1 = (LayoutInflater) getApplicationContext().getSystemService(LAYOUT_INFLATER_SERVICE);
                            // Inflates the auto-export layout, with its Disabled and Enabled
                            // buttons and a path field, for the same radio-plus-path editing used
                            // at position 4.
                            View viewLayout1 = inflater1.inflate(R.layout.layout_logs_auto_export, (ViewGroup) findViewById(R.id.linearLayoutRoot));
                            mRadioButtonDisabled = (RadioButton) viewLayout1.findViewById(R.id.radioButtonAutoExportDisabled);
                            mRadioButtonEnabled = (RadioButton) viewLayout1.findViewById(R.id.radioButtonAutoExportEnabled);
                            mEditTextPath = (EditText) viewLayout1.findViewById(R.id.editTextPath);

                            // An empty stored value means auto export is off, so Disabled disables
                            // and clears the path field.
                            mRadioButtonDisabled.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    mEditTextPath.setEnabled(false);
                                    mEditTextPath.setText("");
                                }
                            });

                            // Enabled turns the field on and pre-fills the external storage root
                            // as a default export directory.
                            mRadioButtonEnabled.setOnClickListener(new View.OnClickListener()
                            {
                                @Override
                                public void onClick(View v) {
                                    mEditTextPath.setEnabled(true);
                                    mEditTextPath.setText(android.os.Environment.getExternalStorageDirectory().getPath());
                                }
                            });

                            // The stored value is both the on/off switch and the export path: ""
                            // means disabled, and anything else is the directory to export to.
                            String strStoragePath1 = mSQZConfig.getOption(SQZCommon.KEY_OPTION_LOGS_AUTO_EXPORT_LOG, "");

                            // performClick checks the matching button and runs its listener, so
                            // the field's enabled state follows the stored setting before the
                            // stored path is written back on the next line.
                            if (strStoragePath1.equals("")) {
                                mRadioButtonDisabled.performClick();
                            } else {
                                mRadioButtonEnabled.performClick();
                            }
                            mEditTextPath.setText(strStoragePath1);

                            new AlertDialog.Builder(ActivityOptionsLogs.this).setTitle(strArrayTitles[position]).setIcon(android.R.drawable.ic_dialog_info).
                                    setView(viewLayout1).
                                    setPositiveButton(getString(R.string.common_ok),
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int whichButton) {
                                                    // Disabled always saves ""; Enabled saves the field
                                                    // text, so Enabled with an empty field also saves ""
                                                    // and reopens as Disabled.
                                                    if (mRadioButtonDisabled.isChecked()) {
                                                        mSQZConfig.setOption(SQZCommon.KEY_OPTION_LOGS_AUTO_EXPORT_LOG, "");
                                                    } else {
                                                        mSQZConfig.setOption(SQZCommon.KEY_OPTION_LOGS_AUTO_EXPORT_LOG, mEditTextPath.getText().toString());
                                                    }

                                                    mSQZConfig.saveConfigData();
                                                    mSQZAdapterGeneral.notifyDataSetChanged();
                                                }
                                            }).
                                    setNegativeButton(getString(R.string.common_cancel), null).
                                    show();
                            break;

                    }
                }
            }
        );
    }
}
