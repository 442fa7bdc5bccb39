/*
 * Keeps the app's activities on a list of Robolectric controllers that plays the system's back
 * stack. push adds an activity and sets it up. follow starts what the app asked for and removes
 * finished activities; it runs after every action and after every 10 ms of advance. The
 * view-walking helpers read and act on the topmost activity's windows.
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.alnenix.icarusblueplus.Database.SQLiteDBHelper;
import com.alnenix.icarusblueplus.activity.MainActivity;
import com.alnenix.icarusblueplus.activity.StartupActivity;
import com.alnenix.icarusblueplus.activity.UartService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Stand-in for the phone's system side under Robolectric: it sets the phone up as a user's would
 * be (Bluetooth LE present and on, location on, its permission granted), runs the app from its
 * launcher activity, lets real and looper time pass together (the app's timers are real threads
 * that post to the main thread), starts and finishes activities as the system would, and reads
 * what the screen shows. Used by the start command (Launcher) and by the tests.
 */
public final class Host {
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private final List<Intent> startIntents = new ArrayList<>();
    /** The names of the app's own images: the files in src/main/res/drawable* and mipmap*. */
    private static final Set<String> APP_IMAGES = new HashSet<>();

    static {
        for (File dir : new File("src/main/res").listFiles((d, name) -> name.startsWith("drawable") || name.startsWith("mipmap"))) {
            for (String file : dir.list()) {
                APP_IMAGES.add(file.substring(0, file.indexOf('.')));
            }
        }
    }

    /** Sets the phone up: Bluetooth LE present and on, location on and permitted. */
    public Host setUpPhone() {
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        BluetoothAdapter adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        shadowOf(adapter).setEnabled(true);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.INTERNET);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // The log buffer that logcat (stubs/bin/logcat) dumps.
        String logFile = System.getenv("ANDROID_LOG_FILE");
        if (logFile != null) {
            try {
                ShadowLog.stream = new PrintStream(new FileOutputStream(logFile), true);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        // The system creates the app's bound service when an activity binds it.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, UartService.class),
                Robolectric.setupService(UartService.class).onBind(null));
        return this;
    }

    /**
     * Stores a receiver on the phone through the app's own database code, as adding it does
     * (ConnectConfigTimer step 3): six 3000-byte blobs, read back from the database at start-up.
     */
    public Host storeReceiver(String name, String address) {
        if (MainActivity.db == null) {
            MainActivity.db = new SQLiteDBHelper(app);
        }
        int position = MainActivity.receivers.add_Receiver();
        MainActivity.receivers.get_Receiver(position).set_description(name);
        MainActivity.receivers.get_Receiver(position).set_macaddress(address);
        for (int blob = 0; blob < 6; blob++) {
            MainActivity.receivers.get_Receiver(position).set_blob(new byte[3000], blob);
        }
        MainActivity.db.insertReceiver(position);
        MainActivity.receivers.clear();
        return this;
    }

    /** Closes every activity, as the system does when the app's process ends. */
    public void close() {
        for (int i = stack.size() - 1; i >= 0; i--) {
            if (i == stack.size() - 1) {
                stack.get(i).pause().stop();
            }
            stack.get(i).destroy();
        }
        stack.clear();
        startIntents.clear();
    }

    /** Starts the launcher activity, as tapping the app's icon does. */
    public Host start() {
        Intent intent = new Intent(Intent.ACTION_MAIN).setClass(app, StartupActivity.class);
        push(intent);
        return this;
    }

    public Activity current() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    /** Lets ms milliseconds pass, on the clock and on the main looper, following screen changes. */
    public void advance(long ms) {
        for (long t = 0; t < ms; t += 10) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
            ShadowLooper.idleMainLooper(10, java.util.concurrent.TimeUnit.MILLISECONDS);
            follow();
        }
    }

    private void push(Intent intent) {
        // Android pauses the old activity, brings the new one up and only then stops the old one.
        // Here the old one is stopped before the new one is created.
        if (!stack.isEmpty() && !current().isFinishing()) {
            stack.get(stack.size() - 1).pause().stop();
        }
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            stack.add(Robolectric.buildActivity(cls, intent));
            startIntents.add(intent);
            stack.get(stack.size() - 1).setup();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Starts what the app asked to start, and removes what it finished. */
    private void follow() {
        Intent next;
        while ((next = shadowOf(app).getNextStartedActivity()) != null) {
            if (next.getComponent() != null && app.getPackageName().equals(next.getComponent().getPackageName())) {
                push(next);
            } else {
                // Activities of other packages are only printed and never started, where Android
                // would open that screen.
                System.out.println("(system screen: " + next.getAction() + ")");
            }
        }
        boolean changed = false;
        for (int i = stack.size() - 1; i >= 0; i--) {
            Activity a = stack.get(i).get();
            if (a.isFinishing() && !a.isDestroyed()) {
                ActivityController<? extends Activity> c = stack.remove(i);
                Intent started = startIntents.remove(i);
                if (i == stack.size()) {
                    c.pause().stop();
                    changed = true;
                }
                c.destroy();
                if (i > 0) {
                    try {
                        shadowOf(stack.get(i - 1).get()).receiveResult(started, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
                    } catch (RuntimeException notForResult) {
                        // started with startActivity: no result to deliver
                    }
                }
            }
        }
        if (changed && !stack.isEmpty()) {
            // The finished top activity is paused and stopped before the one below restarts.
            // Android resumes the one below before it stops the finished one.
            stack.get(stack.size() - 1).restart().resume();
        }
    }

    /** The current activity's windows on screen, bottom first: its own and its dialogs. */
    @SuppressWarnings("unchecked")
    public List<View> windows() {
        try {
            Class<?> global = Class.forName("android.view.WindowManagerGlobal");
            Object instance = global.getMethod("getInstance").invoke(null);
            Field views = global.getDeclaredField("mViews");
            views.setAccessible(true);
            List<View> shown = new ArrayList<>();
            for (View v : new ArrayList<>((List<View>) views.get(instance))) {
                Context owner = v.getContext();
                while (!(owner instanceof Activity) && owner instanceof ContextWrapper) {
                    owner = ((ContextWrapper) owner).getBaseContext();
                }
                if (v.isShown() && (owner == current() || v == current().getWindow().getDecorView())) {
                    shown.add(v);
                }
            }
            return shown;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * What the screen shows: the activity, its windows' visible texts and the app's own images
     * ([image name]), the latest toast.
     */
    public String screen() {
        StringBuilder sb = new StringBuilder();
        Activity a = current();
        sb.append("== ").append(a == null ? "(no activity)" : a.getClass().getSimpleName() + ": " + a.getTitle()).append('\n');
        for (View w : windows()) {
            sb.append(" [window]\n");
            texts(w, sb);
        }
        if (ShadowToast.getLatestToast() != null) {
            sb.append(" [toast] ").append(ShadowToast.getTextOfLatestToast()).append('\n');
        }
        return sb.toString();
    }

    private void texts(View v, StringBuilder sb) {
        if (!v.isShown()) {
            return;
        }
        // An image view's image, or a text's icons (a toolbar action shows its icon so).
        Drawable[] images = v instanceof ImageView ? new Drawable[]{((ImageView) v).getDrawable()}
                : v instanceof TextView ? ((TextView) v).getCompoundDrawables() : new Drawable[0];
        for (Drawable image : images) {
            int id = image == null ? 0 : shadowOf(image).getCreatedFromResId();
            String name = id <= 0 ? "" : app.getResources().getResourceEntryName(id);
            if (APP_IMAGES.contains(name)) {
                sb.append("  [image ").append(name).append("]\n");
            }
        }
        if (v instanceof TextView) {
            TextView t = (TextView) v;
            String text = t.getText().toString();
            if (v instanceof EditText) {
                sb.append("  <").append(text.isEmpty() ? t.getHint() : text).append(">\n");
            } else if (v instanceof CompoundButton) {
                sb.append("  [").append(((CompoundButton) v).isChecked() ? 'x' : ' ').append("] ").append(text).append('\n');
            } else if (!text.trim().isEmpty()) {
                sb.append("  ").append(text.replace("\n", "\n  ")).append(v.isPressed() ? " (on)\n" : "\n");
            }
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                texts(g.getChildAt(i), sb);
            }
        }
    }

    /** Taps the first view showing this text that takes the tap, in the topmost window that has one. */
    public boolean click(String text) {
        List<View> ws = windows();
        for (int i = ws.size() - 1; i >= 0; i--) {
            for (View v : find(ws.get(i), text, new ArrayList<>())) {
                if (tap(v)) {
                    follow();
                    return true;
                }
            }
        }
        return false;
    }

    /** Presses and holds the first view showing this text that takes the press, topmost window first. */
    public boolean hold(String text) {
        List<View> ws = windows();
        for (int i = ws.size() - 1; i >= 0; i--) {
            for (View v : find(ws.get(i), text, new ArrayList<>())) {
                while (!v.isLongClickable() && v.getParent() instanceof View) {
                    if (v.getParent() instanceof AdapterView && ((AdapterView<?>) v.getParent()).getOnItemLongClickListener() != null) {
                        AdapterView<?> list = (AdapterView<?>) v.getParent();
                        int position = list.getPositionForView(v);
                        list.getOnItemLongClickListener().onItemLongClick(list, v, position, list.getItemIdAtPosition(position));
                        follow();
                        return true;
                    }
                    v = (View) v.getParent();
                }
                if (v.isLongClickable()) {
                    // The long click fires at once, with no hold time as on a real touch screen.
                    v.performLongClick();
                    follow();
                    return true;
                }
            }
        }
        return false;
    }

    /** Taps v as a finger does; false when nothing under it takes the tap. */
    private static boolean tap(View v) {
        // A label beside a switch or check box without text of its own: the tap goes to that control.
        if (!v.isClickable() && v.getParent() instanceof ViewGroup && !(v instanceof CompoundButton)) {
            // On Android, a tap on a view that does not take it falls to the views beneath it,
            // never to a sibling control as here.
            ViewGroup row = (ViewGroup) v.getParent();
            for (int i = 0; i < row.getChildCount(); i++) {
                View sibling = row.getChildAt(i);
                if (sibling instanceof CompoundButton && ((CompoundButton) sibling).getText().length() == 0 && sibling.isEnabled()) {
                    sibling.performClick();
                    return true;
                }
            }
        }
        View target = v;
        while (!target.isClickable() && target.getParent() instanceof View) {
            View parent = (View) target.getParent();
            if (parent instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) parent;
                int position = list.getPositionForView(target);
                list.performItemClick(target, position, list.getItemIdAtPosition(position));
                return true;
            }
            target = parent;
        }
        // A greyed-out control takes the tap and does nothing.
        if (target.isClickable() && target.isEnabled()) {
            target.performClick();
        }
        return target.isClickable();
    }

    /** The shown views with this text, in screen order, added to found. */
    private static List<View> find(View v, String text, List<View> found) {
        if (v.isShown() && v instanceof TextView && ((TextView) v).getText().toString().trim().equalsIgnoreCase(text.trim())) {
            found.add(v);
        }
        if (v.isShown() && v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                find(((ViewGroup) v).getChildAt(i), text, found);
            }
        }
        return found;
    }

    /** Types into the first empty (else the first) text field of the topmost window. */
    public boolean type(String text) {
        List<View> ws = windows();
        for (int i = ws.size() - 1; i >= 0; i--) {
            List<EditText> fields = new ArrayList<>();
            collect(ws.get(i), fields);
            for (EditText field : fields) {
                if (field.getText().length() == 0 || field == fields.get(fields.size() - 1)) {
                    // The whole content is replaced in one step, where a keyboard would add to the
                    // text at the cursor.
                    field.setText(text);
                    return true;
                }
            }
        }
        return false;
    }

    private static void collect(View v, List<EditText> fields) {
        if (v instanceof EditText && v.isShown()) {
            fields.add((EditText) v);
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), fields);
            }
        }
    }

    /** Picks an item of the current screen's toolbar menu by its title. */
    public boolean menu(String title) {
        Activity a = current();
        List<View> bars = new ArrayList<>();
        toolbars(a.getWindow().getDecorView(), bars);
        for (View bar : bars) {
            android.view.Menu m = ((Toolbar) bar).getMenu();
            for (int i = 0; i < m.size(); i++) {
                MenuItem item = m.getItem(i);
                if (item.isVisible() && String.valueOf(item.getTitle()).equalsIgnoreCase(title.trim())) {
                    a.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item);
                    follow();
                    return true;
                }
            }
        }
        return false;
    }

    private static void toolbars(View v, List<View> bars) {
        if (v instanceof Toolbar) {
            bars.add(v);
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                toolbars(((ViewGroup) v).getChildAt(i), bars);
            }
        }
    }

    /** Touches down on (true) or lifts from (false) the view with this id name, e.g. control_button1. */
    public boolean touch(String idName, boolean down) {
        View v = byId(idName);
        if (v == null) {
            return false;
        }
        long now = android.os.SystemClock.uptimeMillis();
        v.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, down ? android.view.MotionEvent.ACTION_DOWN : android.view.MotionEvent.ACTION_UP, 1, 1, 0));
        follow();
        return true;
    }

    /** Taps the n-th item (from 1) of the list or grid with this id name, as a finger does. */
    public boolean pick(String idName, int n) {
        View v = byId(idName);
        if (!(v instanceof AdapterView) || n < 1 || n > ((AdapterView<?>) v).getCount()) {
            return false;
        }
        AdapterView<?> list = (AdapterView<?>) v;
        list.performItemClick(list.getChildAt(n - 1 - list.getFirstVisiblePosition()), n - 1, list.getItemIdAtPosition(n - 1));
        follow();
        return true;
    }

    /**
     * Turns the number picker with this id name to value, or slides the seek bar's thumb to it, so
     * that their listeners run as for a finger.
     */
    public boolean set(String idName, int value) {
        View v = byId(idName);
        if (v instanceof NumberPicker) {
            try {
                // NumberPicker.setValue does not call the value-change listener, so the private
                // method is called with its notify flag set.
                java.lang.reflect.Method turn = NumberPicker.class.getDeclaredMethod("setValueInternal", int.class, boolean.class);
                turn.setAccessible(true);
                turn.invoke(v, value, true);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        } else if (v instanceof SeekBar) {
            // A finger takes the thumb where it is and lets it go where value lies.
            SeekBar bar = (SeekBar) v;
            float[] x = {thumbX(bar, bar.getProgress()), thumbX(bar, value), thumbX(bar, value)};
            int[] actions = {android.view.MotionEvent.ACTION_DOWN, android.view.MotionEvent.ACTION_MOVE, android.view.MotionEvent.ACTION_UP};
            long now = android.os.SystemClock.uptimeMillis();
            for (int i = 0; i < 3; i++) {
                bar.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, actions[i], x[i], bar.getHeight() / 2f, 0));
            }
        } else {
            return false;
        }
        follow();
        return true;
    }

    private static float thumbX(SeekBar bar, int value) {
        return bar.getPaddingLeft() + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight())
                * (value - bar.getMin()) / (float) (bar.getMax() - bar.getMin());
    }

    /** The current screen's view with this id name, e.g. control_button1. */
    private View byId(String idName) {
        return current().findViewById(app.getResources().getIdentifier(idName, "id", app.getPackageName()));
    }

    /** The home key, then back to the app: the current activity is paused and stopped, then shown again. */
    public void leaveAndReturn() {
        stack.get(stack.size() - 1).pause().stop().restart().resume();
    }

    /** The back key. */
    public void back() {
        // onBackPressed is called directly, with no key event, so the activity's key handlers
        // never see the back key.
        current().onBackPressed();
        follow();
    }
}
