/*
 * Launch screen that first looks for an su file in a fixed list of directories; if one exists, it
 * shows a toast and closes without building the rest of the screen. Otherwise it starts a
 * background thread that probes for taint tracking, a monkey test run and an attached debugger,
 * and writes each outcome to the log only. It also wires the continue button to MainPage, shows
 * the current time, and starts a DelayedNavigator thread with a Handler made on the UI thread.
 */
package com.selteza.hisar.eqmshry;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Debug;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileDescriptor;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.crypto.Cipher;

import security.CryptoHelper;
import util.DelayedNavigator;

public class Splash extends Activity {
    public TextView timetv;
    public Button btnContinue;
    public static final int DEFAULT_FLAG = 0;


    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getSharedPreferences("User", MODE_PRIVATE);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_splash);

        // found becomes 1 at the first directory that holds a file named su, and the loop stops
        // there; a file at /system/xbin/su ends the search at the third entry.
        int found = 0;
        String paths[] = { "/sbin/", "/system/bin/", "/system/xbin/",
                "/data/local/xbin/", "/data/local/bin/", "/system/sd/xbin/",
                "/system/bin/failsafe/", "/data/local/" };

        for(int i = 0 ; i < paths.length ; i++){
            File f = new File(paths[i] + "su");
            boolean fileExists = f.exists();
            if(fileExists) {
                found =1;
                break;
            }

        }

        if( found == 1) {

            Toast.makeText(getApplicationContext(), "Your Device is Rooted", Toast.LENGTH_SHORT).show();
            finish();
        }
        else {
            // anti emulation checks, results are only logged
            new Thread() {
                // Runs off the UI thread, so the package and reflection lookups do not hold up
                // drawing the splash screen.
                public void run() {
                    super.run();
                    Context ctx = Splash.this;
                    // taint tracking
                    logMessage("Checking for Taint tracking...");
                    boolean hasAppAnalysisPackage = false;
                    // getInstallerPackageName throws IllegalArgumentException for a package that
                    // is not installed, so reaching the next line means org.appanalysis is
                    // present.
                    try {
                        PackageManager pm = ctx.getApplicationContext().getPackageManager();
                        pm.getInstallerPackageName("org.appanalysis");
                        hasAppAnalysisPackage = true;
                    } catch (IllegalArgumentException e) {
                    }
                    logMessage("hasAppAnalysisPackage : " + hasAppAnalysisPackage);
                    boolean hasTaintClass = false;
                    // The flag is set only if this runtime can load the class.
                    try {
                        Class.forName("dalvik.system.Taint");
                        hasTaintClass = true;
                    } catch (ClassNotFoundException e) {
                    }
                    logMessage("hasTaintClass : " + hasTaintClass);
                    boolean hasTaintMemberVariables = false;
                    // Both field lookups are tried, and either one succeeding sets the flag.
                    try {
                        FileDescriptor.class.getField("name");
                        hasTaintMemberVariables = true;
                    } catch (NoSuchFieldException e) {
                    }
                    try {
                        Cipher.class.getField("key");
                        hasTaintMemberVariables = true;
                    } catch (NoSuchFieldException e) {
                    }
                    logMessage("hasTaintMemberVariables : " + hasTaintMemberVariables);
                    // hasTaintTracking repeats the same four probes as one result, trying each
                    // only while none before it succeeded.
                    boolean hasTaintTracking = false;
                    PackageManager pm = ctx.getApplicationContext().getPackageManager();
                    try {
                        pm.getInstallerPackageName("org.appanalysis");
                        hasTaintTracking = true;
                    } catch (IllegalArgumentException e) {
                    }
                    if (!hasTaintTracking) {
                        try {
                            Class.forName("dalvik.system.Taint");
                            hasTaintTracking = true;
                        } catch (ClassNotFoundException e) {
                        }
                    }
                    if (!hasTaintTracking) {
                        try {
                            FileDescriptor.class.getField("name");
                            hasTaintTracking = true;
                        } catch (NoSuchFieldException e) {
                        }
                    }
                    if (!hasTaintTracking) {
                        try {
                            Cipher.class.getField("key");
                            hasTaintTracking = true;
                        } catch (NoSuchFieldException e) {
                        }
                    }
                    if (hasTaintTracking)
                        logMessage("Taint tracking was detected.");
                    else
                        logMessage("Taint tracking was not detected.");
                    // Monkey user
                    logMessage("Checking for Monkey user...");
                    // isUserAMonkey reports whether the UI is being driven by the monkey test
                    // tool.
                    logMessage("isUserAMonkey : " + ActivityManager.isUserAMonkey());
                    if (ActivityManager.isUserAMonkey())
                        logMessage("Monkey user was detected.");
                    else
                        logMessage("Monkey user was not detected.");
                    // Debugger detection
                    logMessage("Checking for debuggers...");
                    // rooted holds CryptoHelper.isDebuggerAttached; if that call throws, the trace
                    // is printed and rooted stays false, leaving Debug.isDebuggerConnected as the
                    // only test.
                    boolean rooted = false;
                    try {
                        rooted = CryptoHelper.isDebuggerAttached();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (Debug.isDebuggerConnected() || rooted)
                        logMessage("Debugger was detected");
                    else
                        logMessage("No debugger was detected.");
                }
            }.start();

            btnContinue = (Button) findViewById(R.id.btnContinue);
            // Continue opens MainPage and finishes the splash so Back does not return here;
            // touches while obscured are ignored.
            btnContinue.setFilterTouchesWhenObscured(true);
            btnContinue.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(getApplicationContext(), MainPage.class));
                    finish();
                }
            });

            timetv = (TextView) findViewById(R.id.tvTime);
            Date todayDate = new Date();
            // HH gives the 24-hour clock in the default time zone, so 2:05 pm shows as 14:05.
            DateFormat targetFormat = new SimpleDateFormat("HH:mm");
            String formattedDate = targetFormat.format(todayDate);

            timetv.setText(formattedDate);

            // The Handler is created on the UI thread in onCreate, so work posted through it from
            // the DelayedNavigator thread runs on that thread.
            Handler handler = new Handler();
            Thread thread = new Thread(new DelayedNavigator(this, handler));
            thread.start();
        }
    }
    /**
     * Writes at verbose level under one fixed tag, so all probe results can be filtered together
     * in logcat.
     */
    static public void logMessage(String s) {
        Log.v("AntiEmulator", s); // ADB LOGCAT MESSAGE
    }
}
