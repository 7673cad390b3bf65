package com.zenretor.launchpadlite;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The host's part, as the system does it on a device: it creates the launcher's three services
 * and hands their binders to bindService, and has the external storage mounted.
 */
final class Host {

	private Host() {
	}

	/**
	 * Call again after installApp or an executor change so the next bind hands out newly created
	 * services.
	 */
	static void start() {
		Application app = RuntimeEnvironment.getApplication();
		bind(app, InstalledAppsService.class);
		bind(app, RoomDatabaseService.class);
		bind(app, RoomConfigsDatabaseService.class);
		// Export and import check this state before touching the file.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	private static void bind(Application app, Class<? extends Service> serviceClass) {
		Intent intent = new Intent(app, serviceClass);
		// Robolectric does not create services for bindService by itself, so each one is created
		// here and its onBind binder is registered.
		Service service = Robolectric.buildService(serviceClass, intent).create().get();
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
				new ComponentName(app, serviceClass), service.onBind(intent));
	}
}
