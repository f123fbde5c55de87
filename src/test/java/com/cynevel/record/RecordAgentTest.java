/*
 * A stub statistics server is started once per class. The agent's records are checked by polling
 * the stub's shared record list for this device's user id. The main looper runs on a paused clock,
 * so idle moves time forward to fire the agent's delayed posts. Each test begins after an exit and
 * a clear, and the static flags are reset afterwards.
 */
package com.cynevel.record;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Build;
import android.os.Looper;

import com.cynevel.record.constant.NetConstant;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import stubserver.StatsStub;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class RecordAgentTest {
    private static final String INFO = "/Statistics/uploadInfo", OP = "/Statistics/uploadOpData";
    private final Context cx = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void server() throws Exception {
        // One server on a fixed port serves every test in the class.
        StubServer.start(StubServer.DEFAULT_PORT);
    }

    @Before
    public void clear() {
        RecordAgent.exit(); // in case another test left the agent running; its records carry another user id
        StatsStub.RECORDS.clear();
    }

    @After
    public void flags() {
        // The flags are static, so true values from the URL test would otherwise carry into other
        // tests.
        RecordAgent.setQP(false);
        RecordAgent.setOnlineGame(false);
    }

    @Test
    public void initSendsDeviceRecordThenA1AfterFiveSeconds() throws Exception {
        RecordAgent.init(cx);
        Map<String, String> info = await(1).get(0);
        assertEquals(INFO, info.get("s"));
        assertEquals(cx.getPackageName(), info.get("package"));
        assertEquals(Build.MODEL, info.get("model"));
        assertEquals(Build.VERSION.RELEASE, info.get("os"));
        assertEquals("mobile", info.get("network"));
        // At 4.9 s of looper time a1 is still not due; the real sleep gives a send that came too
        // early the time to arrive before the count is checked.
        idle(4900);
        Thread.sleep(300);
        assertEquals(1, await(1).size());
        // The last 100 ms reaches 5 s and fires the delayed a1.
        idle(100);
        Map<String, String> a1 = await(2).get(1);
        assertEquals(OP, a1.get("s"));
        assertEquals("a1", a1.get("op"));
        // Exit sends a third record, "exit".
        exitAndAwait(3);
    }

    @Test
    public void initOnlyOnceUntilExit() throws Exception {
        RecordAgent.init(cx);
        RecordAgent.init(cx);
        idle(5000);
        // Index 1 is still a1, so the second init sent no extra info record.
        assertEquals("a1", exitAndAwait(3).get(1).get("op"));
        RecordAgent.init(cx);
        idle(5000);
        // After exit, a new init sends a fresh info record at index 3, and the records then run
        // info, a1, exit, info, a1, exit.
        assertEquals(INFO, exitAndAwait(6).get(3).get("s"));
        RecordAgent.init(cx);
        // An exit straight after init adds only info and exit, which brings the total to 8.
        exitAndAwait(8);
        idle(5000); // the a1 of a session that has ended is not sent
        Thread.sleep(300);
        assertEquals(8, await(8).size());
    }

    @Test
    public void urlChoiceByQpThenOnlineFlags() {
        String plain = "https://uc.record-stats.example/api.php?s=", other = "https://uc.online-stats.example/api.php?s=";
        // With both flags off, the record host is used. Either flag on its own switches both URLs,
        // as the last assertion shows with only QP set.
        assertEquals(plain + INFO, NetConstant.getUrlInit());
        assertEquals(plain + OP, NetConstant.getUrlOP());
        RecordAgent.setOnlineGame(true);
        assertEquals(other + INFO, NetConstant.getUrlInit());
        RecordAgent.setQP(true);
        assertEquals(other + OP, NetConstant.getUrlOP());
        RecordAgent.setOnlineGame(false);
        assertEquals(other + INFO, NetConstant.getUrlInit());
    }

    private static void idle(long ms) {
        // Runs the main-looper tasks that fall due within ms of virtual time, without waiting in
        // real time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private List<Map<String, String>> exitAndAwait(int n) throws InterruptedException {
        RecordAgent.exit();
        List<Map<String, String>> r = await(n);
        // The newest record must be the exit.
        assertEquals("exit", r.get(n - 1).get("op"));
        return r;
    }

    /** The records sent with this device's user id (kept in preferences): n of them must arrive. */
    private List<Map<String, String>> await(int n) throws InterruptedException {
        List<Map<String, String>> r = new ArrayList<>();
        // Polls up to 100 times at 50 ms, about 5 s, and rebuilds the list each round because
        // records keep arriving.
        for (int i = 0; i < 100 && r.size() < n; i++) {
            Thread.sleep(50);
            r.clear();
            synchronized (StatsStub.RECORDS) {
                for (Map<String, String> rec : StatsStub.RECORDS) {
                    // Records with another user id, such as those left from earlier sessions, are
                    // ignored.
                    if (rec.get("uid").equals(RecordAgent.getAuit(cx))) {
                        r.add(rec);
                    }
                }
            }
        }
        // Passes with n or more records; exact counts are checked by callers through size.
        assertTrue("records: " + StatsStub.RECORDS, r.size() >= n);
        return r;
    }
}
