/*
 * The README's start command: starts the stub server and launches the game's launcher activity
 * under Robolectric from create to resume, as tapping the icon does, prints what happened (the
 * log, then what the game answers Unity) and stops.
 *   mvn -B -q test-compile exec:exec@launch -Dlaunch=launch.StartGame
 * The activity is the one the manifest names and its methods are called by name, as Unity calls them.
 */
package launch;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;

import stubserver.StatsStub;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class StartGame {
    @Test
    public void start() throws Exception {
        ShadowLog.stream = System.out;
        StubServer.start(StubServer.DEFAULT_PORT);
        try {
            Application app = RuntimeEnvironment.getApplication();
            Intent icon = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            System.out.println("== tapping the icon: " + icon.getComponent().getClassName());
            Class<? extends Activity> cls = Class.forName(icon.getComponent().getClassName()).asSubclass(Activity.class);
            Activity game = Robolectric.buildActivity(cls, icon).setup().get();
            for (int i = 0; i < 40; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(50);
            }
            System.out.println("== " + cls.getSimpleName() + " created, started and resumed");
            System.out.println("== GetChannel: " + call(game, "GetChannel") + ", GetAppKey: " + call(game, "GetAppKey"));
            System.out.println("== stats records RecordAgent sent: " + StatsStub.RECORDS);
            boolean battery = false;
            for (ShadowApplication.Wrapper w : shadowOf(app).getRegisteredReceivers()) {
                battery |= w.getIntentFilter().hasAction(Intent.ACTION_BATTERY_CHANGED);
            }
            System.out.println("== battery receiver registered: " + battery + ", GetBatteryLevel: " + call(game, "GetBatteryLevel"));
            System.out.println("== GetNotchSupportInfo: " + call(game, "GetNotchSupportInfo"));
            System.out.println("== permissions requested: "
                    + Arrays.toString(shadowOf(game).getLastRequestedPermission().requestedPermissions));
        } finally {
            StubServer.stop();
        }
    }

    private static Object call(Activity game, String method) throws Exception {
        return game.getClass().getMethod(method).invoke(game);
    }
}
