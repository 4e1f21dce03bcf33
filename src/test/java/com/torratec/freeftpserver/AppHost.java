package com.torratec.freeftpserver;

import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;

/**
 * Not a test: runs the app as a phone would and serves FTP until stopped (Ctrl-C) or for
 * -Dserve.seconds. Start it with: mvn test -Dtest=AppHost
 */
@RunWith(RobolectricTestRunner.class)
public class AppHost {
	@Test
	public void serve() throws Exception {
		long lSeconds = Long.getLong("serve.seconds", 0L);
		long lEnd = lSeconds > 0 ? System.currentTimeMillis() + lSeconds * 1000 : Long.MAX_VALUE;

		// The launcher starts the main screen; the user opens the menu and taps Start server.
		ActivityMain activity = Robolectric.buildActivity(ActivityMain.class).setup().get();
		activity.findViewById(R.id.imageViewMenuMain).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.textViewStartServer).performClick();

		TextView textViewStatus = (TextView) activity.findViewById(R.id.textViewStatus);
		ListView listView = (ListView) activity.findViewById(R.id.listViewMain);
		Set<SQZLogRecord> setShown = Collections.newSetFromMap(new IdentityHashMap<SQZLogRecord, Boolean>());
		String strStatus = "";
		while (System.currentTimeMillis() < lEnd) {
			PhoneHost.pump();
			if (!textViewStatus.getText().toString().equals(strStatus)) {
				strStatus = textViewStatus.getText().toString();
				System.out.println("[status] " + strStatus.replace("\n", " | "));
			}
			for (int i = 0; i < activity.mArrayListLogRecords.size(); i++) {
				if (setShown.add(activity.mArrayListLogRecords.get(i))) {
					View row = listView.getAdapter().getView(i, null, listView);
					System.out.println("[log] " + ((TextView) row.findViewById(R.id.textViewDetails)).getText());
				}
			}
			Thread.sleep(200);
		}
		PhoneHost.stopAll();
	}
}
