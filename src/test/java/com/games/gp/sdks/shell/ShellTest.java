package com.games.gp.sdks.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;

import com.games.gp.sdks.SDKMainActivity;
import com.games.gp.sdks.SdkTestBase;
import com.games.gp.sdks.account.Global;
import com.games.gp.sdks.ad.AdSDKApi;
import com.games.gp.sdks.ad.util.DataCenter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowInstrumentation;

import java.time.Duration;
import java.util.Arrays;

/** The launcher: ShellMainActivity shows the cached promoted games or enters the game. */
public class ShellTest extends SdkTestBase {
    /** The game of stubs/server/replies/apporder/gmgADIssue2.json (isShow 1, show_times 5, autoCloseTime 10). */
    private static final String SERVER_GAME = "Space Run";
    private static final String MOON = "[{\"id\":2,\"name\":\"Moon Jump\",\"packageName\":\"com.example.moonjump\","
            + "\"downloadUrl\":\"com.example.moonjump\"}]";
    private Application app;

    @Before
    public void googlePlayAndNoGameRunning() {
        app = RuntimeEnvironment.getApplication();
        // Google Play is installed so that a click on a game targets com.android.vending.
        PackageInfo play = new PackageInfo();
        play.packageName = "com.android.vending";
        shadowOf(app.getPackageManager()).installPackage(play);
        // An earlier test's game activity stays in AdSDKApi's static field; end it as Android does.
        Activity left = AdSDKApi.GetContext();
        if (left != null && !left.isDestroyed()) {
            ShadowInstrumentation.getInstrumentation().callActivityOnDestroy(left);
        }
        // The shared preferences are initialised after the static reset and before any cache()
        // writes.
        newProcess();
        DataCenter.InitSp(app);
    }

    /** What a new process starts with: no game activity, no SDK context. */
    private void newProcess() {
        // Static fields outlive a test in the same JVM, so they are cleared by hand.
        SDKMainActivity.mainAct = null;
        Global.gameContext = null;
    }

    private void cache(int isShow, int shown, int showTimes, int autoClose, String games) {
        DataCenter.SetIntToSp("isShow", isShow);
        // This counts the launches that already showed the shell.
        DataCenter.SetIntToSp("already_show_times_shell", shown);
        DataCenter.SetIntToSp("show_times", showTimes);
        DataCenter.SetIntToSp("autoCloseTime", autoClose);
        DataCenter.SetStringToSp(ShellManager.KEY_GAMES, games);
    }

    /** Starts the app from the launcher, as Android does. */
    private ShellMainActivity launch() {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(ShellMainActivity.class.getName(), launcher.getComponent().getClassName());
        // setup() creates, starts and resumes the activity. idle(0) then runs the tasks it posted
        // to the main looper.
        ShellMainActivity shell = Robolectric.buildActivity(ShellMainActivity.class, launcher).setup().get();
        idle(0);
        return shell;
    }

    private Intent assertEnteredGame(ShellMainActivity shell) {
        Intent next = shadowOf(app).getNextStartedActivity();
        assertNotNull("game not started", next);
        assertEquals(SDKMainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue("shell not finished", shell.isFinishing());
        return next;
    }

    private View assertShellShows(ShellMainActivity shell, String game) {
        assertNull("left the shell", shadowOf(app).getNextStartedActivity());
        assertFalse(shell.isFinishing());
        View root = shell.getWindow().getDecorView();
        assertNotNull("no " + game, find(root, game));
        View play = find(root, "Play");
        assertNotNull("no Play", play);
        return play;
    }

    /** No server: the refresh fails, so the cached config stays as the test set it. */
    private static void offline() {
        System.setProperty("gp.server", "http://127.0.0.1:1");
    }

    /** Waits for the SDK's threads (the shell's refresh, the ad config load) to end while the server is up. */
    @After
    public void awaitThreads() throws InterruptedException {
        // Joins every thread that has an SDK frame on its stack, waiting at most 5 s for each one.
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t != Thread.currentThread() && Arrays.toString(t.getStackTrace()).contains("com.games.gp.sdks.")) {
                t.join(5000);
            }
        }
    }

    @Test
    public void launcherWithoutShellDataEntersGameAtOnce() throws InterruptedException {
        // With an empty game list, the game starts at once even though isShow is 1.
        cache(1, 0, 999, 99999, "[]");
        Intent game = assertEnteredGame(launch());
        ActivityController<SDKMainActivity> act = Robolectric.buildActivity(SDKMainActivity.class, game).setup();
        assertSame(act.get(), AdSDKApi.GetContext());
        // Back out of the game; the process stays, and the next start enters the game again.
        act.pause().stop().destroy();
        // The server is up here, so the refresh may have stored its own config. The cache is
        // therefore written again before the second launch.
        awaitThreads();
        cache(1, 0, 999, 99999, "[]");
        assertEnteredGame(launch());
    }

    @Test
    public void cachedShellDataShowsGamesAndPlayEntersGame() {
        offline();
        cache(1, 0, 999, 99999, MOON);
        ShellMainActivity shell = launch();
        View play = assertShellShows(shell, "Moon Jump");
        find(shell.getWindow().getDecorView(), "Moon Jump").performClick();
        Intent store = shadowOf(app).getNextStartedActivity();
        assertEquals("market://details?id=com.example.moonjump", String.valueOf(store.getData()));
        assertEquals("com.android.vending", store.getPackage());
        play.performClick();
        idle(0);
        assertEnteredGame(shell);
    }

    @Test
    public void hiddenOrShownEnoughEntersGameAtOnce() {
        offline();
        cache(0, 0, 5, 99999, MOON);
        assertEnteredGame(launch());
        // With 4 of 5 shows used, this launch is the fifth show and the next one goes straight to
        // the game.
        cache(1, 4, 5, 99999, MOON);
        newProcess();
        assertShellShows(launch(), "Moon Jump"); // the fifth show
        newProcess();
        assertEnteredGame(launch());
    }

    @Test
    public void backOrTimeoutEntersGame() {
        offline();
        // autoCloseTime is in seconds. With 3, nothing is started after 2 s, and the game starts
        // after the third second.
        cache(1, 0, 5, 3, MOON);
        ShellMainActivity shell = launch();
        assertShellShows(shell, "Moon Jump");
        shell.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle(0);
        assertEnteredGame(shell);

        newProcess();
        shell = launch();
        assertShellShows(shell, "Moon Jump");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull(shadowOf(app).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEnteredGame(shell);
    }

    @Test
    public void refreshStoresServerConfigForNextLaunch() throws InterruptedException {
        // No offline() here, so the refresh reaches the server and its values are read back below.
        cache(0, 0, 999, 99999, "[]");
        assertEnteredGame(launch());
        awaitThreads();
        assertEquals(1, DataCenter.GetIntFromSp("isShow", -1));
        assertEquals(5, DataCenter.GetIntFromSp("show_times", -1));
        assertEquals(10, DataCenter.GetIntFromSp("autoCloseTime", -1));
        newProcess();
        assertShellShows(launch(), SERVER_GAME);
    }
}
