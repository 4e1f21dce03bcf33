/*
 * Lists the option categories from two string arrays and opens the matching settings screen when a
 * row is tapped. The adapter supplies titles and details, and the click listener maps the row
 * position to one of five activities.
 */
package com.torratec.freeftpserver;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

/**
 * Options menu. Each row opens one of the option screens, in the order of
 * R.array.activity_options_item_title.
 */
public class ActivityOptions extends SQZActivity
{
    SQZAdapterGeneral mSQZAdapterGeneral;
    ListView mListView;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView (R.layout.activity_options);

        mSQZAdapterGeneral=new SQZAdapterGeneral(this);
        // The title and details arrays must stay in the same order as the switch cases below,
        // because a row's position alone picks the screen.
        mSQZAdapterGeneral.setResourceIDTitle(R.array.activity_options_item_title);
        mSQZAdapterGeneral.setResourceIDDetails(R.array.activity_options_item_details);

        mListView=(ListView)findViewById(R.id.listViewMain);
        mListView.setAdapter(mSQZAdapterGeneral);

        mListView.setOnItemClickListener(
                new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
                    {
                        Intent intent=new Intent();
                        // Position 2 opens the IP access filter screen, which is how the
                        // black-list test reaches it.
                        switch (position)
                        {
                            case 0:
                                intent.setClass(ActivityOptions.this, ActivityOptionsBasic.class);
                                break;
                            case 1:
                                intent.setClass(ActivityOptions.this, ActivityOptionsUserManagement.class);
                                break;
                            case 2:
                                intent.setClass(ActivityOptions.this, ActivityOptionsIPAccessFilter.class);
                                break;
                            case 3:
                                intent.setClass(ActivityOptions.this, ActivityOptionsSSL.class);
                                break;
                            case 4:
                                intent.setClass(ActivityOptions.this, ActivityOptionsLogs.class);
                                break;
                        }
                        // A position above 4 matches no case and leaves the intent with no target
                        // class, so the arrays should hold at most five rows.
                        startActivity(intent);
                    }
                }
        );
    }
}
