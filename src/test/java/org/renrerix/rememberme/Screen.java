/*
 * Describes each launcher screen as a row of resource ids and starts it as a launcher would.
 * launcherEntries asks the package manager for the MAIN/LAUNCHER activities, and launch finds the
 * entry whose class name matches and builds it through Robolectric up to resumed. shown reads
 * which drawable resource the main ImageView holds. Tests take ALL through parameters, one run per
 * row, and compare shown against off or a drawable in buttons.
 */
package org.renrerix.rememberme;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.widget.ImageView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/** One row a screen: its main image, its colour buttons with the drawable each shows, its off image. */
final class Screen {
    /**
     * Nine rows, one per launcher activity. In each row the first pair is the colour the screen
     * opens on; the basic screen has eight pairs where the others have four.
     */
    static final Screen[] ALL = {
            new Screen("BapActivity", R.id.green, R.drawable.bap_off,
                    R.id.green_light, R.drawable.bap_green, R.id.red_light, R.drawable.bap_red,
                    R.id.yellow_light, R.drawable.bap_yellow, R.id.blue_light, R.drawable.bap_blue),
            new Screen("BasicActivity", R.id.pink, R.drawable.basic_off,
                    R.id.green_light, R.drawable.basic_green, R.id.orange_light, R.drawable.basic_orange,
                    R.id.yellow_light, R.drawable.basic_yellow, R.id.blue_light, R.drawable.basic_blue,
                    R.id.purple_light, R.drawable.basic_purple, R.id.red_light, R.drawable.basic_red,
                    R.id.pink_light, R.drawable.basic_pink, R.id.rainbow_light, R.drawable.basic_rainbow),
            new Screen("BigbangActivity", R.id.bb_yellow, R.drawable.bb_off,
                    R.id.yellow_light, R.drawable.bb_yellow, R.id.red_light, R.drawable.bb_red,
                    R.id.white_light, R.drawable.bb_white, R.id.blue_light, R.drawable.bb_blue),
            new Screen("BtsActivity", R.id.bts_white, R.drawable.bts_off,
                    R.id.white_light, R.drawable.bts_white, R.id.red_light, R.drawable.bts_red,
                    R.id.yellow_light, R.drawable.bts_yellow, R.id.blue_light, R.drawable.bts_blue),
            new Screen("ExoActivity", R.id.white, R.drawable.exo_off,
                    R.id.white_light, R.drawable.exo_white, R.id.red_light, R.drawable.exo_red,
                    R.id.yellow_light, R.drawable.exo_yellow, R.id.blue_light, R.drawable.exo_blue),
            new Screen("ShineeActivity", R.id.shinee_official, R.drawable.shinee_off,
                    R.id.tosca_light, R.drawable.shinee_tosca, R.id.red_light, R.drawable.shinee_red,
                    R.id.yellow_light, R.drawable.shinee_yellow, R.id.blue_light, R.drawable.shinee_blue),
            new Screen("SuperJuniorActivity", R.id.sj_blue, R.drawable.sj_off,
                    R.id.blue_light, R.drawable.sj_blue, R.id.red_light, R.drawable.sj_red,
                    R.id.yellow_light, R.drawable.sj_yellow, R.id.white_light, R.drawable.sj_white),
            new Screen("TvxqActivity", R.id.red, R.drawable.tvxq_off,
                    R.id.red_light, R.drawable.tvxq_red, R.id.white_light, R.drawable.tvxq_white,
                    R.id.yellow_light, R.drawable.tvxq_yellow, R.id.blue_light, R.drawable.tvxq_blue),
            new Screen("WannaOneActivity", R.id.wannaone_white, R.drawable.wannaone_off,
                    R.id.white_light, R.drawable.wannaone_white, R.id.red_light, R.drawable.wannaone_red,
                    R.id.yellow_light, R.drawable.wannaone_yellow, R.id.blue_light, R.drawable.wannaone_blue),
    };

    /**
     * Simple class name: launch() puts this class's package in front of it, and toString gives it
     * to run names.
     */
    final String name;
    /**
     * Id of the ImageView whose drawable shown reads.
     */
    final int main;
    /**
     * Drawable the main image shows in a blink's dark phase.
     */
    final int off;
    /** Pairs of a colour button's id and the drawable it shows. */
    final int[] buttons;

    /**
     * The varargs array is kept as given; tests step through it in twos, so it must hold whole id
     * and drawable pairs.
     */
    private Screen(String name, int main, int off, int... buttons) {
        this.name = name;
        this.main = main;
        this.off = off;
        this.buttons = buttons;
    }

    /** The manifest's MAIN/LAUNCHER entries, as a phone's launcher asks for them. */
    static List<ResolveInfo> launcherEntries() {
        Context context = RuntimeEnvironment.getApplication();
        // setPackage limits the query to this app's own activities.
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(context.getPackageName());
        return context.getPackageManager().queryIntentActivities(main, 0);
    }

    /** Starts the launcher entry for this activity class as a launcher does, through to resumed. */
    static Activity start(String className) throws ClassNotFoundException {
        return launch(className).get();
    }

    /** As start, keeping the controller that takes the screen through the rest of its life. */
    static ActivityController<? extends Activity> launch(String className) throws ClassNotFoundException {
        // Only launcher entries can be started here, so an activity without MAIN/LAUNCHER in the
        // manifest ends in the AssertionError below.
        for (ResolveInfo entry : launcherEntries()) {
            if (entry.activityInfo.name.equals(className)) {
                // Builds the intent a launcher sends: MAIN with LAUNCHER, an explicit class and
                // NEW_TASK.
                Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                        .setClassName(entry.activityInfo.packageName, className)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // setup() takes the activity through create, start, post-create, resume and
                // visible before returning; asSubclass throws ClassCastException if the class is
                // not an Activity.
                return Robolectric.buildActivity(Class.forName(className).asSubclass(Activity.class), intent)
                        .setup();
            }
        }
        throw new AssertionError(className + " has no launcher entry");
    }

    @Override
    public String toString() {
        return name;
    }

    /** The screens as parameters, one run of a test each. */
    static List<Object[]> parameters() {
        List<Object[]> list = new ArrayList<>();
        for (Screen screen : ALL) {
            list.add(new Object[] {screen});
        }
        return list;
    }

    Activity start() throws ClassNotFoundException {
        return launch().get();
    }

    ActivityController<? extends Activity> launch() throws ClassNotFoundException {
        // For the Bap row this gives org.renrerix.rememberme.BapActivity, which must equal the
        // entry's activityInfo.name.
        return launch(getClass().getPackage().getName() + "." + name);
    }

    /** The drawable that the main image shows now. */
    int shown(Activity activity) {
        // getCreatedFromResId is the resource id the shadow recorded when the drawable was loaded,
        // which the tests compare with R.drawable ids; main must name an ImageView or the cast
        // throws.
        return shadowOf(((ImageView) activity.findViewById(main)).getDrawable()).getCreatedFromResId();
    }
}
