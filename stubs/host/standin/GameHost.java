// Stand-in for the SDK's two hosts under Robolectric: Android (launcher, activities, windows, toasts, dialogs) and the
// Unity game (its static calls, read from a calls file). Run: mvn -B -q test -Dtest=GameHost -Dcalls=FILE
// Before the launch it marks -Dinstalled packages as installed, lists -Dproducts in the billing stand-in and sets
// the -Dremote values in the Remote Config stand-in.
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.billingclient.api.BillingClient;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GameHost {
    private final List<ActivityController<? extends Activity>> activities = new ArrayList<>(); // top last
    private Application app;
    private int toastsSeen;
    private int dialogsSeen;

    @Test
    public void run() throws Exception {
        System.out.println("server " + GameServer.start());
        try {
            app = RuntimeEnvironment.getApplication();
            for (String pkg : System.getProperty("installed", "com.android.vending,com.facebook.katana").split(",")) {
                if (pkg.isEmpty()) {
                    continue;
                }
                PackageInfo info = new PackageInfo();
                info.packageName = pkg;
                info.applicationInfo = new ApplicationInfo();
                info.applicationInfo.packageName = pkg;
                shadowOf(app.getPackageManager()).installPackage(info);
            }
            for (String line : lines(System.getProperty("products", "stubs/host/products.txt"))) {
                String[] p = line.split("\\s+"); // sku type price
                BillingClient.addProduct(p[0], p[1], p[2]);
            }
            String remote = System.getProperty("remote");
            if (remote != null) {
                for (String line : lines(remote)) {
                    int eq = line.indexOf('=');
                    FirebaseRemoteConfig.setRemoteValue(line.substring(0, eq).trim(), line.substring(eq + 1).trim());
                }
            }
            step("launch");
            settle();
            for (String line : lines(System.getProperty("calls", "stubs/host/calls.txt"))) {
                System.out.println("> " + line);
                try {
                    step(line);
                } catch (Exception e) {
                    Throwable t = e instanceof InvocationTargetException ? e.getCause() : e;
                    System.out.println("error " + t);
                }
                settle();
            }
            step("wait 300"); // lets the last calls' threads finish while the server is up
        } finally {
            GameServer.stop();
        }
    }

    private void step(String line) throws Exception {
        List<String> words = split(line);
        String rest = line.substring(words.get(0).length()).trim();
        switch (words.get(0)) {
            case "launch": // the launcher icon
                open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
                break;
            case "wait":
                // Real time passes as well as looper time, in 50 ms steps, so that SDK threads can
                // run between the main looper's tasks.
                for (long left = Long.parseLong(rest); left > 0; left -= 50) {
                    long ms = Math.min(50, left);
                    Thread.sleep(ms);
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
                    settle();
                }
                break;
            case "click":
                String text = rest.startsWith("\"") ? split(rest).get(0) : rest;
                View v = find(topWindow(), text);
                if (v == null) {
                    System.out.println("no visible view with text \"" + text + "\"");
                    break;
                }
                while (!v.isClickable() && v.getParent() instanceof View) {
                    v = (View) v.getParent();
                }
                v.performClick();
                break;
            case "back":
                Dialog d = topDialog();
                for (int action : new int[] {KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
                    KeyEvent key = new KeyEvent(action, KeyEvent.KEYCODE_BACK);
                    if (d != null) {
                        d.dispatchKeyEvent(key);
                    } else if (current() != null) {
                        current().dispatchKeyEvent(key);
                    }
                }
                break;
            case "screen":
                Dialog top = topDialog();
                System.out.println("window " + (top != null ? top.getClass().getName()
                        : current() != null ? current().getClass().getName() : "none"));
                dump(topWindow(), "  ");
                break;
            default:
                call(words.get(0), words.subList(1, words.size()));
        }
    }

    /** Calls a public static method of com.games.gp.sdks.CLASS the way Unity does, picking it by name and count. */
    private void call(String target, List<String> args) throws Exception {
        int dot = target.lastIndexOf('.');
        Class<?> cls = Class.forName("com.games.gp.sdks." + target.substring(0, dot));
        String name = target.substring(dot + 1);
        for (Method m : cls.getMethods()) {
            if (!m.getName().equals(name) || m.getParameterCount() != args.size()
                    || !Modifier.isStatic(m.getModifiers())) {
                continue;
            }
            Object[] values = new Object[args.size()];
            try {
                for (int i = 0; i < values.length; i++) {
                    values[i] = convert(m.getParameterTypes()[i], args.get(i));
                }
            } catch (IllegalArgumentException e) {
                continue;
            }
            Object result = m.invoke(null, values);
            if (m.getReturnType() != void.class) {
                System.out.println("= " + result);
            }
            return;
        }
        System.out.println("no static method " + target + " taking " + args.size() + " arguments like " + args);
    }

    private Object convert(Class<?> type, String s) {
        if (s.equals("null") && !type.isPrimitive()) {
            return null;
        }
        if (s.equals("@activity") && current() != null && type.isInstance(current())) {
            return current();
        }
        if (type == String.class) {
            return s;
        }
        if (type == String[].class) {
            return s.split(",");
        }
        if (s.equals("true") || s.equals("false")) {
            if (type == boolean.class || type == Boolean.class) {
                return Boolean.valueOf(s);
            }
            throw new IllegalArgumentException(s);
        }
        if (type == int.class || type == Integer.class) {
            return Integer.valueOf(s);
        }
        if (type == long.class || type == Long.class) {
            return Long.valueOf(s);
        }
        if (type == float.class || type == Float.class) {
            return Float.valueOf(s);
        }
        if (type == double.class || type == Double.class) {
            return Double.valueOf(s);
        }
        throw new IllegalArgumentException(s); // NumberFormatException is one too
    }

    /** Runs the main looper, builds each activity the app started, ends finished ones, prints toasts and dialogs. */
    private void settle() {
        boolean changed = true;
        while (changed) {
            shadowOf(Looper.getMainLooper()).idle();
            changed = false;
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null) {
                open(next);
                changed = true;
            }
            for (ActivityController<? extends Activity> c : new ArrayList<>(activities)) {
                if (c.get().isFinishing()) {
                    boolean wasTop = c == activities.get(activities.size() - 1);
                    System.out.println("finish " + c.get().getClass().getName());
                    if (wasTop) {
                        c.pause();
                    }
                    c.stop().destroy();
                    activities.remove(c);
                    if (wasTop && !activities.isEmpty()) {
                        activities.get(activities.size() - 1).restart().resume();
                    }
                    changed = true;
                }
            }
            report();
        }
    }

    private void open(Intent intent) {
        ComponentName c = intent.getComponent();
        Class<?> cls = null;
        try {
            cls = c == null ? null : Class.forName(c.getClassName());
        } catch (ClassNotFoundException e) {
            // printed below
        }
        // An intent naming no activity class of this app is only printed and not opened. On a
        // device, Android would open the matching app, such as Google Play for a store link.
        if (cls == null || !Activity.class.isAssignableFrom(cls)) {
            System.out.println("startActivity " + intent + (intent.getExtras() != null ? " " + intent.getExtras() : ""));
            return;
        }
        ActivityController<? extends Activity> prev = activities.isEmpty() ? null
                : activities.get(activities.size() - 1);
        if (prev != null) {
            prev.pause();
        }
        System.out.println("activity " + cls.getName());
        activities.add(Robolectric.buildActivity(cls.asSubclass(Activity.class), intent).setup());
        if (prev != null && !prev.get().isFinishing()) {
            prev.stop();
        }
    }

    private void report() {
        List<Toast> toasts = shadowOf(app).getShownToasts();
        for (; toastsSeen < toasts.size(); toastsSeen++) {
            Toast t = toasts.get(toastsSeen);
            String text = ReflectionHelpers.getField(Shadow.extract(t), "text");
            System.out.println("toast " + (text != null ? text : texts(t.getView())));
        }
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (; dialogsSeen < dialogs.size(); dialogsSeen++) {
            Dialog d = dialogs.get(dialogsSeen);
            System.out.println("dialog " + d.getClass().getName() + " " + texts(d.getWindow().getDecorView()));
        }
    }

    private Activity current() {
        return activities.isEmpty() ? null : activities.get(activities.size() - 1).get();
    }

    private Dialog topDialog() {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (dialogs.get(i).isShowing()) {
                return dialogs.get(i);
            }
        }
        return null;
    }

    private View topWindow() {
        Dialog d = topDialog();
        if (d != null) {
            return d.getWindow().getDecorView();
        }
        return current() == null ? null : current().getWindow().getDecorView();
    }

    private static View find(View v, String text) {
        if (v == null || v.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static String texts(View v) {
        StringBuilder sb = new StringBuilder("[");
        collect(v, sb);
        return sb.append("]").toString();
    }

    private static void collect(View v, StringBuilder sb) {
        if (v == null || v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            sb.append(sb.length() > 1 ? " | " : "").append(oneLine(((TextView) v).getText()));
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), sb);
            }
        }
    }

    private static void dump(View v, String indent) {
        if (v == null || v.getVisibility() != View.VISIBLE) {
            return;
        }
        String line = indent + v.getClass().getSimpleName();
        if (v.getId() != View.NO_ID) {
            try {
                line += " #" + v.getResources().getResourceEntryName(v.getId());
            } catch (Exception e) {
                line += " #" + v.getId();
            }
        }
        if (v instanceof TextView) {
            line += " \"" + oneLine(((TextView) v).getText()) + "\"";
        }
        if (v instanceof WebView) {
            line += " url " + shadowOf((WebView) v).getLastLoadedUrl();
        }
        System.out.println(line + (v.hasOnClickListeners() ? " (clickable)" : ""));
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                dump(((ViewGroup) v).getChildAt(i), indent + "  ");
            }
        }
    }

    private static String oneLine(CharSequence text) {
        return text.toString().replace("\n", "\\n");
    }

    /** The trimmed lines of a file, without empty lines and "#" comments. */
    private static List<String> lines(String file) throws Exception {
        List<String> lines = new ArrayList<>();
        for (String line : Files.readAllLines(new File(file).toPath())) {
            line = line.trim();
            if (!line.isEmpty() && !line.startsWith("#")) {
                lines.add(line);
            }
        }
        return lines;
    }

    /** Splits a line at spaces; "double quotes" keep spaces inside one argument, where \" and \\ stand for " and \. */
    private static List<String> split(String line) {
        List<String> words = new ArrayList<>();
        StringBuilder w = new StringBuilder();
        boolean quoted = false;
        boolean any = false;
        boolean escaped = false;
        for (char ch : line.toCharArray()) {
            if (escaped || (ch == '\\' && quoted)) {
                if (escaped) {
                    w.append(ch);
                }
                escaped = !escaped;
            } else if (ch == '"') {
                quoted = !quoted;
                any = true;
            } else if (ch == ' ' && !quoted) {
                if (any) {
                    words.add(w.toString());
                }
                w.setLength(0);
                any = false;
            } else {
                w.append(ch);
                any = true;
            }
        }
        if (any) {
            words.add(w.toString());
        }
        return words;
    }
}
