/*
 * Shows a splash screen with two animations, waits about three and a half seconds on a background
 * thread, then opens LoginActivity. If any of seven runtime permissions is missing, it first asks
 * for them. The request's result callback then opens login whatever the user answered. onDestroy
 * interrupts the waiting thread, and an interrupt during the wait finishes the activity without
 * opening anything.
 */
package com.evrerex.does.speedearning.Activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.evrerex.does.speedearning.R;

public class SplashScreenActivity extends AppCompatActivity {
    /**
     * Created and started in StartAnimations and interrupted in onDestroy.
     */
    Thread splashThread;

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        Window window = getWindow();
        // Asks for a 32-bit RGBA surface for this window.
        window.setFormat(PixelFormat.RGBA_8888);
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);

        StartAnimations();
    }

    private void StartAnimations() {
        // Fades the layout with the alpha animation and moves the splash image with the translate
        // animation; reset and clearAnimation make each one start from its first frame.
        Animation anim = AnimationUtils.loadAnimation(this, R.anim.alpha);
        anim.reset();
        LinearLayout l = (LinearLayout) findViewById(R.id.lin_lay);
        l.clearAnimation();
        l.startAnimation(anim);

        anim = AnimationUtils.loadAnimation(this, R.anim.translate);
        anim.reset();
        ImageView iv = (ImageView) findViewById(R.id.splash);
        iv.clearAnimation();
        iv.startAnimation(anim);

        splashThread = new Thread() {
            @Override
            public void run() {
                try {
                    int waited = 0;
                    // Sleeps in 100 ms steps until 3500 ms have passed; an interrupt during any
                    // step throws InterruptedException and skips the rest.
                    while (waited < 3500) {
                        sleep(100);
                        waited += 100;
                    }

                    // Runs on the background thread, so the permission request and the navigation
                    // below are started from it rather than from the main thread.
                    if(!checkIfAlreadyhavePermission())
                    {
                        requestForSpecificPermission();
                    }
                    else
                    {
                        // after 3.5 sec redirect to login page
                        Intent intent = new Intent(SplashScreenActivity.this,
                                LoginActivity.class);
                        // NO_ANIMATION suppresses the transition into the login screen.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        startActivity(intent);
                        SplashScreenActivity.this.finish();
                    }


                } catch (InterruptedException e) {
                    // The splash was left during the wait: it closes and opens nothing.
                    SplashScreenActivity.this.finish();
                }
            }
        };
        splashThread.start();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // grantResults are not examined, so a denied permission does not keep the user from
        // reaching login.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Once the user has answered the request, login opens.
        Intent intent = new Intent(SplashScreenActivity.this, LoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onDestroy() {
        // Stops a wait still in progress when the activity is destroyed; once the thread has
        // finished, interrupt does nothing.
        splashThread.interrupt();
        super.onDestroy();
    }

    private void requestForSpecificPermission() {
        // Request code 101 comes back in onRequestPermissionsResult, which opens login without
        // checking it.
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_CALL_LOG,
        Manifest.permission.CALL_PHONE,
        Manifest.permission.RECORD_AUDIO,
                Manifest.permission.GET_ACCOUNTS
        }, 101);
    }

    private boolean checkIfAlreadyhavePermission() {
        // Each call returns PERMISSION_GRANTED or PERMISSION_DENIED for one permission, in the
        // same order as the request list.
        int result4 = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
        int result5 = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int result6 = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE);
        int result7 = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CALL_LOG);
        int result8 = ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE);
        int result9 = ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO);
        int result10 = ContextCompat.checkSelfPermission(this, Manifest.permission.GET_ACCOUNTS);

        // Returns false as soon as any one of the seven permissions is missing. It returns true
        // only when all of them are granted.
        if (result4 != PackageManager.PERMISSION_GRANTED) {
            Log.e("permission2", "coarse");
            return false;
        }
        if(result5 != PackageManager.PERMISSION_GRANTED)
        {
            Log.e("permission2","coarse");
            return false;
        }
        if(result6 != PackageManager.PERMISSION_GRANTED)
        {
            Log.e("permission2","coarse");
            return false;
        }
        if(result7 != PackageManager.PERMISSION_GRANTED)
        {
            Log.e("permission2","coarse");
            return false;
        }
        if(result8 != PackageManager.PERMISSION_GRANTED)
        {
            Log.e("permission2","coarse");
            return false;
        }
        if(result9 != PackageManager.PERMISSION_GRANTED)
        {
            Log.e("permission2","coarse");
            return false;
        }
        if(result10 != PackageManager.PERMISSION_GRANTED)
        {
            Log.e("permission2","coarse");
            return false;
        }
        return true;
    }

}
