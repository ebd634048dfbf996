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

/**
 * Light screen: four buttons pick one of four colour images shown in defImg, a fifth toggles
 * blinking, and a floating button raises a slide-up panel.
 */
public class WannaOneActivity extends AppCompatActivity {
    private SlideUp slideUp;
    private View dim;
    private View slideView;
    private ImageView defImg;
    private ImageView img1,img2,img3,img4,img5;
    private boolean isBlinking = false;
    private FloatingActionButton fab;
    private Window window;
    private ContentResolver cResolver;
    /**
     * Index into image. It stays within 0..3 because only the four colour buttons set it.
     */
    private int sesi =0;

    /**
     * Order must match the buttons: img1 sets sesi 0 (white), img2 1 (red), img3 2 (yellow), img4
     * 3 (blue).
     */
    private int image[] = {R.drawable.wannaone_white, R.drawable.wannaone_red,
            R.drawable.wannaone_yellow, R.drawable.wannaone_blue};
    /**
     * Method onCreate berguna untuk melakukan inisialisasi ketika aplikasi pertama kali dijalankan
     */

    @Override
    protected void onCreate(Bundle savedInstanceState) { //deklarasi method override onCreate
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wanna_one); //menghubungkan dengan layout xml di folder layout
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); // mengatur rotasi portrait, agar tidak berubah rotasi

        getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); // agar layar selalu aktif, tidak sampe mati
        // The settings screen this may open does not block, so on a first run the writes below
        // still run before access is granted and can throw SecurityException.
        checkSystemWritePermission(); // method periksa permisi
        // dibawah ini, kode untuk mengambil brightness sistem
        cResolver = this.getContentResolver(); //mengambil resolver dari device
        window = this.getWindow(); //mengatur data windows ke var window
        // Stays 255 when the setting cannot be read or the read is refused.
        int brightness = 255; // mengeset nilai kecerahan layar
        // Manual mode is set first so automatic brightness does not replace the value written
        // below.
        try {
            //mengeset mode layar, ada manual, otomatis. Disini diset manual
            // A refused write must not skip the read below, which needs no permission.
            try {
                Settings.System.putInt(cResolver, Settings.System.SCREEN_BRIGHTNESS_MODE,Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
            }catch (SecurityException e){}
            // mengeset variabel brightness layar berdasarkan kecerahan dari sistem
            brightness = Settings.System.getInt(cResolver, Settings.System.SCREEN_BRIGHTNESS);
        } catch (Settings.SettingNotFoundException e) {
            Log.e("Error", "Cannot access system brightness");
            e.printStackTrace();
        }catch (SecurityException e){
            //jika error, maka hanya melakukan step selanjutnya
        }
        try {
            //jika tidak error, maka seting tingkat kecerahan layar sesuai dari brightness
            Settings.System.putInt(cResolver, Settings.System.SCREEN_BRIGHTNESS, brightness);
        }catch (SecurityException e){}
        //update kecerahan
        try {
            Settings.System.putInt(cResolver, Settings.System.SCREEN_BRIGHTNESS, brightness);
        }catch (SecurityException e){}
        //Jika brightness diset, maka agar berjalan dengan baik.
        WindowManager.LayoutParams layoutpars = window.getAttributes();
        // A system value of 51 gives a window brightness of 0.2. This affects only this window,
        // with or without write access.
        layoutpars.screenBrightness = brightness/(float)255;
        window.setAttributes(layoutpars);

        defImg = findViewById(R.id.wannaone_white);
        img1 = findViewById(R.id.white_light);
        img2 = findViewById(R.id.red_light);
        img3 = findViewById(R.id.yellow_light);
        img4 = findViewById(R.id.blue_light);
        img5 = findViewById(R.id.blink);

        //fitur onclick listener digunakan untuk mendeteksi ketika tombol diklik atau ditekan.
        img1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removing the pending callback first keeps a single blink chain alive. Without
                // it, every click while blinking would add another chain and the light would
                // flicker faster.
                defImg.removeCallbacks(blinkingLight); //matiin blinking
                sesi = 0; // menentukan urutan id
                if(isBlinking){
                    // The new colour shows from the next colour frame, because blinkingLight reads
                    // sesi each time it runs.
                    defImg.postDelayed(blinkingLight,400); // hidupin blinking
                }
                else {
                    defImg.setImageResource(R.drawable.wannaone_white);
                    //mengganti gambar ketika tombol diklik
                }
            }
        });

        img2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                defImg.removeCallbacks(blinkingLight); //matiin blinking
                sesi = 1; // menentukan urutan id
                if(isBlinking){
                    defImg.postDelayed(blinkingLight,400); // hidupin blinking
                }
                else {
                    defImg.setImageResource(R.drawable.wannaone_red);
                }
            }
        });

        img3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                defImg.removeCallbacks(blinkingLight); //matiin blinking
                sesi = 2; // menentukan urutan id
                if(isBlinking){
                    defImg.postDelayed(blinkingLight,400); // hidupin blinking
                }
                else {
                    defImg.setImageResource(R.drawable.wannaone_yellow);
                }
            }
        });

        img4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                defImg.removeCallbacks(blinkingLight); //matiin blinking
                sesi = 3; // menentukan urutan id
                if(isBlinking) {
                    defImg.postDelayed(blinkingLight, 400); // hidupin blinking
                }
                else {
                    defImg.setImageResource(R.drawable.wannaone_blue);
                }
            }
        });

        img5.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // jika sedang blinking maka dimatikan, jika tidak maka dihidupkan
                if(isBlinking){
                    // Whatever frame was last drawn stays on screen, which may be the off image.
                    isBlinking = false;
                    defImg.removeCallbacks(blinkingLight);
                }
                else {
                    isBlinking = true;
                    defImg.postDelayed(blinkingLight, 400);
                }
            }
        });
            // bagian ini berguna untuk slideup. slideup itu fitur dari card, yang ketika diklik, akan tampil card ke atas.
            slideView = findViewById(R.id.slideView); //deklarasi sebuah variabel
            dim = findViewById(R.id.dim); // variabel
            slideUp = new SlideUp(slideView); //deklarasi slideup menggunakan slideView yang diambil dari layout
            slideUp.hideImmediately(); // perintah agar sliup tersembunyi

            //floating action button
            fab = findViewById(R.id.fab); // deklarasi variabel
            //perintah onclicklistener, jadi kalau tombol semisal ditekan, maka akan menjalankan sesuai kode yang kita buat
            fab.setOnClickListener(new View.OnClickListener() { //memberikan aksi ketika tombol ditekan
                @Override
                public void onClick(View view) { //mengoverride metode onCLick
                    // The button stays hidden while the panel is up and returns only when the
                    // panel reports GONE.
                    slideUp.animateIn(); //menampilkan slide dengan animasi
                    fab.hide(); //mengatur ketika onclick, maka akan terjadi hide.
                }
            });
            slideUp.setSlideListener(new SlideUp.SlideListener() { //listener ketika slide bergerak
                @Override
                public void onSlideDown(float v) { // mengatur transparansi dim sesuai persentase slide
                    // v is the slide-down percentage: 0 keeps dim opaque, 100 clears it, 25 gives
                    // alpha 0.75.
                    dim.setAlpha(1 - (v / 100));
                }

                @Override
                public void onVisibilityChanged(int i) { // fitur untuk merubah visiblitas slide
                    if (i == View.GONE) {
                        fab.show();
                    }
                }
            });
        }
    // akhir dari fitur slideup

    private Runnable blinkingLight = new Runnable() {
        // The counter survives stop and restart, so a restarted blink may begin on either the
        // colour or the off frame.
        int i = 0;
        // Even counts show the selected colour and odd counts the off image, so each state lasts
        // 300 ms.
        @Override
        public void run() {
            //berguna untuk mengganti gambar
            defImg.setImageResource((i++ % 2) == 0 ? image[sesi] : R.drawable.wannaone_off);
            // Reposts itself. The chain ends only when removeCallbacks is called.
            defImg.postDelayed(this, 300);
        }
    };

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

    //Method periksa izin
    private boolean checkSystemWritePermission() {
        // Returns whether this app may write system settings, and shows a toast either way on API
        // 23 and later. Below API 23 it returns true without asking.
        boolean retVal = true;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) { //Percabangan dimana membandingkan build version dengan Sdk int
            retVal = Settings.System.canWrite(this); //mengecek android berdasarkan settings
            if (retVal) { //percabangan mengenai bolean true atau false
                Toast.makeText(this, "Permission Allowed", Toast.LENGTH_LONG).show();
            } else { //jika tidak
                Toast.makeText(this, "Turn on Permission", Toast.LENGTH_LONG).show();
                // Opens the system page where write-settings access for this app can be switched
                // on.
                Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS);
                startActivity(intent);
            }
        }
        return retVal;
    }
}
