/*
 * Presents a large light image that the user colours from four choices and can set blinking, with
 * a slide-up panel and dimmed backdrop. onCreate keeps the screen on, sets portrait, checks for
 * permission to write system settings, then reads the system brightness, stores it back and
 * applies it to this window. Click handlers share sesi and isBlinking with the blinkingLight
 * runnable. Each colour handler cancels the pending blink before either redrawing or reposting, so
 * only one blink chain is scheduled. The activity's stop and start callbacks cancel and resume
 * that chain.
 */
package org.renrerix.rememberme;

import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.mancj.slideup.SlideUp;

public class BigbangActivity extends AppCompatActivity {

    /**
     * img1 to img4 select yellow, red, white and blue; img5 toggles blinking. Everything is drawn
     * into defImg.
     */
    private ImageView defImg, img1, img2, img3, img4, img5;
    private Window window;
    private ContentResolver cResolver;
    private View slideView;
    private View dim;
    private FloatingActionButton fab;
    private SlideUp slideUp;

    /**
     * Only 0 to 3 are assigned by the handlers, each a valid index into image.
     */
    private int sesi = 0;
    private boolean isBlinking = false;

    /**
     * Entry order matches the sesi each handler sets: 0 yellow, 1 red, 2 white, 3 blue.
     */
    private int[] image = {R.drawable.bb_yellow, R.drawable.bb_red, R.drawable.bb_white, R.drawable.bb_blue};

    /**
     * Kept at 255 when the read fails.
     */
    private int brightness = 255;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bigbang);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // startActivity in this call does not block, so the brightness writes below happen before
        // the user can grant access.
        checkSystemWritePermission();

        cResolver = getContentResolver();
        window = getWindow();

        try {
            //Get the current system brightness
            // A refused write must not skip the read below, which needs no permission.
            try {
                Settings.System.putInt(cResolver, Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
            } catch (SecurityException e) {}

            brightness = Settings.System.getInt(cResolver, Settings.System.SCREEN_BRIGHTNESS);
        } catch (Settings.SettingNotFoundException e) {
            //Log an error in case it couldn't be retrieved
            Log.e("Error", "Cannot access system brightness");
            e.printStackTrace();
        } catch (SecurityException e) {

        }

        // Writes back the value read, or 255 when no read happened. The window brightness below is
        // that value divided by 255, so 51 gives 0.2.
        try {
            Settings.System.putInt(cResolver, Settings.System.SCREEN_BRIGHTNESS, brightness);
        } catch (SecurityException e) {

        }

        //Get the current window attributes
        WindowManager.LayoutParams layoutpars = window.getAttributes();
        //Set the brightness of this window
        layoutpars.screenBrightness = brightness / (float) 255;
        //Apply attribute changes to this window
        window.setAttributes(layoutpars);

        // defImg is found by the bb_yellow id, and sesi 0 also means yellow.
        defImg = findViewById(R.id.bb_yellow);
        img1 = findViewById(R.id.yellow_light);
        img2 = findViewById(R.id.red_light);
        img3 = findViewById(R.id.white_light);
        img4 = findViewById(R.id.blue_light);
        img5 = findViewById(R.id.blink);

        // Removing the pending post first keeps a single chain. Without it, each tap while
        // blinking would add another self-reposting runnable and speed up the flashing. When
        // blinking, the colour appears on the next even count after 400 ms; otherwise it is set
        // now.
        img1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                defImg.removeCallbacks(blinkingLight);
                sesi = 0;
                if (isBlinking) {
                    defImg.postDelayed(blinkingLight, 400);
                } else {
                    defImg.setImageResource(R.drawable.bb_yellow);
                }
            }
        });

        img2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                defImg.removeCallbacks(blinkingLight);
                sesi = 1;
                if (isBlinking) {
                    defImg.postDelayed(blinkingLight, 400);
                } else {
                    defImg.setImageResource(R.drawable.bb_red);
                }
            }
        });

        img3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                defImg.removeCallbacks(blinkingLight);
                sesi = 2;
                if (isBlinking) {
                    defImg.postDelayed(blinkingLight, 400);
                } else {
                    defImg.setImageResource(R.drawable.bb_white);
                }
            }
        });

        img4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                defImg.removeCallbacks(blinkingLight);
                sesi = 3;
                if (isBlinking) {
                    defImg.postDelayed(blinkingLight, 400);
                } else {
                    defImg.setImageResource(R.drawable.bb_blue);
                }
            }
        });

        // Switching off removes the post but does not redraw, leaving the last frame, colour or
        // off, on screen. Switching on schedules the first run after 400 ms.
        img5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isBlinking) {
                    isBlinking = false;
                    defImg.removeCallbacks(blinkingLight);
                } else {
                    isBlinking = true;
                    defImg.postDelayed(blinkingLight, 400);
                }
            }
        });

        slideView = findViewById(R.id.slideView);
        dim = findViewById(R.id.dim);

        slideUp = new SlideUp(slideView);
        // Hidden without animation so the panel starts out of view.
        slideUp.hideImmediately();

        fab = findViewById(R.id.fab);
        // The button hides while the panel animates in; the listener below shows it again when the
        // panel becomes GONE.
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                slideUp.animateIn();
                fab.hide();
            }
        });

        slideUp.setSlideListener(new SlideUp.SlideListener() {
            @Override
            public void onSlideDown(float v) {
                // v runs from 0 to 100: v = 0 gives alpha 1, v = 60 gives 0.4, and v = 100 gives
                // 0.
                dim.setAlpha(1 - (v / 100));
            }

            @Override
            public void onVisibilityChanged(int visibility) {
                if (visibility == View.GONE) {
                    fab.show();
                }
            }
        });
    }

    /**
     * Each run flips frames by count parity: even draws image[sesi], odd draws bb_off. It then
     * reposts itself after 300 ms until removed. count keeps its value across stops and colour
     * changes, so a restart may begin on either frame.
     */
    private Runnable blinkingLight = new Runnable() {
        int count = 0;

        @Override
        public void run() {
            if (count++ % 2 == 0) {
                defImg.setImageResource(image[sesi]);
            } else
                defImg.setImageResource(R.drawable.bb_off);
            defImg.postDelayed(this, 300);
        }
    };

    @Override
    protected void onStart() {
        super.onStart();
        // Blinking stopped by onStop starts again, as from the blink button, 400 ms later.
        if (isBlinking) {
            defImg.postDelayed(blinkingLight, 400);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops the self-reposting blink while the screen is not shown.
        defImg.removeCallbacks(blinkingLight);
    }

    /**
     * Returns true below Android M. On M and later it returns canWrite, toasts the result, and
     * opens the write-settings screen when access is missing.
     */
    private boolean checkSystemWritePermission() {
        boolean retVal = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            retVal = Settings.System.canWrite(this);
            if (retVal) {
                Toast.makeText(this, "Permission Allowed", Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(this, "Turn on Permission", Toast.LENGTH_LONG).show();
                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                startActivity(intent);
            }
        }
        return retVal;
    }
}
