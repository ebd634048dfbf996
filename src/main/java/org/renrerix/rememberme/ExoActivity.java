/*
 * Shows a single image in one of four colors picked by buttons, with a fifth button that makes it
 * blink on and off. On creation it keeps the screen on, locks portrait, asks for settings write
 * access and applies the current system brightness to the window. The handlers, the self-reposting
 * blinkingLight runnable and the onStart/onStop pair all share sesi and isBlinking, the latter two
 * pausing and resuming the blink. A floating button opens a slide-up panel whose backdrop dims as
 * it moves.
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

public class ExoActivity extends AppCompatActivity{

    private View dim;
    private SlideUp slideUp;
    private View slideView;
    private FloatingActionButton fab;
    private ImageView defImg;
    private ImageView img1;
    private ImageView img2;
    private ImageView img3;
    private ImageView img4;
    private ImageView img5;
    /**
     * Set and cleared only by the blink button; onStart reads it to decide whether to resume after
     * a stop.
     */
    private boolean isBlinking = false;
    /**
     * Which entry of image is lit, 0 to 3, set only by the color handlers; blinkingLight picks it
     * up on its next on frame.
     */
    private int sesi = 0;
    private Window window;
    private int[] image = {
            R.drawable.exo_white, R.drawable.exo_red,
            R.drawable.exo_yellow, R.drawable.exo_blue
    };

    private Runnable blinkingLight = new Runnable() {
        // Counter kept across pauses: on even values image[sesi] is shown, on odd values the off
        // drawable, so a resumed blink may begin dark.
        int i = 0;
        @Override
        public void run() {
            defImg.setImageResource(i++ % 2 == 0 ? image[sesi] : R.drawable.exo_off);
            // Each run schedules the next after 300 ms, so one full on-off cycle takes 600 ms
            // until removeCallbacks with this instance stops it.
            defImg.postDelayed(this, 300);
        }
    };
    /**
     * 0 to 255 system scale; left at 255 when the read fails, giving a window brightness of 1.0.
     */
    private int brightness = 255;
    private ContentResolver cResolver;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exo);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // When access is missing this only launches the settings screen and onCreate carries on,
        // so the writes below throw SecurityException and are swallowed while the read still
        // works.
        checkSystemWritePermission();
        cResolver = getContentResolver();
        window = getWindow();
        try
        {
            // Switching to manual before reading keeps automatic brightness from overriding the
            // value read and written back.
            // A refused write must not skip the read below, which needs no permission.
            try {
                Settings.System.putInt(cResolver, Settings.System.SCREEN_BRIGHTNESS_MODE,
                        Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
            }catch (SecurityException e){}
            // This value also drives the window brightness below as brightness / 255; a read of 51
            // gives 0.2.
            brightness =  Settings.System.getInt(cResolver, Settings.System.SCREEN_BRIGHTNESS);
        }
        catch (Settings.SettingNotFoundException e)
        {
            // Reached only when the setting is missing; brightness keeps 255.
            Log.e("Error", "Cannot access system brightness");
            e.printStackTrace();
        }catch (SecurityException e){}
        //Set the system brightness using the brightness variable value
        try {
            // Stores the value just read back, or 255 after a failed read; without write access
            // the call is refused and caught.
            Settings.System.putInt(cResolver, Settings.System.SCREEN_BRIGHTNESS, brightness);
        } catch (SecurityException e){}
        //Get the current window attributes
        WindowManager.LayoutParams layoutpars = window.getAttributes();
        //Set the brightness of this window
        layoutpars.screenBrightness = brightness / (float)255;
        //Apply attribute changes to this window
        window.setAttributes(layoutpars);

        //mendeklarasi animation
        defImg = findViewById(R.id.white);
        img1 = findViewById(R.id.white_light);
        img2 = findViewById(R.id.red_light);
        img3 = findViewById(R.id.yellow_light);
        img4 = findViewById(R.id.blue_light);
        img5 = findViewById(R.id.blink);

        img1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing pending runs first means only one blink chain exists; skipping it would
                // leave two chains running and double the switching rate.
                defImg.removeCallbacks(blinkingLight);
                sesi = 0;
                if(isBlinking){
                    // In blink mode the new color starts after 400 ms; otherwise it appears
                    // immediately.
                    defImg.postDelayed(blinkingLight, 400);
                }
                else{
                    defImg.setImageResource(R.drawable.exo_white);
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
                    defImg.setImageResource(R.drawable.exo_red);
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
                    defImg.setImageResource(R.drawable.exo_yellow);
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
                    defImg.setImageResource(R.drawable.exo_blue);
                }
            }
        });

        img5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Posts only when turning on and removes when turning off, so at most one chain is
                // ever pending.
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
        // Starts the panel hidden without animation, so the floating button is its only way in.
        slideUp.hideImmediately();

        //mendeklarasi FAB
        fab = findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button hides while the panel is open and reappears from onVisibilityChanged
                // when the panel becomes GONE.
                slideUp.animateIn();
                fab.hide();
            }
        });

        slideUp.setSlideListener(new SlideUp.SlideListener() {
            @Override
            public void onSlideDown(float v) {
                // Dim alpha tracks the slide: v of 0 gives 1, v of 50 gives 0.5, v of 100 gives 0.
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
     * From API 23 returns Settings.System.canWrite, shows a toast with the result and, if false,
     * opens the write-settings screen; on older versions it returns true without checking.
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
