package com.torratec.freeftpserver;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Environment;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The phone's part that Robolectric leaves out: service intents the app starts or stops are
 * resolved through the manifest and the service is created, started or destroyed; running
 * services are reported to ActivityManager; the main looper is turned.
 */
public class PhoneHost {
	static final Map<String, ServiceController<? extends Service>> sRunning = new LinkedHashMap<>();

	/** Turns the main looper once and carries out the service intents sent since the last call. */
	public static void pump() {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(Looper.getMainLooper()).idle();
		Intent intent;
		while ((intent = shadowOf(app).getNextStartedService()) != null) {
			String strName = resolve(app, intent);
			ServiceController<? extends Service> controller = sRunning.get(strName);
			if (controller == null) {
				controller = create(strName, intent);
				sRunning.put(strName, controller);
			}
			controller.startCommand(0, 1);
		}
		while ((intent = shadowOf(app).getNextStoppedService()) != null) {
			stop(resolve(app, intent));
		}
		for (String strName : new ArrayList<>(sRunning.keySet())) {
			if (shadowOf(sRunning.get(strName).get()).isStoppedBySelf()) {
				stop(strName);
			}
		}
		List<ActivityManager.RunningServiceInfo> listInfo = new ArrayList<>();
		for (String strName : sRunning.keySet()) {
			ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
			info.service = new ComponentName(app.getPackageName(), strName);
			listInfo.add(info);
		}
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(listInfo);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Destroys every service still running, as the phone does when the app's process ends. */
	public static void stopAll() {
		for (String strName : new ArrayList<>(sRunning.keySet())) {
			stop(strName);
		}
	}

	static String resolve(Application app, Intent intent) {
		if (intent.getComponent() != null) {
			return intent.getComponent().getClassName();
		}
		ResolveInfo resolveInfo = app.getPackageManager().resolveService(intent, 0);
		return resolveInfo.serviceInfo.name;
	}

	@SuppressWarnings("unchecked")
	static ServiceController<? extends Service> create(String strName, Intent intent) {
		// A phone has its external storage; the default user homes point there.
		Environment.getExternalStorageDirectory().mkdirs();
		try {
			return Robolectric.buildService((Class<? extends Service>) Class.forName(strName), intent).create();
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	static void stop(String strName) {
		ServiceController<? extends Service> controller = sRunning.remove(strName);
		if (controller != null) {
			controller.destroy();
		}
	}
}
