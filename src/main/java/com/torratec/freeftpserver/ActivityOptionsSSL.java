/*
 * Lets the user change two SSL settings in the mSQZConfig field through a list drawn by
 * AdapterOptionsSSL. Position 0 switches SSL on or off, and position 1 picks the explicit or
 * implicit type. Each row opens a two-item single-choice dialog. The dialog preselects its item by
 * comparing the stored string with one constant, and turns the tapped item index back into a
 * constant before saving. After the save, the adapter is notified so the row shows the new value.
 */
package com.torratec.freeftpserver;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

public class ActivityOptionsSSL extends SQZActivity
{
    AdapterOptionsSSL mSQZAdapterGeneral;
    ListView mListView;
    EditText mEditText;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView (R.layout.activity_options_ssl);

        mSQZAdapterGeneral=new AdapterOptionsSSL(this, mSQZConfig);
        // The adapter and onItemClick share this title array, so each dialog's title matches the
        // row it came from.
        mSQZAdapterGeneral.setResourceIDTitle(R.array.activity_options_ssl_item_title);

        mListView=(ListView)findViewById(R.id.listViewMain);
        mListView.setAdapter(mSQZAdapterGeneral);

        mListView.setOnItemClickListener(
                new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
                    {
                        // Indexed by the tapped position, so the array needs entries for positions
                        // 0 and 1.
                        String[] strArrayTitles = getResources().getStringArray(R.array.activity_options_ssl_item_title);
                        switch (position)
                        {
                            case 0:
                                int iSelectIndex1;

                                // Only an exact match with the enabled constant preselects
                                // Enabled; a stored disabled value, or any other string,
                                // preselects index 1, Disabled.
                                if (mSQZConfig.getOption(SQZCommon.KEY_OPTION_SSL).equals(SQZCommon.KEY_VALUE_ENABLED))
                                {
                                    iSelectIndex1=0;
                                }
                                else
                                {
                                    iSelectIndex1=1;
                                }

                                // Item order must match the mapping on both sides: index 0 is
                                // Enabled and index 1 is Disabled.
                                new AlertDialog.Builder(ActivityOptionsSSL.this).setTitle(strArrayTitles[position]).setIcon(android.R.drawable.ic_dialog_info).
                                        setSingleChoiceItems(new String[] {
                                                        getString(R.string.common_enabled),
                                                        getString(R.string.common_disabled),
                                                },
                                                iSelectIndex1, new DialogInterface.OnClickListener() {
                                                    // Runs when an item is tapped, so the choice is
                                                    // saved at once; Cancel leaves the stored value
                                                    // untouched.
                                                    public void onClick(DialogInterface dialog, int whichButton) {
                                                        dialog.dismiss();

                                                        // The index is turned back into the stored constant
                                                        // rather than saved as a number, so the option holds
                                                        // the same strings the preselection test compares
                                                        // against.
                                                        if (whichButton == 0)
                                                        {
                                                            mSQZConfig.setOption(SQZCommon.KEY_OPTION_SSL, SQZCommon.KEY_VALUE_ENABLED);
                                                        }
                                                        else
                                                        {
                                                            mSQZConfig.setOption(SQZCommon.KEY_OPTION_SSL, SQZCommon.KEY_VALUE_DISABLED);
                                                        }

                                                        mSQZConfig.saveConfigData();
                                                        mSQZAdapterGeneral.notifyDataSetChanged();
                                                    }
                                                }
                                        ).setNegativeButton(getString(R.string.common_cancel), null).show();
                                break;

                            case 1:
                                int iSelectIndex2;

                                // Only the explicit constant preselects index 0; any other stored
                                // value, including implicit, preselects index 1.
                                if (mSQZConfig.getOption(SQZCommon.KEY_OPTION_SSL_TYPE).equals(SQZCommon.SSL_TYPE_EXPLICIT))
                                {
                                    iSelectIndex2=0;
                                }
                                else
                                {
                                    iSelectIndex2=1;
                                }

                                // Index 0 is Explicit and index 1 is Implicit, matching both the
                                // preselection above and the save mapping below.
                                new AlertDialog.Builder(ActivityOptionsSSL.this).setTitle(strArrayTitles[position]).setIcon(android.R.drawable.ic_dialog_info).
                                        setSingleChoiceItems(new String[] {
                                                        getString(R.string.activity_options_ssl_type_explicit),
                                                        getString(R.string.activity_options_ssl_type_implicit),
                                                },
                                                iSelectIndex2, new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int whichButton) {
                                                        dialog.dismiss();

                                                        // Tapping Explicit stores the explicit constant, and
                                                        // any other index stores the implicit one, then the
                                                        // change is saved and the list refreshed.
                                                        if (whichButton == 0)
                                                        {
                                                            mSQZConfig.setOption(SQZCommon.KEY_OPTION_SSL_TYPE, SQZCommon.SSL_TYPE_EXPLICIT);
                                                        }
                                                        else
                                                        {
                                                            mSQZConfig.setOption(SQZCommon.KEY_OPTION_SSL_TYPE, SQZCommon.SSL_TYPE_IMPLICIT);
                                                        }

                                                        mSQZConfig.saveConfigData();
                                                        mSQZAdapterGeneral.notifyDataSetChanged();
                                                    }
                                                }
                                        ).setNegativeButton(getString(R.string.common_cancel), null).show();
                                break;

                        }
                    }
                }
        );
    }
}
