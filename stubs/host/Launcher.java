package host;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;

import java.io.BufferedReader;
import java.io.InputStreamReader;

/**
 * The start command's launcher, the host's part: runs the app from StartupActivity under
 * Robolectric on a phone set up as a user's would be (see Host), and prints what the screen shows
 * whenever it changes. Commands, one a line on standard input:
 * {@code wait <seconds>}, {@code click <text>}, {@code type <text>}, {@code menu <title>},
 * {@code back}, {@code quit}. Without input it runs for -Dstart.seconds (default 8) seconds.
 */
public final class Launcher {
    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(Session.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Session {
        private String shown = "";

        @Test
        public void run() throws Exception {
            Host host = new Host().setUpPhone().start();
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
                System.out.println("> " + line.trim());
                switch (cmd[0]) {
                    case "wait":
                        pass(host, (long) (Double.parseDouble(arg) * 1000));
                        break;
                    case "click":
                        say(host.click(arg), "no such text on screen");
                        break;
                    case "type":
                        say(host.type(arg), "no text field on screen");
                        break;
                    case "menu":
                        say(host.menu(arg), "no such menu item");
                        break;
                    case "back":
                        host.back();
                        break;
                    case "quit":
                        return;
                    default:
                        System.out.println("(commands: wait <s>, click <text>, type <text>, menu <title>, back, quit)");
                }
                pass(host, 300);
            }
        }

        private void say(boolean done, String otherwise) {
            if (!done) {
                System.out.println("(" + otherwise + ")");
            }
        }

        private void pass(Host host, long ms) {
            for (long t = 0; t < ms; t += 100) {
                host.advance(100);
                show(host);
            }
        }

        private void show(Host host) {
            String now = host.screen();
            if (!now.equals(shown)) {
                System.out.print(now);
                shown = now;
            }
        }
    }
}
