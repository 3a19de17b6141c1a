/*
 * Robolectric tests of MainPage: its tables, the first-run language choice, the location
 * permission request, the two measuring buttons, and the toolbar's star, contact and language
 * items. Background tasks run inline on the calling thread, and Hosts is started so network calls
 * through the JVM's proxy get answers within the test. The static helpers start a page, find a
 * dialog by title, click and drain the main looper, and read the next started activity; AreaTest
 * and RegistrationTest reuse them.
 */
package com.renvinex.maparea;

import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.DatabaseUtils;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.widget.Button;
import android.widget.TextView;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class MainPageTest {

    @Before
    public void runTasksInline() throws Exception {
        // Every AsyncTask now runs at once on the thread that calls execute. A RuntimeException is
        // rethrown as AssertionError, which is an Error, so a caller's catch of Exception cannot
        // hide it and the test fails.
        ShadowPausedAsyncTask.overrideExecutor(task -> {
            try {
                task.run();
            } catch (RuntimeException e) { // on a device this kills the app, past the caller's catch
                throw new AssertionError("background task crashed", e);
            }
        });
        // Hosts.start returns at once when its server already exists, so every test may call it.
        // It has to run before any task reaches the network.
        hosts.Hosts.start();
    }

    static MainPage start() {
        // setup() takes the activity through create, start, resume and visible, so dialogs shown
        // at start are already in the shown list.
        return Robolectric.buildActivity(MainPage.class).setup().get();
    }

    static AlertDialog shown(String title) {
        // Searches every dialog shown so far, not just the latest, by the text of the AppCompat
        // title view. No match fails the test with the title that was wanted.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            TextView t = d.findViewById(android.support.v7.appcompat.R.id.alertTitle);
            if (t != null && t.getText().toString().equals(title)) {
                return (AlertDialog) d;
            }
        }
        throw new AssertionError("no dialog " + title);
    }

    static void click(android.view.View view) {
        view.performClick();
        // Idling runs what the click posted to the main thread, such as a dismissal or an activity
        // start.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String started(MainPage page) {
        // Each call consumes one started intent, so repeated calls read starts in order. With none
        // left, getNextStartedActivity gives null and this throws NullPointerException.
        return shadowOf(page).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void startMakesTablesAndShowsMainScreen() {
        MainPage page = start();
        assertEquals(0, DatabaseUtils.queryNumEntries(page.db, "RegisterUserDetails"));
        assertEquals(0, DatabaseUtils.queryNumEntries(page.db, "CountPassword"));
        assertEquals("Measure by walking", ((Button) page.findViewById(R.id.map)).getText().toString());
        assertEquals("Measure by markers", ((Button) page.findViewById(R.id.mapmarker)).getText().toString());
    }

    @Test
    public void firstStartSavesAndAppliesChosenLanguage() {
        MainPage page = start();
        AlertDialog dialog = shown("Select Language :-");
        assertFalse(shadowOf(dialog).isCancelable());
        // Position 1 of the language list is expected to select hi. Both the saved preference and
        // the resource locale must change, and the page must start itself again.
        dialog.getListView().performItemClick(null, 1, 1);
        assertEquals("hi", page.getSharedPreferences("SETTINGS_FILE", Context.MODE_PRIVATE).getString("currentLanguage", null));
        assertEquals("hi", page.getResources().getConfiguration().locale.getLanguage());
        assertEquals(MainPage.class.getName(), started(page));

        // Writing mr straight into the preference and starting a new page checks that a saved
        // language is applied before texts are read, on the button and in MakeReg.
        page.getSharedPreferences("SETTINGS_FILE", Context.MODE_PRIVATE).edit().putString("currentLanguage", "mr").commit();
        MainPage later = start();
        assertEquals("चालून मोजा", ((Button) later.findViewById(R.id.map)).getText().toString());
        assertEquals("नोंदणी", later.MakeReg);
    }

    @Test
    public void asksLocationPermissionAfterExplainingWhenAndroidSaysSo() {
        MainPage page = start();
        // Robolectric reports no rationale needed by default, so the fine location permission is
        // expected to be requested at once.
        assertArrayEquals(new String[]{ACCESS_FINE_LOCATION}, shadowOf(page).getLastRequestedPermission().requestedPermissions);

        // Once a rationale is required, nothing may be requested until the positive button of the
        // explanation dialog is clicked.
        shadowOf(page.getPackageManager()).setShouldShowRequestPermissionRationale(ACCESS_FINE_LOCATION, true);
        MainPage explained = start();
        assertNull(shadowOf(explained).getLastRequestedPermission());
        click(shown("Permission Necessary").getButton(DialogInterface.BUTTON_POSITIVE));
        assertArrayEquals(new String[]{ACCESS_FINE_LOCATION}, shadowOf(explained).getLastRequestedPermission().requestedPermissions);
    }

    @Test
    public void buttonsOpenAreaScreensWithGpsOn() {
        MainPage page = start();
        page.findViewById(R.id.map).performClick();
        assertEquals(MainActivity.class.getName(), started(page));
        page.findViewById(R.id.mapmarker).performClick();
        assertEquals(MarkerActivity.class.getName(), started(page));
    }

    @Test
    public void buttonsShowGpsSettingsWithGpsOff() {
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // Both providers are switched off before the page starts, so neither GPS nor network
        // positioning is on.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        MainPage page = start();
        page.findViewById(R.id.mapmarker).performClick();
        android.app.AlertDialog marker = ShadowAlertDialog.getLatestAlertDialog();
        // The marker button's dialog has the title that GPSTracker.showSettingsAlert sets, and its
        // Cancel button only closes it.
        assertEquals("GPS is settings", shadowOf(marker).getTitle());
        click(marker.getButton(DialogInterface.BUTTON_NEGATIVE));
        assertFalse(marker.isShowing());

        page.findViewById(R.id.map).performClick();
        android.app.AlertDialog gps = ShadowAlertDialog.getLatestAlertDialog();
        // The walking button shows a different dialog. Its positive button must open the system
        // location settings.
        assertEquals("GPS Settings", shadowOf(gps).getTitle());
        click(gps.getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(page).getNextStartedActivity().getAction());
    }

    @Test
    public void starChecksStoreBlinksAndOpensIt() {
        MainPage page = start();
        // The star item is expected to start a store check that runs inline against Hosts. After
        // the looper drains, the star's action view must hold the page's animation, and the update
        // dialog's positive button opens the market link.
        shadowOf(page).clickMenuItem(R.id.starimage);
        shadowOf(Looper.getMainLooper()).idle();
        Toolbar bar = page.findViewById(android.support.v7.appcompat.R.id.action_bar);
        Button star = (Button) bar.getMenu().findItem(R.id.starimage).getActionView();
        assertTrue(shadowOf(star).getAnimations().contains(page.animation));
        star.performClick();
        click(shown("Update available").getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals("market://details?id=com.example.maps", shadowOf(page).getNextStartedActivity().getDataString());
    }

    @Test
    public void starStaysStillForAStoreVersionThatIsNotANumber() {
        // Hosts serves this property as the store page's version; a text that is not a number must
        // leave versionCompare at 0. A system property outlives the test, so the finally block
        // puts 2.0 back for later tests in the same JVM.
        System.setProperty("store.com.example.maps", "Varies with device");
        try {
            MainPage page = start();
            shadowOf(page).clickMenuItem(R.id.starimage);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(0, page.versionCompare);
        } finally {
            System.setProperty("store.com.example.maps", "2.0");
        }
    }

    @Test
    public void starChecksNothingOffline() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the star is expected to skip the store, leaving
        // ExistingVersionName at NA.
        shadowOf(cm).setActiveNetworkInfo(null);
        MainPage page = start();
        shadowOf(page).clickMenuItem(R.id.starimage);
        assertEquals("NA", page.ExistingVersionName);
    }

    @Test
    public void contactShowsDeveloper() {
        MainPage page = start();
        shadowOf(page).clickMenuItem(R.id.Contact);
        // getLatestDialog gives the last dialog shown. Its message is read through the platform id
        // android.R.id.message.
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertTrue(message.getText().toString().startsWith("Developed By"));
    }

    @Test
    public void languageMenuAppliesChoiceAndRestarts() {
        MainPage page = start();
        shadowOf(page).clickMenuItem(R.id.Language);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 2, 2);
        // Position 2 of the list is expected to save mr.
        assertEquals("mr", page.getSharedPreferences("SETTINGS_FILE", Context.MODE_PRIVATE).getString("currentLanguage", null));
        // Two starts of MainPage are expected; each call to started consumes one.
        assertEquals(MainPage.class.getName(), started(page));
        assertEquals(MainPage.class.getName(), started(page));
    }
}
