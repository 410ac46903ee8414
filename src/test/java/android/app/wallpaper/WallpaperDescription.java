// Test scaffolding: Robolectric 4.18.1's ShadowWallpaperManager names this Android 16 class in its
// signatures, and android-all for SDK 35 lacks it; without it WallpaperManager can't load.
package android.app.wallpaper;

/**
 * Needs no members, because the shadow only names the type.
 */
public final class WallpaperDescription {
}
