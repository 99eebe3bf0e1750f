/*
 * Merges incoming string pairs into a shared attribution map, writes it as JSON through
 * AppsFlyerLib while a context remains, and then passes the map to AppsFlyerLib.access$3800; on an
 * error string it writes the unchanged map and reports the failure.
 */
package com.appsflyer;

import android.content.Context;

import java.lang.ref.WeakReference;
import java.util.Map;

import org.json.JSONObject;

final class AppsFlyerLib$3 implements t.d {
    private Map attributionData;
    /**
     * Held weakly, so writes are skipped once the context has been collected.
     */
    private WeakReference contextRef;
    private AppsFlyerLib appsFlyerLib;

    AppsFlyerLib$3(final AppsFlyerLib appsFlyerLib, final Map attributionData, final WeakReference contextRef) {
        this.appsFlyerLib = appsFlyerLib;
        this.attributionData = attributionData;
        this.contextRef = contextRef;
    }

    @Override
    public final void ˋ(final Map<String, String> map) {
        // Incoming keys overwrite existing ones, changing the caller's map in place.
        for (final String key : map.keySet()) {
            this.attributionData.put(key, map.get(key));
        }
        this.storeAttributionData(this.attributionData);
        AppsFlyerLib.access$3800(this.attributionData);
    }

    @Override
    public final void ˊ(final String s) {
        // When AppsFlyerLib.ˏॱ is null, the error is dropped and nothing is written.
        if (AppsFlyerLib.ˏॱ != null) {
            this.storeAttributionData(this.attributionData);
            AppsFlyerLib.ˏॱ.onAttributionFailure(s);
        }
    }

    // Stores the attribution data as JSON under "deeplinkAttribution" while the context is still alive
    private void storeAttributionData(final Map<String, String> map) {
        if (this.contextRef.get() != null) {
            AppsFlyerLib.access$5100((Context)this.contextRef.get(), "deeplinkAttribution", new JSONObject(map).toString());
        }
    }
}
