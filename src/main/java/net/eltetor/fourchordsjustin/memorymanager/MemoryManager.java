/*
 * Forwards Android memory-pressure callbacks to the Unity object MemoryManagerObject through its
 * OnLowMemoryTriggered method. initialize registers one shared instance with the Application. Trim
 * events send their numeric level as a string, while onLowMemory sends "LOW_MEMORY", so the Unity
 * handler must accept both forms.
 */
package net.eltetor.fourchordsjustin.memorymanager;

import android.app.Application;
import android.content.ComponentCallbacks2;
import android.content.res.Configuration;

import com.unity3d.player.UnityPlayer;

public class MemoryManager implements ComponentCallbacks2 {
	private static MemoryManager instance;

	public static void initialize(Application application) {
		// Later calls return without registering again, so each system event is forwarded only
		// once.
		if (instance == null) {
			instance = new MemoryManager();
			application.registerComponentCallbacks(instance);
		}
	}

	@Override
	public void onTrimMemory(int level) {
		// Only send running-low, running-critical or UI-hidden-and-above memory pressure events
		if (level == ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW ||
		    level == ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL ||
		    level >= ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN) {
			UnityPlayer.UnitySendMessage("MemoryManagerObject", "OnLowMemoryTriggered", String.valueOf(level));
		}
	}

	@Override
	public void onLowMemory() {
		// Always send for low memory
		UnityPlayer.UnitySendMessage("MemoryManagerObject", "OnLowMemoryTriggered", "LOW_MEMORY");
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Not used but required by interface
	}
}
