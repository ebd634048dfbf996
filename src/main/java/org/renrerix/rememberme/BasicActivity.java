/*
 * Drives a single large light image through eight colour choices and a blink mode, and dims a
 * backdrop behind a slide-up panel. onCreate keeps the screen on, fixes portrait, checks for
 * permission to write system settings, and copies the system brightness into this window's
 * brightness. Colour buttons write sesi, an index into image, and either draw that colour at once
 * or restart the blinkingLight runnable when isBlinking is set. The runnable reposts itself every
 * 300 ms, alternating colour and off, until a handler or onStop removes it; onStart posts it again
 * if blinking was on.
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

public class BasicActivity extends AppCompatActivity {

    /**
     * img1 to img8 choose a colour in image order; img9 toggles blinking. defImg is the view every
     * handler and the runnable draw into.
     */
    private ImageView defImg, img1, img2, img3, img4, img5, img6, img7, img8, img9;
    private Window window;
    private ContentResolver cResolver;
    private View slideView;
    private View dim;
    private FloatingActionButton fab;
    private SlideUp slideUp;

    /**
     * Shared by the handlers and the runnable. Only 0 to 7 are ever assigned, which matches
     * image's eight entries.
     */
    private int sesi = 0;
    private boolean isBlinking = false;

    /**
     * Position equals the sesi value each handler sets: green 0, orange 1, yellow 2, blue 3,
     * purple 4, red 5, pink 6, rainbow 7.
     */
    private int[] image = {R.drawable.basic_green, R.drawable.basic_orange, R.drawable.basic_yellow, R.drawable.basic_blue, R.drawable.basic_purple, R.drawable.basic_red, R.drawable.basic_pink, R.drawable.basic_rainbow};

    /**
     * Default used when the system value cannot be read.
     */
    private int brightness = 255;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_basic);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // The settings screen this may open starts asynchronously, so onCreate carries on and the
        // writes below run before the user can respond.
        checkSystemWritePermission();

        cResolver = getContentResolver();
        window = getWindow();

        try {
            // Manual mode is written first so the brightness written back next is not overridden
            // by automatic adjustment.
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
            // Stores the brightness that was read, or 255 when the read failed, so a successful
            // read leaves the setting's value unchanged.
            Settings.System.putInt(cResolver, Settings.System.SCREEN_BRIGHTNESS, brightness);
        } catch (SecurityException e) {

        }

        WindowManager.LayoutParams layoutpars = window.getAttributes();
        // The system value (0 to 255) divided by 255: a reading of 51 gives 0.2.
        layoutpars.screenBrightness = brightness / (float) 255;
        window.setAttributes(layoutpars);

        // defImg is found by the pink id while sesi starts at 0 (green). What shows before any tap
        // comes from the layout, not from sesi.
        defImg = findViewById(R.id.pink);
        img1 = findViewById(R.id.green_light);
        img2 = findViewById(R.id.orange_light);
        img3 = findViewById(R.id.yellow_light);
        img4 = findViewById(R.id.blue_light);
        img5 = findViewById(R.id.purple_light);
        img6 = findViewById(R.id.red_light);
        img7 = findViewById(R.id.pink_light);
        img8 = findViewById(R.id.rainbow_light);
        img9 = findViewById(R.id.blink);

        // Each colour handler removes the pending post before anything else; two concurrent chains
        // would interleave and flash at double rate. With blinking on, the chosen colour shows
        // after 400 ms on the runnable's next even count; with it off, the drawable is set
        // immediately.
        img1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                defImg.removeCallbacks(blinkingLight);
                sesi = 0;
                if (isBlinking) {
                    defImg.postDelayed(blinkingLight, 400);
                } else {
                    defImg.setImageResource(R.drawable.basic_green);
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
                    defImg.setImageResource(R.drawable.basic_orange);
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
                    defImg.setImageResource(R.drawable.basic_yellow);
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
                    defImg.setImageResource(R.drawable.basic_blue);
                }
            }
        });

        // Same pattern as the other colour handlers: index 4 here must stay in step with
        // basic_purple's position in image.
        img5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                defImg.removeCallbacks(blinkingLight);
                sesi = 4;
                if (isBlinking) {
                    defImg.postDelayed(blinkingLight, 400);
                } else {
                    defImg.setImageResource(R.drawable.basic_purple);
                }
            }
        });

        img6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                defImg.removeCallbacks(blinkingLight);
                sesi = 5;
                if (isBlinking) {
                    defImg.postDelayed(blinkingLight, 400);
                } else {
                    defImg.setImageResource(R.drawable.basic_red);
                }
            }
        });

        img7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                defImg.removeCallbacks(blinkingLight);
                sesi = 6;
                if (isBlinking) {
                    defImg.postDelayed(blinkingLight, 400);
                } else {
                    defImg.setImageResource(R.drawable.basic_pink);
                }
            }
        });

        // Index 7 is the last valid entry of image. Any new colour needs both a new array entry
        // and a matching index here.
        img8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                defImg.removeCallbacks(blinkingLight);
                sesi = 7;
                if (isBlinking) {
                    defImg.postDelayed(blinkingLight, 400);
                } else {
                    defImg.setImageResource(R.drawable.basic_rainbow);
                }
            }
        });

        // Turning blinking off cancels the post but does not redraw, so the last drawn frame,
        // colour or off, remains. Turning it on starts the chain after 400 ms.
        img9.setOnClickListener(new View.OnClickListener() {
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
        // Hidden immediately, without animation, so the panel is out of view when the screen first
        // appears.
        slideUp.hideImmediately();

        fab = findViewById(R.id.fab);
        // Hides the button while the panel animates in; the slide listener shows it again when the
        // panel reaches GONE.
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
                // Maps v from 0 to 100 onto alpha 1 to 0: for example v = 25 gives 0.75.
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
     * count is not reset between runs, so after a stop or colour change the first frame follows
     * the old parity. Even draws image[sesi], odd draws basic_off, and each run posts the next
     * after 300 ms. After integer wraparound, count % 2 yields 0 or -1, so the frames still
     * alternate.
     */
    private Runnable blinkingLight = new Runnable() {
        int count = 0;

        @Override
        public void run() {
            if (count++ % 2 == 0) {
                defImg.setImageResource(image[sesi]);
            } else
                defImg.setImageResource(R.drawable.basic_off);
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
     * On Android M and later it returns canWrite and, when that is false, opens the system
     * write-settings screen after a toast. Older versions return true with no checks and no toast.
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
