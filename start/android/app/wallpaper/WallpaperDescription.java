/*
 * Host part for Robolectric 4.18.1 on SDK 35: its WallpaperManager shadow refers to this SDK 36
 * class, which the SDK 35 framework lacks, so WallpaperManager cannot load without it. Nothing
 * of the app uses it.
 */
package android.app.wallpaper;

import android.util.SparseArray;

public final class WallpaperDescription {

    public SparseArray<?> getCropHints() {
        return null;
    }
}
