/*
 * Shows one large light image that the user recolours by tapping colour buttons, and that a blink
 * button makes flash between the chosen colour and an off image. On creation it keeps the screen
 * on, locks portrait, checks for permission to write system settings, then reads the system
 * brightness and applies it to this window. The click handlers and the blinkingLight runnable
 * share two fields: sesi, the index into image, and isBlinking. Each colour handler cancels any
 * pending blink post before scheduling a new one, so one blink chain runs at a time. onStop
 * cancels the blink and onStart resumes it. A floating button opens a sliding panel that dims a
 * backdrop as it moves.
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

public class BapActivity extends AppCompatActivity {

    /**
     * defImg is the large light whose drawable changes. img1 to img4 pick a colour and img5
     * toggles blinking.
     */
    private ImageView defImg, img1, img2, img3,img4, img5;
    private Window window;
    private ContentResolver cResolver;
    private View slideView;
    private View dim;
    private FloatingActionButton fab;
    private SlideUp slideUp;

    /**
     * Index into image for the current colour. The handlers set it only to 0 through 3, which
     * matches the array's four entries.
     */
    private int sesi = 0;
    private boolean isBlinking = false;

    /**
     * Ordered to match sesi: 0 green, 1 red, 2 yellow, 3 blue. These are the same drawables each
     * handler shows directly when not blinking.
     */
    private int[] image = {R.drawable.bap_green, R.drawable.bap_red, R.drawable.bap_yellow, R.drawable.bap_blue};

    /**
     * Stays 255 if the read fails.
     */
    private int brightness = 255;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bap);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // startActivity inside this call returns at once, so the brightness writes below run
        // without waiting for the user to grant access.
        checkSystemWritePermission();

        cResolver = getContentResolver();
        window = getWindow();

        try {
            // Mode is set to manual before the value is read and written back, so automatic
            // adjustment does not override it.
            // A refused write must not skip the read below, which needs no permission.
            try {
                Settings.System.putInt(cResolver, Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
            } catch (SecurityException e) {}

            brightness = Settings.System.getInt(cResolver, Settings.System.SCREEN_BRIGHTNESS);
        } catch (Settings.SettingNotFoundException e) {
            Log.e("Error", "Cannot access system brightness");
            e.printStackTrace();
        } catch (SecurityException e) {

        }

        try {
            // Writes back the value just read, or 255 if the read failed. The stored brightness
            // can therefore differ from before only in the failure case.
            Settings.System.putInt(cResolver, Settings.System.SCREEN_BRIGHTNESS, brightness);
        } catch (SecurityException e) {

        }

        WindowManager.LayoutParams layoutpars = window.getAttributes();
        // Divides the system value (0 to 255) by 255, so a reading of 255 gives 1.
        layoutpars.screenBrightness = brightness / (float) 255;
        window.setAttributes(layoutpars);

        defImg = findViewById(R.id.green);
        img1 = findViewById(R.id.green_light);
        img2 = findViewById(R.id.red_light);
        img3 = findViewById(R.id.yellow_light);
        img4 = findViewById(R.id.blue_light);
        img5 = findViewById(R.id.blink);

        // Removing the pending blink first matters: without it a second self-reposting chain would
        // run beside the first and the image would change twice as often. While blinking, the new
        // colour appears on the runnable's next even count after 400 ms; otherwise it is drawn at
        // once.
        img1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                defImg.removeCallbacks(blinkingLight);
                sesi = 0;
                if (isBlinking) {
                    defImg.postDelayed(blinkingLight, 400);
                } else {
                    defImg.setImageResource(R.drawable.bap_green);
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
                    defImg.setImageResource(R.drawable.bap_red);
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
                    defImg.setImageResource(R.drawable.bap_yellow);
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
                    defImg.setImageResource(R.drawable.bap_blue);
                }
            }
        });

        // Toggles blinking. Turning it off only removes the pending post, so the image stays on
        // whichever frame, colour or off, was drawn last.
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
        // Starts with the panel hidden, so only the floating button is visible at first.
        slideUp.hideImmediately();

        fab = findViewById(R.id.fab);
        // Opening the panel hides the button. The listener below shows it again once the panel's
        // visibility becomes GONE.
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
                // Treats v as 0 to 100: v = 0 gives alpha 1, v = 40 gives 0.6, and v = 100 gives
                // 0, so the backdrop fades as the panel slides down.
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
     * Each run alternates frames: an even count draws image[sesi] and an odd count draws the off
     * image, then the runnable reposts itself 300 ms later until removed. count is never reset, so
     * after a stop or a colour change the first frame may be either colour or off.
     */
    private Runnable blinkingLight = new Runnable() {
        int count = 0;

        @Override
        public void run() {
            if (count++ % 2 == 0) {
                defImg.setImageResource(image[sesi]);
            } else
                defImg.setImageResource(R.drawable.bap_off);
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
     * Below Android M it returns true without checking. On M and later it returns canWrite, shows
     * a toast with the result, and when access is missing opens the system screen where the user
     * can grant it.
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
