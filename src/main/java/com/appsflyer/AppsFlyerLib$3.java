package com.appsflyer;

import android.content.Context;

import java.lang.ref.WeakReference;
import java.util.Map;

import org.json.JSONObject;

final class AppsFlyerLib$3 implements t.d {
    private Map ˎ;
    private WeakReference ॱ;
    private AppsFlyerLib ˋ;

    AppsFlyerLib$3(final AppsFlyerLib appsFlyerLib, final Map attributionData, final WeakReference contextRef) {
        this.ˋ = appsFlyerLib;
        this.ˎ = attributionData;
        this.ॱ = contextRef;
    }

    @Override
    public final void ˋ(final Map<String, String> map) {
        // Entries from the callback overwrite existing attribution keys of the same name, and the
        // merged map is what gets stored and passed on.
        for (final String key : map.keySet()) {
            this.ˎ.put(key, map.get(key));
        }
        this.ˏ(this.ˎ);
        AppsFlyerLib.access$3800(this.ˎ);
    }

    @Override
    public final void ˊ(final String s) {
        // Without a registered listener the failure is dropped and nothing is stored.
        if (AppsFlyerLib.ˏॱ != null) {
            // The data gathered before the failure is still stored, then the listener is told.
            this.ˏ(this.ˎ);
            AppsFlyerLib.ˏॱ.onAttributionFailure(s);
        }
    }

    // Stores the attribution data as JSON under "deeplinkAttribution" while the context is still alive
    private void ˏ(final Map<String, String> map) {
        // The context is held weakly, so once it is collected the store step is skipped silently.
        if (this.ॱ.get() != null) {
            final String string = new JSONObject(map).toString();
            AppsFlyerLib.access$5100((Context)this.ॱ.get(), "deeplinkAttribution", string);
        }
    }
}
