/*
 * Robolectric tests of MainPage's registration. Pressing register with filled fields is expected
 * to send a password by SMS through the gateway that Hosts serves. Entering that password saves
 * the user in RegisterUserDetails and uploads an UploadData document over SOAP, and each failure
 * shows its own toast. Results are read back from the outbox and uploads folder that Hosts appends
 * to and never clears. Each test therefore uses its own random mobile number to tell its messages
 * apart.
 */
package com.renvinex.maparea;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.DatabaseUtils;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Looper;
import hosts.Hosts;
import java.io.File;
import java.lang.reflect.Constructor;
import java.nio.file.Files;
import java.util.Random;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

// Registration, its SMS and its upload, through the outside hosts' stand-in
@RunWith(RobolectricTestRunner.class)
public class RegistrationTest {

    MainPage page;
    /**
     * nextInt(999999999) gives 0 to 999999998, so numbers run from 9000000000 to 9999999998.
     */
    String mobile = String.valueOf(9000000000L + new Random().nextInt(999999999));

    @Before
    public void start() throws Exception {
        new MainPageTest().runTasksInline(); // and the hosts' stand-in
        page = MainPageTest.start();
    }

    void register(String name, String mobile) {
        page.EditUname.setText(name);
        page.Editcity.setText("Pune");
        page.EditCountry.setText("India");
        page.EditMobile.setText(mobile);
        page.EditEmail.setText("asha@example.in");
        page.EditAgent.setText("7");
        MainPageTest.click(page.RegisterBtn);
    }

    void submit(String password) {
        page.EditOTP.setText(password);
        MainPageTest.click(page.SubmitBtn);
    }

    // The last message that the gateway's outbox holds for these numbers
    static String sms(String numbers) throws Exception {
        String message = null;
        for (String line : Files.readAllLines(Hosts.OUTBOX.toPath())) {
            // Scanning goes on to the last match, so the newest message wins. The tab after the
            // numbers keeps 9112 from matching a line for 91123. With no match the method gives
            // null.
            if (line.startsWith(numbers + "\t")) {
                message = line.substring(numbers.length() + 1);
            }
        }
        return message;
    }

    String password() throws Exception {
        String message = sms("91" + mobile);
        // The password is the message's last four characters; if no message exists, this throws
        // NullPointerException.
        return message.substring(message.length() - 4);
    }

    long rows() {
        return DatabaseUtils.queryNumEntries(page.db, "RegisterUserDetails");
    }

    @Test
    public void registersWithThePasswordSentBySms() throws Exception {
        assertTrue(page.alertPop.isShowing());
        register("Asha", mobile);
        assertEquals(page.SMSSUCCESS, ShadowToast.getTextOfLatestToast());
        submit(password());
        assertTrue(ShadowToast.showedToast(page.loginsuccess));
        assertTrue(ShadowToast.showedToast(page.RegSuc));
        assertEquals(page.RegSuc, shadowOf(ShadowDialog.getLatestDialog()).getTitle());
        assertEquals(1, rows());
        assertFalse(page.alertPop.isShowing());
        boolean uploaded = false;
        for (File f : Hosts.UPLOADS.listFiles()) {
            // The upload is found by its fields because the folder also holds files from other
            // tests and runs; the mobile number ties it to this test.
            uploaded |= Files.readString(f.toPath()).contains("<Uname>Asha</Uname><UCity>Pune</UCity><UCountry>India</UCountry><Mobileno>" + mobile);
        }
        assertTrue(uploaded);
        // The trailing comma belongs to the numbers field that the gateway stores, so the prefix
        // needs it to match.
        assertTrue(sms("910000000000,").contains(mobile));
        assertEquals(1, new File(page.getFilesDir(), "BACKUP_DB").list().length); // the copy stays private
        // A later start finds the user registered and is expected to build no registration popup.
        assertNull(MainPageTest.start().alertPop);
    }

    @Test
    public void uploadStaysSuccessfulWhenItsCopyCannotBeWritten() throws Exception {
        new File(page.getFilesDir(), "BACKUP_DB").createNewFile(); // a file where the copy's folder goes
        register("Asha", mobile);
        submit(password());
        // Registration is still expected to succeed and the popup to close although the copy
        // fails.
        assertTrue(ShadowToast.showedToast(page.RegSuc));
        assertFalse(page.alertPop.isShowing());
    }

    @Test
    public void refusesEmptyFieldShortNumberAndWrongPassword() throws Exception {
        register("", mobile);
        assertEquals(page.Details, ShadowToast.getTextOfLatestToast());
        register("Asha", "98765-4321");
        assertEquals(page.Mobno, ShadowToast.getTextOfLatestToast());
        // Neither refused attempt reached the gateway; the empty-name try used the valid number,
        // and the outbox still has nothing for it.
        assertNull(sms("91" + mobile));
        register("Asha", mobile);
        submit(String.valueOf(10000 - Integer.parseInt(password())));
        assertEquals(page.loginUNsuccess, ShadowToast.getTextOfLatestToast());
        assertEquals(0, rows());
    }

    @Test
    public void gatewayRefusalAndOfflineUploadShowTheirToasts() throws Exception {
        // The nested USER_MyTask is reached by reflection. Its constructor takes the page as outer
        // instance plus two strings. Hosts accepts only numbers of 10 to 12 digits, so a
        // five-digit number gets a 400 answer and no outbox line.
        Constructor<?> task = Class.forName(MainPage.class.getName() + "$USER_MyTask")
                .getDeclaredConstructor(MainPage.class, String.class, String.class);
        task.setAccessible(true);
        ((AsyncTask<Void, ?, ?>) task.newInstance(page, "12345", "refused")).execute(); // a number the gateway refuses
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(page.SMSUNSUCCESS, ShadowToast.getTextOfLatestToast());
        assertNull(sms("9112345"));
        register("Asha", mobile);
        String password = password();
        // The network is cut only after the SMS step, so only the upload meets an offline device.
        shadowOf((ConnectivityManager) page.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        submit(password); // the upload finds the device offline
        assertTrue(ShadowToast.showedToast(page.RegUnSuc + page.Internet));
        assertTrue(page.alertPop.isShowing());
    }
}
