/*
 * Runs the app's start screen: it opens a private SQLite database, restores or asks for a display
 * language, checks location permission and GPS, and wires two buttons that open the map screens
 * only when location can be read. While the registration table is empty it shows a dialog in which
 * Register texts a four-digit code to the entered mobile number, and Submit checks that code,
 * stores the user row, uploads every stored row as XML to a SOAP service and sends a notice SMS.
 * The options menu offers an update check against the store listing, a contact note and a language
 * switch. GETResources must run after the locale is applied, because every toast and dialog later
 * reads the strings it caches into fields.
 */
package com.renvinex.maparea;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

import static android.Manifest.permission.ACCESS_FINE_LOCATION;

/**
 * Activity whose fields are shared by the click listeners and the inner AsyncTasks, so a value
 * written in one handler, such as OTPValue or versionCompare, is read later by another.
 */
public class MainPage extends AppCompatActivity {

    Button RegisterBtn;
    Button SubmitBtn;
    Button Touchbtn, markerbtn;
    /**
     * Written by the menu handler and by the SMS tasks from their background threads; each writer
     * refreshes it just before reading it.
     */
    Boolean isInternetPresent;
    /**
     * Read only in the update task's onProgressUpdate; the upload task declares its own dialog
     * field, which hides this one inside that task.
     */
    ProgressDialog dialog;
    /**
     * Built once in onCreate and started on the menu's star button only while versionCompare is
     * positive.
     */
    Animation animation = null;
    /**
     * Holds the Float.compare result from the update check; it stays 0 until a positive result
     * arrives, and then the star button blinks.
     */
    int versionCompare;
    PackageInfo packageInfo;
    /**
     * MarketVersionName keeps "0" unless the store page yields a match; ExistingVersionName keeps
     * "NA" if the package lookup fails, and "NA" cannot be parsed as a float, so the check then
     * returns "0". FAppID is filled by the update task and used to build the store link.
     */
    String MarketVersionName = "0", ExistingVersionName = "NA", FAppID = null;
    /**
     * Localized texts filled by GETResources in the language active at that moment.
     */
    String result, remindbtn, update, updatealertmsg, updatealertTitle, updatenotify, MakeReg, RegSuc, RegUnSuc;
    AlertDialog alertDialogAndroid;
    EditText Editcity;
    EditText EditAgent;
    EditText EditEmail, EditCountry, EditMobile, EditUname;
    EditText EditOTP;
    TextView RESENDPASS;
    /**
     * The code sent by SMS; it stays null until Register succeeds validation, and Submit compares
     * the typed code against it.
     */
    String OTPValue;
    Dialog uploadDialog;
    /**
     * Static so both static locale helpers share the last Locale they built.
     */
    static Locale myLocale;
    AlertDialog alertPop;
    String  Details, Mobno, loginUNsuccess, loginsuccess, SMSSUCCESS, SMSUNSUCCESS, SMSCnt, Internet, PlzWait;
    SharedPreferences mPrefs;

    GPSTracker gps;
    /**
     * Cached result of the GPS check; the click handlers also call canGetLocation again, so a
     * stale false here does not block a map screen once GPS is on.
     */
    boolean Locationpresent = false;

    /**
     * Key in the default shared preferences marking that the first-launch language picker was
     * already shown.
     */
    final String welcomeScreenShownPref = "welcomeScreenShown";
    Boolean welcomeScreenShown;


    /**
     * Order matters: the database must be open before the registration check at the end, and the
     * stored language must be applied before GETResources so the cached strings come out in that
     * language.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {

            // Column order here must match the eight placeholders in the insert done by the Submit
            // button.
            db = openOrCreateDatabase("MAPAREA", Context.MODE_PRIVATE, null);
            db.execSQL("Create table if not exists RegisterUserDetails(RegisterUid bigint,Uname text,UCity text,UCountry text,Mobileno text,EmailId text,AgentId int,OTPValue text)");
            db.execSQL("Create table if not exists CountPassword(count int)");

            // get prefs
            mPrefs = PreferenceManager.getDefaultSharedPreferences(MainPage.this);
            // False only on first launch, because the flag is written right after the picker is
            // shown.
            welcomeScreenShown = mPrefs.getBoolean(welcomeScreenShownPref, false);

            // Applies the language saved in SETTINGS_FILE before any strings are read.
            if (welcomeScreenShown == true) {
                setCurrentLanguage(this);
            }
            GETResources();

            // First launch: a non-cancelable picker where index 0, 1 and 2 map to "en", "hi" and
            // "mr"; setLocale saves the choice and starts a fresh MainPage.
            if (welcomeScreenShown == false) {
                final CharSequence[] items = {"English", "हिंदी", "मराठी"};
                // Creating and Building the Dialog
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("Select Language :-");
                builder.setCancelable(false);

                builder.setItems(items, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int item) {
                        switch (item) {
                            case 0:
                                String lang = "en";
                                setLocale(lang, MainPage.this);
                                System.out.println("You Select :" + lang + " " + "Language");
                                break;
                            case 1:
                                lang = "hi";
                                setLocale(lang, MainPage.this);
                                System.out.println("You Select :" + lang + " " + "Language");
                                break;
                            case 2:
                                lang = "mr";
                                setLocale(lang, MainPage.this);
                                System.out.println("You Select :" + lang + " " + "Language");
                                break;
                        }
                    }
                });

                AlertDialog alert = builder.create();
                alert.show();

                // The flag is saved as soon as the picker is shown, not after a choice, so the
                // picker appears at most once; commit writes synchronously before onCreate goes
                // on.
                SharedPreferences.Editor editor = mPrefs.edit();
                editor.putBoolean(welcomeScreenShownPref, true);
                editor.commit(); // Very important to save the preference
            }

            setContentView(R.layout.main);

            gps = new GPSTracker(MainPage.this);

            Locationpresent = gps.canGetLocation();

            // From Android 6.0 on, location needs a runtime grant, so checkPermission asks for it;
            // older versions only need the provider on, so the settings alert is offered instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                checkPermission();
            } else if (!Locationpresent) {
                gps.showSettingsAlert();

                // Checked again straight after the alert is shown; the button handlers repeat this
                // check on every tap anyway.
                if (gps.canGetLocation()) {
                    // can connect to GPS Provider
                    Locationpresent = true;
                }
            }

            animation = new AlphaAnimation(1, 0); // Change alpha from fully visible to invisible
            animation.setDuration(500); // duration - half a second
            animation.setInterpolator(new LinearInterpolator()); // do not alter animation rate
            // With REVERSE mode each repeat swaps direction, so 100 repeats give 101 passes of 500
            // ms, about 50.5 seconds of fading in and out.
            animation.setRepeatCount(100); // Repeat animation 100 times
            animation.setRepeatMode(Animation.REVERSE); // Reverse animation at the end so the button will fade back in

            markerbtn = findViewById(R.id.mapmarker);
            Touchbtn = findViewById(R.id.map);


            // Opens MainActivity when location can be read; otherwise it offers to open the system
            // location settings.
            Touchbtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {

                        // The cached flag may be stale, so canGetLocation is asked again before
                        // the dialog is shown.
                        if (Locationpresent || gps.canGetLocation()) {
                            Intent i = new Intent(MainPage.this, MainActivity.class);
                            startActivity(i);
                        } else {

                            android.app.AlertDialog.Builder alertDialog = new android.app.AlertDialog.Builder(MainPage.this);

                            // Setting Dialog Title
                            alertDialog.setTitle("GPS Settings");

                            // Setting Dialog Message
                            alertDialog.setMessage("GPS is not enabled. Do you want to go to settings menu?");

                            // On pressing Settings button
                            alertDialog.setPositiveButton("Settings", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                    startActivity(intent);
                                    // Read right after the settings screen is launched, so it
                                    // reflects GPS state at that moment, not after the user
                                    // returns; the next tap checks again.
                                    Locationpresent = gps.canGetLocation();
                                }
                            });

                            // on pressing cancel button
                            alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                }
                            });

                            // Showing Alert Message
                            alertDialog.show();
                        }

                    } catch (Exception e) {
                        e.getMessage();
                    }


                }

            });

            // Same gate as the map button, but it opens MarkerActivity.
            markerbtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {

                        if (Locationpresent || gps.canGetLocation()) {
                            Intent mi = new Intent(MainPage.this, MarkerActivity.class);
                            startActivity(mi);
                        } else {

                            android.app.AlertDialog.Builder alertDialog = new android.app.AlertDialog.Builder(
                                    MainPage.this);

                            // Setting Dialog Title
                            alertDialog.setTitle("GPS is settings");

                            // Setting Dialog Message
                            alertDialog.setMessage("GPS is not enabled. Do you want to go to settings menu?");

                            // On pressing Settings button
                            alertDialog.setPositiveButton("Settings", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                    startActivity(intent);
                                    Locationpresent = gps.canGetLocation();
                                }
                            });

                            // on pressing cancel button
                            alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                }
                            });

                            alertDialog.show();
                        }
                    } catch (Exception e) {
                        e.getMessage();
                    }

                }

            });

            // Registration appears only while the table has no rows; once Submit inserts a row,
            // later launches skip it.
            if (DatabaseUtils.queryNumEntries(db, "RegisterUserDetails") == 0) {
                showRegistration();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Two-step dialog: Register validates the fields and texts a code to the given number, then
     * Submit compares the typed code, saves the row and starts the upload and the notice SMS.
     */
    public void showRegistration() {
        View view = getLayoutInflater().inflate(R.layout.register, null);
        EditUname = view.findViewById(R.id.EditUname);
        Editcity = view.findViewById(R.id.Editcity);
        EditCountry = view.findViewById(R.id.EditCountry);
        EditMobile = view.findViewById(R.id.EditMobile);
        EditEmail = view.findViewById(R.id.EditEmail);
        EditAgent = view.findViewById(R.id.EditAgent);
        EditOTP = view.findViewById(R.id.EditOTP);
        RegisterBtn = view.findViewById(R.id.RegisterBtn);
        SubmitBtn = view.findViewById(R.id.SubmitBtn);

        RegisterBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // All six fields are required; an empty one shows the localized Details toast and
                // nothing is sent.
                if (EditUname.length() == 0 || Editcity.length() == 0 || EditCountry.length() == 0
                        || EditMobile.length() == 0 || EditEmail.length() == 0 || EditAgent.length() == 0) {
                    Toast.makeText(MainPage.this, Details, Toast.LENGTH_LONG).show();
                } else if (!EditMobile.getText().toString().matches("[0-9]{10}")) {
                    Toast.makeText(MainPage.this, Mobno, Toast.LENGTH_LONG).show();
                } else {
                    // nextInt(9000) yields 0 to 8999, so adding 1000 gives 1000 to 9999 and the
                    // code always has four digits; a draw of 0 gives "1000" and a draw of 8999
                    // gives "9999".
                    OTPValue = String.valueOf(1000 + new Random().nextInt(9000));
                    // The SMS text is the localized SMSCnt prefix followed directly by the code; a
                    // new press makes a new code and replaces the old one.
                    new USER_MyTask(EditMobile.getText().toString(), SMSCnt + OTPValue).execute();
                }
            }
        });

        SubmitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If Register was never pressed, OTPValue is null, equals returns false and the
                // failure toast shows.
                if (!EditOTP.getText().toString().equals(OTPValue)) {
                    Toast.makeText(MainPage.this, loginUNsuccess, Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(MainPage.this, loginsuccess, Toast.LENGTH_LONG).show();
                    // The current time in milliseconds serves as RegisterUid, and the values
                    // follow the table's column order; pressing Submit again with the same code
                    // inserts a second row.
                    db.execSQL("insert into RegisterUserDetails values(?,?,?,?,?,?,?,?)", new Object[]{
                            System.currentTimeMillis(), EditUname.getText().toString(), Editcity.getText().toString(),
                            EditCountry.getText().toString(), EditMobile.getText().toString(),
                            EditEmail.getText().toString(), EditAgent.getText().toString(), OTPValue});
                    // The upload reads the whole table through genXML, so it sends every stored
                    // row, not only the new one.
                    new AsyncTask_Upload_SHG().execute();
                    // Notice text such as "<MakeReg>: name, mobile", sent to the fixed recipient
                    // in MyTask.
                    new MyTask(MakeReg + ": " + EditUname.getText() + ", " + EditMobile.getText()).execute();
                }
            }
        });

        // Kept in a field so the upload task can dismiss it once the service answers "Success".
        alertPop = new AlertDialog.Builder(this).setTitle(MakeReg).setView(view).create();
        alertPop.show();
    }

    /**
     * Reruns whenever invalidateOptionsMenu is called, which the update task does after finding a
     * newer version, so the star starts blinking then.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.loginmenu, menu);

        // The star item's action view is a Button, so taps on it go to the listener set below.
        Button star = (Button) menu.findItem(R.id.starimage).getActionView();

        // Blinks only when the store version compared as greater than the installed one.
        if (versionCompare > 0) {
            star.startAnimation(animation);
        }

        try {
            star.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Stops the blinking as soon as the user taps the star.
                    view.clearAnimation();

                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(
                            MainPage.this);

                    // Setting Dialog Title
                    alertDialog.setTitle(updatealertTitle);

                    // Setting Dialog Message
                    alertDialog.setMessage(updatealertmsg);

                    // On pressing update button
                    alertDialog.setPositiveButton(update, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                // Tries the store app's market scheme first and falls back to the
                                // web page when no activity handles it.
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + FAppID)));
                            } catch (ActivityNotFoundException anfe) {
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + FAppID)));
                            }
                        }
                    });

                    // on pressing remind button
                    alertDialog.setNegativeButton(remindbtn, new DialogInterface.OnClickListener() {
                        // Remind only closes the dialog; the star blinks again the next time the
                        // menu is built while versionCompare is positive.
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
                    alertDialog.show(); //showing the dialog

                }


            });


        } catch (Exception e) {
            e.getMessage();
        }
        return true;

    }

    /**
     * Routes menu items: the star starts the version check when a network is present, Contact
     * shows a fixed text and Language reopens the picker.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();
        switch (id) {
            case R.id.starimage: {

                try {

                    ConnectionDetector cd = new ConnectionDetector(this);
                    isInternetPresent = cd.isInternetNetworkAvailable();
                    // The version check runs only when ConnectionDetector reports a network, so no
                    // request is made offline.
                    if (isInternetPresent) {
                        new Notification_Async_Task().execute();
                    }

                } catch (Exception e) {
                    System.out.print(e.getMessage());
                }
                break;
            }
            case R.id.Contact: {
                try {
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
                    alertDialogBuilder
                            .setMessage("Developed By" + " \n " + "Example Labs,Sample City" + " \n " + "Phone - 000-00000000" + " \n " + "Mob - +00-0000000000/+00-0000000001");
                    AlertDialog alertDialog = alertDialogBuilder.create();
                    alertDialog.show();
                } catch (Exception e) {
                    System.out.print(e.getMessage());
                }
                break;
            }

            // Unlike the first-launch picker this one can be cancelled; each choice saves the
            // language through setLocale and starts a MainPage so the strings reload in it.
            case R.id.Language:
                try {
                    final CharSequence[] items = {"English", "हिंदी", "मराठी"};
                    // Creating and Building the Dialog
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle("Select Language :-");

                    builder.setItems(items, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int item) {
                            switch (item) {
                                case 0:
                                    String lang = "en";
                                    setLocale(lang, MainPage.this);
                                    startActivity(new Intent(MainPage.this, MainPage.class));
                                    break;
                                case 1:
                                    lang = "hi";
                                    setLocale(lang, MainPage.this);
                                    startActivity(new Intent(MainPage.this, MainPage.class));
                                    break;
                                case 2:
                                    lang = "mr";
                                    setLocale(lang, MainPage.this);
                                    startActivity(new Intent(MainPage.this, MainPage.class));
                                    break;
                            }
                        }
                    });

                    AlertDialog alert = builder.create();
                    alert.show();
                } catch (Exception e) {
                    System.out.print(e.getMessage());
                }
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Reads "currentLanguage" from SETTINGS_FILE, which is not the default preferences file that
     * holds the welcome flag, and applies it to a copy of the current configuration. Only "en",
     * "hi" and "mr" change anything; "en" uses Locale.ENGLISH and the other two use the Locale
     * built from the stored code. Exceptions are printed and the current language stays.
     */
    protected static void setCurrentLanguage(Context cont) {
        try {
            SharedPreferences prefs = cont.getSharedPreferences("SETTINGS_FILE", Context.MODE_PRIVATE);
            String restoredLanguage = prefs.getString("currentLanguage", null);
            myLocale = new Locale(restoredLanguage);
            Configuration config = new Configuration(cont.getResources().getConfiguration());

            if (restoredLanguage.equalsIgnoreCase("en")) {
                config.locale = Locale.ENGLISH;
                cont.getResources().updateConfiguration(config, null);
            } else if (restoredLanguage.equalsIgnoreCase("hi")) {
                config.locale = myLocale;
                cont.getResources().updateConfiguration(config, null);
            } else if (restoredLanguage.equalsIgnoreCase("mr")) {
                config.locale = myLocale;
                cont.getResources().updateConfiguration(config, null);
            }
        } catch (Exception e) {
            System.out.print(e.getMessage());
        }

    }

    /**
     * Saves the code with commit, then changes the shared Resources configuration in place and
     * starts a new MainPage from the given context so its strings load in the new language.
     */
    public static void setLocale(String lang, Context cont) {
        try {
            SharedPreferences prefs = cont.getSharedPreferences("SETTINGS_FILE", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("currentLanguage", lang);
            editor.commit();
            myLocale = new Locale(lang);
            Resources res = cont.getResources();
            DisplayMetrics dm = res.getDisplayMetrics();
            Configuration conf = res.getConfiguration();
            conf.locale = myLocale;
            res.updateConfiguration(conf, dm);
            Intent refresh = new Intent(cont, MainPage.class);
            cont.startActivity(refresh);
        } catch (Exception e) {
            System.out.print(e.getMessage());
        }

    }

    /**
     * Returns true only when the device is older than Android 6.0 or the permission is already
     * granted. When a request is made it returns false, because the user's answer arrives later
     * and asynchronously. The rationale dialog shows only when the system says one is due;
     * otherwise the request goes out at once, both with request code 0.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public boolean checkPermission() {
        boolean result = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            try {
                int result1 = ContextCompat.checkSelfPermission(this, ACCESS_FINE_LOCATION);

                if (result1 != PackageManager.PERMISSION_GRANTED) {
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, ACCESS_FINE_LOCATION)) {

                        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
                        alertBuilder.setCancelable(true);
                        alertBuilder.setTitle("Permission Necessary");
                        alertBuilder.setMessage("Access Location is neccessary for calculating area");

                        alertBuilder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            @TargetApi(Build.VERSION_CODES.M)
                            public void onClick(DialogInterface dialog, int which) {

                                ActivityCompat.requestPermissions(MainPage.this, new String[]{ACCESS_FINE_LOCATION}, 0);
                            }
                        });

                        AlertDialog alert = alertBuilder.create();
                        alert.show();

                    } else {
                        ActivityCompat.requestPermissions(this, new String[]{ACCESS_FINE_LOCATION}, 0);

                    }
                } else {
                    result = true;
                }
            } catch (Exception e) {
                e.getMessage();
            }


        } else {
            result = true;
        }

        return result;
    }

    /**
     * Reads the installed version name, fetches the store page for a fixed app id, extracts the
     * listed version and returns the Float.compare result as a string; a positive result makes the
     * star blink.
     */
    private class Notification_Async_Task extends AsyncTask<String, Integer, String> {

        @Override
        protected void onPreExecute() {
            System.out.println("Preexecute calll.......");
            super.onPreExecute();
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            dialog.setProgress(values[0]);
        }

        @Override
        protected String doInBackground(String... urls) {
            // The store lookup uses this constant id, while the installed version comes from the
            // running package.
            String AppId = "com.example.maps";
            try {
                packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                ExistingVersionName = packageInfo.versionName;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            FAppID = AppId;
            String HTMLCode = GetHTML("https://play.google.com/store/apps/details?id=" + AppId);
            // Non-greedy capture of the text between the tag pair; the loop keeps the last match,
            // and with no match MarketVersionName keeps its prior value, "0" at first.
            String regex = "<div class=\"content\" itemprop=\"softwareVersion\">(.+?)</div>";
            Pattern pattern = Pattern.compile(regex);
            Matcher match = pattern.matcher(HTMLCode);
            while (match.find()) {
                MarketVersionName = match.group(1);
                System.out.println("VersionAvailble" + MarketVersionName);
            }
            try {
                // Both names must parse as floats: "1.2" against "1.1" gives compare 1, so "1" is
                // returned; a name like "1.2.3" throws and the catch returns "0".
                Float marketVersion = Float.parseFloat(MarketVersionName);
                Float ExistingVersion = Float.parseFloat(ExistingVersionName);

                int retval = Float.compare(marketVersion, ExistingVersion);
                return String.valueOf(retval);
            } catch (Exception e) { // no version found, or one that is not a number
                e.printStackTrace();
                return "0";
            }

        }

        /**
         * Joins the lines with no separators, which the single-line regex needs; on a bad URL or
         * I/O failure it returns what it had so far, often "", and then nothing matches.
         */
        private String GetHTML(String webURL) {
            String Str = "";
            try {
                URL url = new URL(webURL);
                URLConnection spoof = url.openConnection();
                // Spoof the connection so we look like a web browser
                spoof.setRequestProperty("User-Agent", "Mozilla/4.0 (compatible; MSIE 5.5; Windows NT 5.0; H010818)");
                BufferedReader in = new BufferedReader(new InputStreamReader(spoof.getInputStream()));
                String strLine = "";
                // Loop throuh every line and fill the string with every line...
                while ((strLine = in.readLine()) != null) {
                    Str = Str + strLine;
                }
                in.close();
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return Str;
        }

        @Override
        protected void onPostExecute(String result1) {
            try {
                // Only a positive result is stored, so versionCompare never goes back to 0 while
                // this activity lives; invalidateOptionsMenu rebuilds the menu so the star starts
                // blinking.
                if (Integer.parseInt(result1) > 0) {
                    versionCompare = Integer.parseInt(result1);
                    invalidateOptionsMenu();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Shows a progress dialog, sends all registration rows to the SOAP service, keeps a local copy
     * of the XML it sent and reports the answer with a toast.
     */
    public class AsyncTask_Upload_SHG extends AsyncTask<String, Void, String> {

        String URL = "http://upload.example/Service.svc";
        /**
         * This field hides the activity's dialog field inside the task.
         */
        ProgressDialog dialog;

        Dialog uploadDialog;

        @Override
        protected void onPreExecute() {
            try
            {
                super.onPreExecute();
                dialog = new ProgressDialog(MainPage.this);
                dialog.setMessage(PlzWait + "...");
                dialog.show();
                dialog.setCancelable(false);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        @Override
        protected String doInBackground(String... params) {
            // Any exception becomes the string "error", which onPostExecute reports as a failure.
            String s = null;
            try {
                s = upload_data();
            }
            catch (Exception e)
            {
                e.printStackTrace();
                s = "error";
            }
            return s;
        }
        ////------------ On Post Execute ------------
        @Override
        protected void onPostExecute(String result) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            // Success means the service returned exactly "Success"; any other text, for example
            // "NA" from a failed call, goes into the failure toast.
            if (result.equals("Success")) {
                uploadDialog = new Dialog(MainPage.this);
                uploadDialog.setTitle(RegSuc);
                uploadDialog.show();
                Toast.makeText(MainPage.this, RegSuc, Toast.LENGTH_LONG).show();
                // Closes the registration dialog only on success, so after a failure the user can
                // submit again.
                alertPop.dismiss();

            }
            else
            {
                Toast.makeText(MainPage.this, RegUnSuc +result, Toast.LENGTH_LONG).show();
            }
        }

        String ResponseStr;

        /**
         * Wraps the rows from genXML in an UploadData root, for example
         * "<UploadData><RegisterUserDetails >...</RegisterUserDetails></UploadData>", then sends
         * it. The local copy is written whatever the service answered. Offline, it returns the
         * localized Internet message and nothing is written.
         */
        private String upload_data() {
            try {
                if (isOnline()) {

                    String result = "<UploadData>";
                    result += genXML();
                    result += "</UploadData>";
                    ResponseStr = uploaddata(result);
                    System.out.println(ResponseStr);
                    try {
                        // The name uses a timestamp to the second, so each upload writes a new
                        // file under BACKUP_DB in the app's private files directory.
                        String timeStamp = new SimpleDateFormat("yyyy_MM_dd_HHmmss").format(new Date());
                        File myFile = new File(getFilesDir(), "BACKUP_DB/mysdfile_" + timeStamp + ".txt");
                        // Creates BACKUP_DB the first time; on later calls mkdirs just returns
                        // false.
                        myFile.getParentFile().mkdirs();
                        myFile.createNewFile();

                        FileOutputStream fOut = new FileOutputStream(myFile);
                        OutputStreamWriter myOutWriter =
                                new OutputStreamWriter(fOut);
                        myOutWriter.append(result);
                        myOutWriter.close();

                        System.out.println("Data write success!!");
                    } catch (IOException e) { // the copy failed, not the upload
                        e.printStackTrace();
                    }
                } else {
                    ResponseStr = Internet;
                }
                return ResponseStr;

            } catch (Exception e) {
                System.out.println(e.getMessage());
                return e.getMessage();
            }

        }

        /**
         * Calls SendRegistrationData over SOAP 1.1 with one string parameter named xmlData. It
         * returns the service's text reply, or "NA" when the call or the cast fails, because
         * exceptions are only printed.
         */
        public String uploaddata(String data)
        {
            final String NAMESPACE = "http://tempuri.org/";
            final String METHOD_NAME = "SendRegistrationData";

            final String SOAP_ACTION = "http://tempuri.org/IService/SendRegistrationData";
            String result = "NA";
            try {

                SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
                PropertyInfo xmlDataPI = new PropertyInfo();
                xmlDataPI.setName("xmlData");
                xmlDataPI.setValue(data);  // passing the value to the Web Service
                xmlDataPI.setType(String.class);
                request.addProperty(xmlDataPI);

                SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                // ksoap2's dotNet flag changes how the request is serialized, to suit .NET-hosted
                // services.
                envelope.dotNet = true;
                envelope.setOutputSoapObject(request);

                HttpTransportSE se = new HttpTransportSE(URL);

                try {
                    se.call(SOAP_ACTION, envelope);
                    // The reply is expected to be a single simple value, so it is cast to
                    // SoapPrimitive and turned into text.
                    SoapPrimitive response = (SoapPrimitive) envelope.getResponse();
                    result = response.toString();
                    System.out.println("Response From Server :-- " + result);

                } catch (Exception e) {
                    System.out.println("Error Occured :-- " + e.getMessage());
                }
            } catch (Exception e) {
                System.out.println("Error Occured :-- " + e.getMessage());
            }

            return result;

        }

        /**
         * getActiveNetworkInfo returns null when no network is active, so the null test must come
         * first.
         */
        public boolean isOnline() {
            ConnectivityManager cm = (ConnectivityManager) MainPage.this
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            return cm.getActiveNetworkInfo() != null
                    && cm.getActiveNetworkInfo().isConnectedOrConnecting();
        }


    }

    /**
     * Sends the registration notice to a fixed recipient through an HTTP GET to the SMS gateway
     * and returns the HTTP reason phrase.
     */
    private class MyTask extends AsyncTask<Void, String, String> {

        String message;

        public MyTask(String message) {
            this.message = message;
        }

        @Override
        protected String doInBackground(Void... params) {

            String Responce = "NA";

            try {
                ConnectionDetector icd = new ConnectionDetector(MainPage.this);
                isInternetPresent = icd.isInternetNetworkAvailable();

                if (isInternetPresent) {
                    String ccl_SURL = "http://sms.example/api/sendsms?username=USERNAME&password=PASSWORD&senderid=SENDERID&";
                    String ccl_Recipients = "0000000000,";

                    // The message is URL-encoded as UTF-8 so the localized text survives in the
                    // query string; the country code 91 is prepended to the recipient.
                    String MSG_ccl_SURL = ccl_SURL + "message=" + URLEncoder.encode(message, "UTF-8") + "&numbers=91" + ccl_Recipients + "&dndrefund=1&unicode=1";

                    URL url = new URL(MSG_ccl_SURL);

                    HttpURLConnection uc = (HttpURLConnection) url.openConnection();

                    // getResponseMessage makes the connection implicitly and returns the reason
                    // phrase from the status line, such as "OK" for status 200.
                    Responce = uc.getResponseMessage();
                    System.out.println(Responce);
                }
            } catch (Exception ex) {
                System.out.println(ex.getMessage());
            }


            return Responce;
        }

        @Override
        protected void onPostExecute(String result) {
            // Only the phrase "OK" counts as sent; "NA" stays when offline or when an exception
            // was caught.
            if (result.equals("OK")) {
                Toast.makeText(getApplicationContext(), SMSSUCCESS,
                        Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(getApplicationContext(), SMSUNSUCCESS, Toast.LENGTH_LONG).show();

            }
        }

    }

    /**
     * Same gateway call as MyTask, but it sends the code text to the number entered in the form.
     */
    private class USER_MyTask extends AsyncTask<Void, String, String> {

        String mob;
        String DATA;

        public USER_MyTask(String mob, String data) {
            this.mob = mob;
            this.DATA = data;
        }

        @Override
        protected String doInBackground(Void... params) {

            String Responce = "NA";

            try {
                ConnectionDetector icd = new ConnectionDetector(MainPage.this);
                isInternetPresent = icd.isInternetNetworkAvailable();

                if (isInternetPresent) {
                    String ccl_SURL = "http://sms.example/api/sendsms?username=USERNAME&password=PASSWORD&senderid=SENDERID&";

                    // The ten-digit number gets the 91 prefix, so 1234567890 is sent as
                    // 911234567890.
                    String MSG_ccl_SURL = ccl_SURL + "message=" + URLEncoder.encode(DATA, "UTF-8") + "&numbers=91" + mob + "&dndrefund=1&unicode=1";

                    URL url = new URL(MSG_ccl_SURL);

                    HttpURLConnection uc = (HttpURLConnection) url.openConnection();

                    Responce = uc.getResponseMessage();
                    System.out.println(Responce);
                }
            } catch (Exception ex) {
                System.out.println(ex.getMessage());
            }


            return Responce;
        }

        @Override
        protected void onPostExecute(String result) {
            if (result.equals("OK")) {
                Toast.makeText(getApplicationContext(), SMSSUCCESS,
                        Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(getApplicationContext(), SMSUNSUCCESS, Toast.LENGTH_LONG).show();

            }
        }
    }

    /**
     * Opened in onCreate and used later by Submit and genXML, so both need onCreate to have run
     * first.
     */
    SQLiteDatabase db;

    // ---------------------- Generate XML ---------------------------- //
    public String genXML()
    {
        String strXML = "";
        try {

            Cursor c = db.rawQuery("select * from RegisterUserDetails ", null);

            if (c != null)
            {
                // moveToFirst is false on an empty result, so the do-while runs only when at least
                // one row exists.
                if (c.moveToFirst())
                {
                    do {
                        strXML += "<RegisterUserDetails >";
                        int colcount = c.getColumnCount();
                        // Goes over every column index from 0 to colcount - 1, which is eight
                        // columns in the table created in onCreate.
                        for (int i = 0; i <= (colcount - 1); i++)
                        {

                            String Value = c.getString(i);
                            if (Value != null) {
                                String colname = c.getColumnName(i);
                                strXML += "<" + colname + ">";
                                strXML += TextUtils.htmlEncode(Value);
                                strXML += "</" + colname + ">";
                            }
                        }
                        strXML += "</RegisterUserDetails>";
                    } while (c.moveToNext());
                }
                // Closed only after all rows are read, and not on the exception path.
                c.close();
            }

        } catch (Exception e) {
            System.out.println(e.getMessage());
        }
        return strXML;
    }

    /**
     * Resolves against the configuration active at call time, so it must follow
     * setCurrentLanguage; a language change takes effect in these fields only through a new
     * MainPage.
     */
    public void GETResources() {
        update = getResources().getString(R.string.update);
        updatenotify = getResources().getString(R.string.updatenotify);
        updatealertTitle = getResources().getString(R.string.updatealertTitle);
        updatealertmsg = getResources().getString(R.string.updatealertmsg);
        remindbtn = getResources().getString(R.string.remindbtn);
        Internet = getResources().getString(R.string.Internet);
        Details = getResources().getString(R.string.Details);
        Mobno = getResources().getString(R.string.Mobno);
        loginsuccess = getResources().getString(R.string.loginsuccess);
        loginUNsuccess = getResources().getString(R.string.loginUNsuccess);
        SMSSUCCESS = getResources().getString(R.string.SMSSUCCESS);
        SMSUNSUCCESS = getResources().getString(R.string.SMSUNSUCCESS);
        MakeReg = getResources().getString(R.string.MakeReg);
        RegSuc = getResources().getString(R.string.RegSuc);
        RegUnSuc = getResources().getString(R.string.RegUnSuc);
        SMSCnt = getResources().getString(R.string.SMSCnt);
        PlzWait = getResources().getString(R.string.PlzWait);
    }

     String ccl_MessageData = "0";
     public static String PACKAGE_NAME;
     String HalfData = null;

}
