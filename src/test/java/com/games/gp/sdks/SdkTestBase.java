package com.games.gp.sdks;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.unity3d.player.UnityPlayer;
import com.xiaomi.gamecenter.sdk.MiCommplatform;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import standin.GameServer;

/** Starts the game-server stand-in for each test and lets time pass as the host does. */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {

    @Before
    public void startServer() throws Exception {
        GameServer.start();
        // The stubs are reset so that messages or billing state from an earlier test cannot
        // satisfy this test's checks.
        UnityPlayer.clearMessages();
        BillingClient.reset();
        MiCommplatform.reset();
    }

    @After
    public void stopServer() {
        GameServer.stop();
    }

    /** The game activity, created as Android creates it. */
    protected Activity startGame() {
        Activity activity = Robolectric.buildActivity(SDKMainActivity.class).setup().get();
        idle(0);
        return activity;
    }

    /** Lets ms milliseconds pass: background threads run and the main looper's clock advances. */
    protected void idle(long ms) {
        // This runs once before the loop, so idle(0) still runs the tasks already posted to the
        // main looper.
        shadowOf(Looper.getMainLooper()).idle();
        // Real sleep lets background threads progress, then the looper clock moves by the same
        // step. For example, idle(120) sleeps 50, 50 and 20 ms.
        for (long left = ms; left > 0; left -= 50) {
            try {
                Thread.sleep(Math.min(50, left));
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(50, left)));
        }
    }

    /** Waits up to ms for a Unity message starting with prefix ("object.method(") and returns it, or null. */
    protected String awaitMessage(String prefix, long ms) {
        // Because of left >= 0, ms = 0 still checks once. With 3000 there are 61 checks and 61
        // idles, about 3 s.
        for (long left = ms; left >= 0; left -= 50) {
            for (String m : UnityPlayer.getMessages()) {
                if (m.startsWith(prefix)) {
                    return m;
                }
            }
            idle(50);
        }
        return null;
    }

    /** The Unity messages so far that start with prefix. */
    protected List<String> messages(String prefix) {
        List<String> found = new ArrayList<>();
        for (String m : UnityPlayer.getMessages()) {
            if (m.startsWith(prefix)) {
                found.add(m);
            }
        }
        return found;
    }

    /** Restarts the server stand-in on a copy of its replies in which path answers reply; returns the copy. */
    protected static Path serve(String path, String reply) throws Exception {
        Path from = Paths.get("stubs/server/replies");
        Path copy = Files.createTempDirectory("replies");
        // The whole tree is copied so every other path keeps its stock reply. Directories come
        // before their files in the walk. deleteOnExit removes paths in reverse order of
        // registration, so each file goes before its directory.
        try (Stream<Path> files = Files.walk(from)) {
            for (Path f : (Iterable<Path>) files::iterator) {
                Path to = copy.resolve(from.relativize(f).toString());
                if (Files.isDirectory(f)) {
                    Files.createDirectories(to);
                } else {
                    Files.copy(f, to);
                }
                to.toFile().deleteOnExit();
            }
        }
        Path file = copy.resolve(path + ".json");
        // The path may name a directory the stock replies do not have.
        if (!Files.isDirectory(file.getParent())) {
            Files.createDirectories(file.getParent()).toFile().deleteOnExit();
        }
        Files.write(file, reply.getBytes(StandardCharsets.UTF_8));
        file.toFile().deleteOnExit();
        // The property is set only around this start() call.
        System.setProperty("gp.replies", copy.toString());
        GameServer.start();
        System.clearProperty("gp.replies");
        return copy;
    }

    /** The shown view with that text, or with null the first WebView; null when there is none. */
    protected static View find(View v, String text) {
        // Only shown views count. contentEquals also matches a styled or other CharSequence text.
        if (v.isShown() && (text == null ? v instanceof WebView
                : v instanceof TextView && text.contentEquals(((TextView) v).getText()))) {
            return v;
        }
        // The search is depth-first with children in order, so the first match in that order wins.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
