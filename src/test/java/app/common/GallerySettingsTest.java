/*
 * Checks GallerySettings, a singleton over shared preferences. Values must read back as set and
 * stay in the raw preference file under the keys existing installs use. The theme mode must fall
 * back to the older day-night flag, and the view size must be passed on to ViewConfig.
 */
package app.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.album.ViewConfig;

@RunWith(RobolectricTestRunner.class)
public class GallerySettingsTest {

    @Test
    public void keepsWhatItStoresUnderItsFileAndKeys() {
        GallerySettings settings = GallerySettings.getInstance();
        settings.setTrashTime(15);
        settings.setHidePassword("1234");
        settings.setAutoPlayVideo(true);
        settings.setPrivacyLockTime(42L);

        assertEquals(15, settings.getTrashTime());
        assertEquals("1234", settings.getHidePassword());
        assertTrue(settings.isAutoPlayVideo());
        // Saved data stays readable under the store's file name and key, as existing installs have it.
        assertEquals(15, RuntimeEnvironment.getApplication()
                .getSharedPreferences("PhotoGallery_preference", Context.MODE_PRIVATE).getInt("trash_time", -1));
    }

    @Test
    public void themeModeFallsBackToTheOldDayNightFlagUntilAModeIsStored() {
        GallerySettings settings = GallerySettings.getInstance();
        // With nothing stored the mode reads 1. Setting the day-night flag makes it 2, and once a
        // mode is stored explicitly, 0 here, that value wins over the flag.
        assertEquals(1, settings.getThemeMode());
        settings.setDayNight(true);
        assertEquals(2, settings.getThemeMode());
        settings.setThemeMode(0);
        assertEquals(0, settings.getThemeMode());
    }

    @Test
    public void viewSizeReachesViewConfigAndClearsTheAutoColumn() {
        GallerySettings settings = GallerySettings.getInstance();
        settings.setImageAutoColumn(3);
        // Setting the view size must give ViewConfig the same column count, 4, and reset the auto
        // column that was set to 3 just before back to 0.
        settings.setViewSize(4);
        assertEquals(4, ViewConfig.getInstance().getColumnCount());
        assertEquals(4, settings.getViewSize());
        assertEquals(0, settings.getImageAutoColumn());
    }
}
