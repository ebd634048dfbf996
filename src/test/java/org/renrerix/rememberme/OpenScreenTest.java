/*
 * Starts each Screen row's activity through its launcher entry and checks what opening it sets up.
 * That covers the first colour, keep-screen-on, portrait, the system brightness mode and value
 * with the window brightness taken from it, and the toast and settings screen chosen by whether
 * the app may write system settings. Tests seed brightness or the write-settings app-op before
 * starting the activity.
 */
package org.renrerix.rememberme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Process;
import android.provider.Settings;
import android.view.WindowManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Opening each screen from the launcher: layout, first colour, window, brightness, permission. */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class OpenScreenTest {
    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
    public static List<Object[]> screens() {
        return Screen.parameters();
    }

    private final Screen screen;
    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    public OpenScreenTest(Screen screen) {
        this.screen = screen;
    }

    @Test
    public void opensOnItsFirstColourKeptOnAndPortrait() throws Exception {
        // Fails when the manifest gains or loses a launcher entry without a matching row in
        // Screen.ALL.
        assertEquals(Screen.ALL.length, Screen.launcherEntries().size());
        Activity activity = screen.start();
        assertEquals(screen.buttons[1], screen.shown(activity));
        assertTrue((activity.getWindow().getAttributes().flags
                & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
    }

    @Test
    public void brightnessIsSetManualAndReadBackAsWindowBrightness() throws Exception {
        // Automatic mode with 50 going in: the app must switch to manual, keep 50 and give the
        // window 50/255, about 0.196.
        Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS_MODE,
                Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
        Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS, 50);
        Activity activity = screen.start();
        assertEquals(Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL,
                Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS_MODE));
        assertEquals(50, Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS));
        assertEquals(50 / 255f, activity.getWindow().getAttributes().screenBrightness, 1e-6f);
    }

    @Test
    public void brightnessThatCannotBeReadIs255() throws Exception {
        Activity activity = screen.start();
        // Nothing was stored beforehand, yet the setting reads 255 after start, and the window
        // gets 255/255 = 1.
        assertEquals(255, Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS));
        assertEquals(1f, activity.getWindow().getAttributes().screenBrightness, 1e-6f);
    }

    @Test
    public void refusedWritePromptsAndOpensTheSettingsScreen() throws Exception {
        // MODE_ERRORED makes Settings.System.canWrite false for this app.
        allowWriteSettings(AppOpsManager.MODE_ERRORED);
        Activity activity = screen.start();
        assertEquals("Turn on Permission", ShadowToast.getTextOfLatestToast());
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS,
                shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void allowedWriteSaysSoAndOpensNothing() throws Exception {
        allowWriteSettings(AppOpsManager.MODE_ALLOWED);
        Activity activity = screen.start();
        assertEquals("Permission Allowed", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    /** The app-op behind Settings.System.canWrite, as the system's settings screen sets it. */
    private static void allowWriteSettings(int mode) {
        // The mode is keyed by this process's uid and the app's package name.
        Application app = RuntimeEnvironment.getApplication();
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE))
                .setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), app.getPackageName(), mode);
    }
}
