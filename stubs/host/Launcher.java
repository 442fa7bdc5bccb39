package host;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import com.alnenix.icarusblueplus.activity.MainActivity;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import receiver.SimulatedReceiver;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.Properties;

import javax.mail.Message;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

/**
 * The start command's launcher, the host's part: runs the app from StartupActivity under
 * Robolectric on a phone set up as a user's would be (see Host), and prints what the screen shows
 * whenever it changes. Commands, one a line on standard input:
 * {@code wait <seconds>}, {@code click <text>}, {@code hold <text>} (press and hold),
 * {@code type <text>}, {@code menu <title>}, {@code pick <view id> <n>} (the n-th item of a list or
 * grid), {@code set <view id> <value>} (a number picker or seek bar),
 * {@code press <view id>}, {@code release <view id>}, {@code receiver <command>}, {@code back},
 * {@code quit}. Once the app has closed, the run ends at the next command. Without input it runs
 * for -Dstart.seconds (default 8) seconds.
 * With -Dstart.mailserver=true the contact form's mail goes to a local SMTP server (GreenMail on
 * 127.0.0.1, port mail.smtp.port, default 3025), which prints each mail it receives.
 */
public final class Launcher {
    private static final String ADDRESS = "C0:FF:EE:00:00:01";

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(Session.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    @Config(qualifiers = "h800dp")
    public static class Session {
        private String shown = "";
        private GreenMail mailServer;
        private int mailsShown;

        @Test
        public void run() throws Exception {
            if (Boolean.getBoolean("start.mailserver")) {
                Properties p = System.getProperties();
                p.setProperty("mail.smtp.host", "127.0.0.1");
                p.putIfAbsent("mail.smtp.port", "3025");
                p.putIfAbsent("mail.smtp.user", "app");
                p.putIfAbsent("mail.smtp.password", "secret");
                mailServer = new GreenMail(new ServerSetup(Integer.getInteger("mail.smtp.port"), "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
                mailServer.setUser("app@mail.example", p.getProperty("mail.smtp.user"), p.getProperty("mail.smtp.password"));
                mailServer.start();
            }
            Host host = new Host().setUpPhone();
            // -Dstart.receiver: none (default); stored (the receiver stand-in in range, already
            // stored and paired on this phone); pairing (in range in pairing mode, a new phone).
            String mode = System.getProperty("start.receiver", "none");
            SimulatedReceiver receiver = null;
            if (!mode.equals("none")) {
                receiver = new SimulatedReceiver(ADDRESS, "Receiver").pairingMode(mode.equals("pairing")).inRange();
                receiver.setBatteryMillivolts(Integer.getInteger("start.battery", 12600));
                // Basic configuration (PLC app identifier 1): the button settings are open to the app.
                receiver.registers(MainActivity.Module.Executer.getValue())[MainActivity.Executer.PLCAppIdentifier.getValue()] = 1;
                if (mode.equals("stored")) {
                    host.storeReceiver("My receiver", ADDRESS);
                    BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(ADDRESS);
                    shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED);
                    shadowOf(device).setCreatedBond(true);
                }
            }
            host.start();
            show(host);
            BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
            String line = in.readLine();
            if (line == null) {
                pass(host, Long.getLong("start.seconds", 8) * 1000);
                return;
            }
            for (; line != null; line = in.readLine()) {
                String[] cmd = line.trim().split("\\s+", 2);
                String arg = cmd.length > 1 ? cmd[1] : "";
                if (host.current() == null) {
                    System.out.println("(the app is closed)");
                    return;
                }
                System.out.println("> " + line.trim());
                switch (cmd[0]) {
                    case "wait":
                        pass(host, (long) (Double.parseDouble(arg) * 1000));
                        break;
                    case "click":
                        say(host.click(arg), "no such text on screen");
                        break;
                    case "hold":
                        say(host.hold(arg), "no such text on screen");
                        break;
                    case "type":
                        say(host.type(arg), "no text field on screen");
                        break;
                    case "menu":
                        say(host.menu(arg), "no such menu item");
                        break;
                    case "pick":
                    case "set":
                        String[] idAndNumber = arg.split("\\s+");
                        say(idAndNumber.length == 2 && (cmd[0].equals("pick") ? host.pick(idAndNumber[0], Integer.parseInt(idAndNumber[1]))
                                : host.set(idAndNumber[0], Integer.parseInt(idAndNumber[1]))), "no such view or item");
                        break;
                    case "press":
                    case "release":
                        say(host.touch(arg, cmd[0].equals("press")), "no such view");
                        break;
                    case "receiver":
                        say(receiver != null && receiverCommand(receiver, arg), "no such receiver command");
                        break;
                    case "back":
                        host.back();
                        break;
                    case "quit":
                        return;
                    default:
                        System.out.println("(commands: wait <s>, click <text>, hold <text>, type <text>, menu <title>, pick <id> <n>, set <id> <value>,"
                                + " press <id>, release <id>,"
                                + " receiver error <code>|battery <mV>|inputs <bits>|drop|outputs, back, quit)");
                }
                pass(host, 300);
            }
        }

        /** error <code>, battery <millivolts>, inputs <bits>, drop, outputs. */
        private boolean receiverCommand(SimulatedReceiver receiver, String arg) {
            String[] a = arg.split("\\s+");
            switch (a[0]) {
                case "error":
                    receiver.raiseError(Integer.decode(a[1]));
                    return true;
                case "battery":
                    receiver.setBatteryMillivolts(Integer.parseInt(a[1]));
                    return true;
                case "inputs":
                    receiver.setInputs(Integer.decode(a[1]));
                    return true;
                case "drop":
                    receiver.disconnect();
                    return true;
                case "outputs":
                    System.out.println("(receiver outputs: 0x" + Integer.toHexString(receiver.outputs()) + ")");
                    return true;
                default:
                    return false;
            }
        }

        private void say(boolean done, String otherwise) {
            if (!done) {
                System.out.println("(" + otherwise + ")");
            }
        }

        private void pass(Host host, long ms) throws Exception {
            for (long t = 0; t < ms; t += 100) {
                host.advance(100);
                show(host);
            }
        }

        private void show(Host host) throws Exception {
            String now = host.screen();
            if (!now.equals(shown)) {
                System.out.print(now);
                shown = now;
            }
            MimeMessage[] mails = mailServer == null ? new MimeMessage[0] : mailServer.getReceivedMessages();
            for (; mailsShown < mails.length; mailsShown++) {
                MimeMessage m = mails[mailsShown];
                System.out.println("(mail server: mail to " + m.getRecipients(Message.RecipientType.TO)[0] + ", \"" + m.getSubject() + "\")\n  "
                        + ((MimeMultipart) m.getContent()).getBodyPart(1).getContent().toString().replace("<br>", "\n  "));
            }
        }
    }
}
