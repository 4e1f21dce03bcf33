/*
 * Lists the configured users and passes add, edit and remove work to
 * ActivityOptionsUserManagementEdit, which it starts with request code 0. A row tap sends that
 * user's option map, serialized to a string; the add button sends an empty string instead.
 * miSelectedUserIndex remembers which user the launch was for, and onActivityResult uses it to
 * store the returned map or remove that user.
 */
package com.torratec.freeftpserver;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.HashMap;

public class ActivityOptionsUserManagement extends SQZActivity
{
    ListView mListView;
    AdapterOptionsUserManagement mSQZAdapterGeneral;

    /**
     * Set before every launch and read back in onActivityResult; -1 marks the add-user case, and
     * the value must not change while the editor is open.
     */
    int miSelectedUserIndex; //user index selected for add/edit/delete

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView (R.layout.activity_options_user_management);

        mSQZAdapterGeneral=new AdapterOptionsUserManagement(this, mSQZConfig);

        mListView=(ListView)findViewById(R.id.listViewMain);
        mListView.setAdapter(mSQZAdapterGeneral);

        mListView.setOnItemClickListener(
                new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
                    {
                        // The list position is used directly as the user index in mSQZConfig.
                        miSelectedUserIndex = position;

                        HashMap<String, String> hashMapUserOptionsData = mSQZConfig.getUserOptions(miSelectedUserIndex);
                        // The option map is turned into a string because it travels to the editor
                        // as a string extra.
                        String strUserOptionsData = SQZCommonApis.objectToString(hashMapUserOptionsData);

                        Intent intent=new Intent();
                        intent.putExtra(SQZCommon.KEY_UI_USER_OPTIONS_DATA, strUserOptionsData);
                        intent.setClass(ActivityOptionsUserManagement.this, ActivityOptionsUserManagementEdit.class);

                        startActivityForResult(intent, 0);
                    }
                }
        );
    }

    /**
     * Starts the editor for a new user: the index becomes -1 and an empty string is passed in
     * place of serialized options.
     */
    public void onClickAddUser(View view)
    {
        Intent intent=new Intent();

        miSelectedUserIndex=-1;
        intent.setClass(this, ActivityOptionsUserManagementEdit.class);
        intent.putExtra(SQZCommon.KEY_UI_USER_OPTIONS_DATA, "");
        startActivityForResult(intent, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        switch (requestCode)
        {
            case 0: //add or edit user
                switch (resultCode)
                {
                    case SQZCommon.RESULT_OK:
                        // The editor returns the options as a serialized string; they are turned
                        // back into a map with an unchecked cast.
                        String strUserOptions=data.getExtras().getString(SQZCommon.KEY_UI_USER_OPTIONS_DATA);
                        HashMap<String, String> hashMapUserOptions=(HashMap<String, String>)SQZCommonApis.stringToObject(strUserOptions);

                        // Writes the map at the index saved at launch, which is -1 when the add
                        // button started the editor.
                        mSQZConfig.setUserOptions(miSelectedUserIndex, hashMapUserOptions);
                        mSQZAdapterGeneral.notifyDataSetChanged();
                        break;

                    // Removes the user at the saved index; other result codes, such as a cancel,
                    // fall through and leave the users unchanged.
                    case SQZCommon.RESULT_CUSTOMER_REMOVE_USER: //remove user
                        mSQZConfig.removeUserOptions(miSelectedUserIndex);
                        mSQZAdapterGeneral.notifyDataSetChanged();
                        break;
                }
        }
    }
}
