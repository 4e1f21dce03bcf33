package com.torratec.freeftpserver;

import android.os.Bundle;

/**
 * Shows the app name and version; back closes it.
 */
public class ActivityAbout extends SQZActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView (R.layout.activity_about);
    }
}
