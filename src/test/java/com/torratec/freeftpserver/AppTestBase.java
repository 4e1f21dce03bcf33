package com.torratec.freeftpserver;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.PopupWindow;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Starts screens as the phone does and clicks as a user does; stops what a test started. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	Application mApp = RuntimeEnvironment.getApplication();
	List<ActivityController<?>> mControllers = new ArrayList<>();

	/** The stored configuration the app will load, with the listen port on a free local port. */
	SQZConfig storedConfig() throws Exception {
		SQZConfig config = new SQZConfig(mApp);
		if (!config.loadConfigData()) {
			config.initConfigData();
			try (ServerSocket socket = new ServerSocket(0)) {
				config.setOption("KEY_OPTION_BASIC_TCP_LISTEN_PORT", String.valueOf(socket.getLocalPort()));
			}
			config.saveConfigData();
		}
		return config;
	}

	int port() throws Exception {
		return Integer.parseInt(storedConfig().getOption("KEY_OPTION_BASIC_TCP_LISTEN_PORT"));
	}

	<T extends Activity> T launch(Class<T> cls, Intent intent) {
		ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
		mControllers.add(controller);
		return controller.get();
	}

	ActivityMain launchMain() throws Exception {
		storedConfig();
		return launch(ActivityMain.class, new Intent(mApp, ActivityMain.class));
	}

	/** Opens the screen menu and taps the row with the given id. */
	void menu(Activity activity, int iRowId) {
		activity.findViewById(R.id.imageViewMenuMain).performClick();
		PopupWindow popup = shadowOf(mApp).getLatestPopupWindow();
		popup.getContentView().findViewById(iRowId).performClick();
	}

	/** Launches the activity that the given screen started last. */
	Activity next(Activity activity) throws Exception {
		Intent intent = shadowOf(activity).getNextStartedActivity();
		return launch(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
	}

	void clickRow(Activity activity, int iPosition) {
		ListView listView = (ListView) activity.findViewById(R.id.listViewMain);
		listView.performItemClick(listView.getAdapter().getView(iPosition, null, listView), iPosition, 0);
	}

	String rowDetails(Activity activity, int iPosition) {
		ListView listView = (ListView) activity.findViewById(R.id.listViewMain);
		return ((android.widget.TextView) listView.getAdapter().getView(iPosition, null, listView).findViewById(R.id.textViewDetails)).getText().toString();
	}

	AlertDialog dialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Taps a button of the latest dialog; the dialog handles it on the main looper. */
	void button(int iWhich) {
		dialog().getButton(iWhich).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	void ok() {
		button(AlertDialog.BUTTON_POSITIVE);
	}

	void waitUntil(String strWhat, BooleanSupplier condition) throws Exception {
		long lEnd = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out waiting for " + strWhat, System.currentTimeMillis() < lEnd);
			PhoneHost.pump();
			Thread.sleep(50);
		}
	}

	FTPServerService service() {
		ServiceController<?> controller = PhoneHost.sRunning.get(FTPServerService.class.getName());
		return controller == null ? null : (FTPServerService) controller.get();
	}

	@After
	public void stopEverything() throws Exception {
		// A hung server stop must not hang the test run, so it runs on a daemon thread.
		final FTPServerService service = service();
		if (service != null && service.mFtpServer != null) {
			Thread thread = new Thread(() -> service.mFtpServer.stop());
			thread.setDaemon(true);
			thread.start();
			thread.join(10000);
			service.mbFlagStop = true;
			// Its loop sends one more status after the stop flag; let it end before the next test.
			waitUntil("service thread ended", () -> !service.mbFlagRunning);
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
		PhoneHost.sRunning.clear();
		for (ActivityController<?> controller : mControllers) {
			controller.pause().stop().destroy();
		}
	}
}
