package org.renrerix.rememberme;

import android.app.Activity;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The app's start under Robolectric, run by the README's start command and not by the plain test
 * command: opens the launcher entry named by -Dscreen (each, when none is named) as a phone's
 * launcher does and saves what the screen shows as a PNG under target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Launcher {
    @Test
    public void start() throws Exception {
        String screen = System.getProperty("screen", "");
        for (ResolveInfo entry : Screen.launcherEntries()) {
            String name = entry.activityInfo.name;
            if (!screen.isEmpty() && !name.endsWith("." + screen + "Activity")) {
                continue;
            }
            Activity activity = Screen.start(name);
            View root = activity.getWindow().getDecorView();
            Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(picture));
            File file = new File("target", activity.getClass().getSimpleName() + ".png");
            try (FileOutputStream out = new FileOutputStream(file)) {
                picture.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println(file.getAbsolutePath());
        }
    }
}
