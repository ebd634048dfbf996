/*
 * Fills the screen with one image in a color chosen from four buttons, and a fifth button toggles
 * blinking. Creation locks portrait, keeps the screen on, asks for settings write access and
 * applies the current system brightness to this window. The button handlers, the self-reposting
 * blinkingLight runnable and onStart/onStop share sesi and isBlinking, with onStop pausing the
 * blink and onStart resuming it. A floating button opens a slide-up panel that fades its backdrop
 * while moving.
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

public class ShineeActivity extends AppCompatActivity{
    private ContentResolver cResolver;
    private Window window;
    private ImageView defImg;
    private ImageView img1;
    private ImageView img2;
    private ImageView img3;
    private ImageView img4;
    private ImageView img5;
    /**
     * Only the blink button changes this; onStart checks it to restart blinking after a stop.
     */
    private boolean isBlinking = false;
    private SlideUp slideUp;
    private View dim;
    private View slideView;
    private FloatingActionButton fab;
    /**
     * Index 0 to 3 into image, written only by the four color handlers and read by blinkingLight
     * on each on frame.
     */
    private int sesi =0;
    /**
     * Brightness on the 0 to 255 system scale; stays 255 when the read fails, so the window gets
     * 1.0.
     */
    private int brightness = 255;
    private int[] image = {
            R.drawable.shinee_tosca, R.drawable.shinee_red,
            R.drawable.shinee_yellow, R.drawable.shinee_blue
    };

    private Runnable blinkingLight = new Runnable() {
        // Never reset between pauses: even counts show image[sesi], odd counts the off drawable,
        // so a restart may open on the dark frame.
        int i = 0;
        @Override
        public void run() {
            defImg.setImageResource(i++ % 2 == 0 ? image[sesi] : R.drawable.shinee_off);
            // Reschedules itself every 300 ms for a 600 ms on-off cycle; only removeCallbacks with
            // this exact instance ends it.
            defImg.postDelayed(this, 300);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shinee);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // With access missing this opens the settings screen and returns at once, so the writes
        // below fail and are caught while reading and window brightness still go ahead.
        checkSystemWritePermission();
        cResolver = getContentResolver();
        window = getWindow();
        try {
            // Manual mode goes first so automatic brightness cannot override the value read and
            // written back.
            // A refused write must not skip the read below, which needs no permission.
            try {
                Settings.System.putInt(cResolver, Settings.System.SCREEN_BRIGHTNESS_MODE,
                        Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
            } catch (SecurityException e){}
            // This value also sets the window brightness below as brightness / 255; a read of 51
            // gives 0.2.
            brightness = Settings.System.getInt(cResolver, Settings.System.SCREEN_BRIGHTNESS);
        } catch (Settings.SettingNotFoundException e) {
            // Only a missing setting gets here, leaving brightness at 255.
            Log.e("Error", "Cannot access system brightness");
            e.printStackTrace();
        } catch (SecurityException e){}
        //Set the system brightness using the brightness variable value
        try {
            // Puts back the value read above, or 255 if none was read; without write access it is
            // refused and ignored.
            Settings.System.putInt(cResolver, Settings.System.SCREEN_BRIGHTNESS, brightness);
        } catch (SecurityException e){}
        //Get the current window attributes
        WindowManager.LayoutParams layoutpars = window.getAttributes();
        //Set the brightness of this window
        layoutpars.screenBrightness = brightness / (float)255;
        //Apply attribute changes to this window
        window.setAttributes(layoutpars);

        defImg = findViewById(R.id.shinee_official);
        img1 = findViewById(R.id.tosca_light);
        img2 = findViewById(R.id.red_light);
        img3 = findViewById(R.id.yellow_light);
        img4 = findViewById(R.id.blue_light);
        img5 = findViewById(R.id.blink);

        img1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancelling first keeps a single blink chain; two chains together would switch
                // the image twice as fast.
                defImg.removeCallbacks(blinkingLight);
                sesi = 0;
                if(isBlinking){
                    // Blinking resumes with the new color after 400 ms; when not blinking the
                    // color is set right away.
                    defImg.postDelayed(blinkingLight, 400);
                }
                else{
                    defImg.setImageResource(R.drawable.shinee_tosca);
                }
            }
        });

        img2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                defImg.removeCallbacks(blinkingLight);
                sesi = 1;
                if(isBlinking){
                    defImg.postDelayed(blinkingLight, 400);
                }
                else{
                    defImg.setImageResource(R.drawable.shinee_red);
                }
            }
        });

        img3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                defImg.removeCallbacks(blinkingLight);
                sesi = 2;
                if(isBlinking){
                    defImg.postDelayed(blinkingLight, 400);
                }
                else{
                    defImg.setImageResource(R.drawable.shinee_yellow);
                }
            }
        });

        img4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                defImg.removeCallbacks(blinkingLight);
                sesi = 3;
                if(isBlinking){
                    defImg.postDelayed(blinkingLight, 400);
                }
                else{
                    defImg.setImageResource(R.drawable.shinee_blue);
                }
            }
        });

        img5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Posting only when turning on and removing when turning off leaves at most one
                // chain pending.
                if(isBlinking){
                    isBlinking = false;
                    defImg.removeCallbacks(blinkingLight);
                }
                else{
                    isBlinking = true;
                    defImg.postDelayed(blinkingLight, 400);
                }
            }
        });

        //mendeklarasi slide-up
        slideView = findViewById(R.id.slideView);
        dim = findViewById(R.id.dim);
        slideUp = new SlideUp(slideView);
        // The panel begins hidden with no animation, reachable only through the floating button.
        slideUp.hideImmediately();

        //mendeklarasi FAB
        fab = findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Button and panel take turns: the button hides as the panel opens and returns via
                // onVisibilityChanged when the panel is GONE.
                slideUp.animateIn();
                fab.hide();
            }
        });

        slideUp.setSlideListener(new SlideUp.SlideListener() {
            @Override
            public void onSlideDown(float v) {
                // Backdrop fades as the panel slides down: v of 0 gives alpha 1, v of 50 gives
                // 0.5, v of 100 gives 0.
                dim.setAlpha(1-v/100);
            }

            @Override
            public void onVisibilityChanged(int i) {
                if( i == View.GONE){
                    fab.show();
                }
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Blinking stopped by onStop starts again, as from the blink button, 400 ms later.
        if(isBlinking){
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
     * On API 23 and later returns Settings.System.canWrite, toasts the result and opens the
     * write-settings screen when false; earlier versions get true with no check.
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
