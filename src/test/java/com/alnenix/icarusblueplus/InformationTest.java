/*
 * Covers the information screens, each reached through the navigation menu after the app starts.
 * The version test connects to a SimulatedReceiver whose Executer registers hold the versions. The
 * other tests start with an unreachable receiver. The contact form sends to a local GreenMail SMTP
 * server configured through system properties. The crash-log test swaps the default uncaught
 * exception handler and checks that the app writes its log and then passes the exception on.
 */
package com.alnenix.icarusblueplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.webkit.WebView;

import com.alnenix.icarusblueplus.activity.ContactusActivity;
import com.alnenix.icarusblueplus.activity.MainActivity;
import com.alnenix.icarusblueplus.activity.UserManualActivity;
import com.alnenix.icarusblueplus.functions.Functions;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicReference;

import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import receiver.SimulatedReceiver;

/** The information job: versions, online manual, contact form, disclaimer and privacy policy, crash log. */
public class InformationTest extends AppTest {

    /** Starts the app with a stored receiver that is out of range: it lands in MainActivity. */
    private void startToMain() {
        // This address has no simulated receiver, so the app does not connect and stays in
        // MainActivity.
        host.storeReceiver("Boat", "00:11:22:33:44:55");
        host.start().click(app.getString(R.string.disclaimer_positiveBtn));
        host.advance(3000);
        assertEquals(MainActivity.class, host.current().getClass());
    }

    private void open(int title) {
        assertTrue(host.menu(app.getString(title)));
        host.advance(300);
    }

    private boolean shows(String text) {
        // The screen dump indents each continuation line by two spaces, so multi-line texts are
        // indented the same way before the search.
        return host.screen().contains(text.replace("\n", "\n  "));
    }

    @Test
    @Config(qualifiers = "h800dp")
    public void informationShowsTheVersionsReadFromTheReceiver() {
        SimulatedReceiver receiver = new SimulatedReceiver("C0:FF:EE:00:00:01", "Receiver").inRange();
        byte[] executer = receiver.registers(MainActivity.Module.Executer.getValue());
        // Writes the versions into the Executer registers before start. The screen is expected to
        // show HAL and application versions in decimal and the softdevice version in hex (B6).
        Functions.NumberToArray(executer, 301, 4, MainActivity.Executer.VersionHAL.getValue());
        Functions.NumberToArray(executer, 415, 4, MainActivity.Executer.VersionApplication.getValue());
        Functions.NumberToArray(executer, 0xB6, 4, MainActivity.Executer.VersionSoftdevice.getValue());
        host.storeReceiver("Boat", "C0:FF:EE:00:00:01");
        host.start().click(app.getString(R.string.disclaimer_positiveBtn));
        // Gives connecting and loading 12 s of simulated time.
        host.advance(12000);
        assertTrue(MainActivity.DeviceConnected_flg);
        // Clears the log so the check below sees only entries made by opening the information
        // screen.
        ShadowLog.clear();

        open(R.string.main_nav_information);
        String screen = host.screen();
        assertTrue(screen, screen.contains("Hardware layer version\n  301\n") && screen.contains("Receiver software version\n  415\n"));
        assertTrue(screen, screen.contains("Bluetooth stack version\n  B6\n") && screen.contains("C0:FF:EE:00:00:01"));
        assertTrue(screen, screen.contains(app.getString(R.string.information_help_app_version) + "\n  59.0"));
        assertTrue(ShadowLog.getLogsForTag("InformationFragment").stream().anyMatch(l -> l.msg.equals("EEPROMversie: 2")));
    }

    @Test
    public void onlineManualOpensOnlyWithANetwork() {
        startToMain();
        open(R.string.main_nav_information);
        // The phone starts with a connected network (Robolectric's default).
        host.click(app.getString(R.string.information_help_online_user_manual));
        host.advance(300);
        assertEquals(UserManualActivity.class, host.current().getClass());
        WebView page = host.current().findViewById(R.id.user_manual_webview);
        assertEquals(app.getString(R.string.user_manual_url), shadowOf(page).getLastLoadedUrl());

        host.back();
        host.advance(300);
        // With no active network, the app must show the not-connected message and stay in
        // MainActivity.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        host.click(app.getString(R.string.information_help_online_user_manual));
        host.advance(300);
        assertEquals(MainActivity.class, host.current().getClass());
        assertTrue(host.screen(), shows(app.getString(R.string.information_online_manual_not_connected)));
    }

    @Test
    public void contactFormMailsTheTextToTheLocalServer() throws Exception {
        // Port 0 lets the server pick a free port, which is then read back for the port property.
        GreenMail server = new GreenMail(new ServerSetup(0, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
        server.setUser("app@mail.example", "app", "secret");
        server.start();
        try {
            System.setProperty("mail.smtp.host", "127.0.0.1");
            System.setProperty("mail.smtp.port", String.valueOf(server.getSmtp().getPort()));
            System.setProperty("mail.smtp.user", "app");
            // The app's mail settings come from these properties in this test. The password first
            // differs from the server user's password, so the first send is refused.
            System.setProperty("mail.smtp.password", "wrong");
            startToMain();
            open(R.string.main_nav_information);
            host.click(app.getString(R.string.information_help_contact_us));
            host.advance(300);
            assertEquals(ContactusActivity.class, host.current().getClass());
            // Typing fills the fields in order: name, email, message. A one-character message
            // keeps Send disabled.
            host.type("Ann");
            host.type("ann@mail.example");
            host.type("x");
            assertFalse(host.current().findViewById(R.id.button_send).isEnabled());
            host.type("Output 3 stays on");
            assertTrue(host.current().findViewById(R.id.button_send).isEnabled());

            host.click(app.getString(R.string.contact_us_send_button));
            host.advance(1500);
            assertFalse(host.screen(), host.screen().contains("Send successfully")); // refused by the server
            assertEquals(ContactusActivity.class, host.current().getClass());
            System.setProperty("mail.smtp.password", "secret");
            host.click(app.getString(R.string.contact_us_send_button));
            host.advance(1500);
            assertTrue(host.screen(), host.screen().contains("Send successfully"));
            assertTrue(server.waitForIncomingEmail(5000, 1));
            MimeMessage mail = server.getReceivedMessages()[0];
            // The recipient is fixed by the app, not taken from the form's email field.
            assertEquals("sales@company.example", mail.getAllRecipients()[0].toString());
            // Body part 1 is the HTML part of the multipart message.
            String html = (String) ((MimeMultipart) mail.getContent()).getBodyPart(1).getContent();
            assertTrue(html, html.contains("<b>Name: </b>Ann<br>") && html.contains("Output 3 stays on"));
        } finally {
            server.stop();
            // Clears the mail properties so they do not reach other tests.
            for (String setting : new String[] {"host", "port", "user", "password"}) {
                System.clearProperty("mail.smtp." + setting);
            }
        }
    }

    @Test
    public void disclaimerAndPrivacyPolicyShowTheirTexts() {
        startToMain();
        open(R.string.main_nav_disclaimer);
        assertTrue(host.screen(), shows(app.getString(R.string.disclaimer_text)));
        open(R.string.main_nav_privacy_policy);
        // The first privacy paragraph is built from two strings with the app name in single quotes
        // between them.
        assertTrue(host.screen(), shows(app.getString(R.string.privacy_policy_part1_1) + " '" + app.getString(R.string.app_name) + "' "
                + app.getString(R.string.privacy_policy_part1_2)));
        assertTrue(host.screen(), shows(app.getString(R.string.privacy_policy_part8)));
    }

    @Test
    public void uncaughtExceptionWritesTheCrashLogThenHandsOn() throws Exception {
        // Keeps the JVM's handler so it can be put back in finally.
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        AtomicReference<Throwable> handedOn = new AtomicReference<>();
        // Records only the first exception handed to it, and the app's handler is expected to pass
        // exceptions on to it.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> handedOn.compareAndSet(null, e));
        try {
            startToMain();
            RuntimeException crash = new IllegalStateException("test crash");
            // The default handler at this point is the one installed while the app started.
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
            assertSame(crash, handedOn.get());
            File log = new File(Environment.getExternalStorageDirectory(), "IcarusBlue/IcarusBluePlusError.xml/LOG.IBtxt");
            String text = new String(Files.readAllBytes(log.toPath()));
            assertTrue(text, text.contains("Line Message = test crash") && text.contains("Version = 59.0"));

            // On a thread without a Looper, with a log that cannot be written, it still hands on.
            handedOn.set(null);
            // Replaces the log file with a directory of the same name, so the next write fails.
            assertTrue(log.delete() && log.mkdir());
            // A plain thread has no Looper; the exception must still reach the recording handler.
            Thread worker = new Thread(() -> Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash));
            worker.start();
            worker.join();
            assertSame(crash, handedOn.get());
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }
}
