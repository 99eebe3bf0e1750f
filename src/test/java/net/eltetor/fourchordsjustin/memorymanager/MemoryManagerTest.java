/*
 * Checks that MemoryManager, once attached to the application, forwards each trim-memory level
 * from running-low upward, and each low-memory call, to Unity exactly once. The test reads back
 * the messages logged under the tag UnitySendMessage.
 */
package net.eltetor.fourchordsjustin.memorymanager;

import static android.content.ComponentCallbacks2.*;
import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MemoryManagerTest {

	@Test
	public void forwardsPressureOnceToUnity() {
		Application application = RuntimeEnvironment.getApplication();
		MemoryManager.initialize(application);
		// A second initialize must not register a second time, or each level would appear twice in
		// the received list.
		MemoryManager.initialize(application);

		// RUNNING_MODERATE is absent from the expected list, so it must not be forwarded.
		application.onTrimMemory(TRIM_MEMORY_RUNNING_MODERATE);
		application.onTrimMemory(TRIM_MEMORY_RUNNING_LOW);
		application.onTrimMemory(TRIM_MEMORY_RUNNING_CRITICAL);
		application.onTrimMemory(TRIM_MEMORY_UI_HIDDEN);
		application.onTrimMemory(TRIM_MEMORY_COMPLETE);
		application.onLowMemory();

		List<String> received = new ArrayList<>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("UnitySendMessage")) received.add(item.msg);
		String to = "MemoryManagerObject.OnLowMemoryTriggered ";
		assertEquals(List.of(to + TRIM_MEMORY_RUNNING_LOW, to + TRIM_MEMORY_RUNNING_CRITICAL, to + TRIM_MEMORY_UI_HIDDEN,
				to + TRIM_MEMORY_COMPLETE, to + "LOW_MEMORY"), received);
	}
}
