package net.dalneza.cbe.android;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import net.dalneza.cbe.android.data.protocol.AndroidDataProtocol;
import net.dalneza.cbe.android.manager.db.DbManager;

import org.robolectric.RuntimeEnvironment;

/**
 * Starts and stops the CBE Server stand-in (stubs/cbe_server.py) on port 8104, and runs the main
 * looper until a condition holds.
 */
public class TestSupport {
    /**
     * A JSON session for user siswa01 with Info SMADALNEZA01, the same values the login test
     * expects the server to return.
     */
    public static final String SESSION = "{\"UserId\":\"siswa01\",\"Info\":\"SMADALNEZA01\"}";
    private static Process _server;

    /** Closes the database of an earlier test, so that this test's application gets its own. */
    public static void freshDatabase() {
        if (DbManager.getConnection() != null)
            DbManager.getConnection().close();
        DbManager.connect(RuntimeEnvironment.getApplication());
    }

    public static void startServer() throws Exception {
        // Needs python3 on the path and the project root as the working directory, so that the
        // relative script and log paths resolve; error output goes into the same log file.
        _server = new ProcessBuilder("python3", "stubs/cbe_server.py", "8104")
                .redirectOutput(new File("target/cbe_server.log")).redirectErrorStream(true).start();
        // Tries to connect up to 100 times at 50 ms intervals, about five seconds in all.
        // try-with-resources closes each successful probe socket at once.
        for (int i = 0; i < 100; i++) {
            try (Socket socket = new Socket("127.0.0.1", 8104)) {
                return;
            } catch (Exception ex) {
                Thread.sleep(50);
            }
        }
        throw new IllegalStateException("CBE Server stand-in did not start");
    }

    public static void stopServer() throws Exception {
        if (_server != null) {
            // waitFor makes sure the process has ended before the next test starts a new one on
            // the same port; the null check lets stopServer run twice.
            _server.destroy();
            _server.waitFor();
            _server = null;
        }
    }

    /** Runs the main looper, clock and all, so that HttpManager's replies arrive, until the condition holds. */
    public static void waitFor(BooleanSupplier condition, long timeoutMs) throws Exception {
        // Real time sets the limit, while idleFor also moves Robolectric's simulated clock on by
        // 20 ms each round so that delayed posts run.
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            // The condition is checked after each pass, so a timeout of 0 still runs the looper
            // once; tests use waitFor(() -> true, 0) to flush pending work.
            if (condition.getAsBoolean())
                return;
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out");
            // Real sleep gives background threads time to post their replies to the looper.
            Thread.sleep(20);
        }
    }

    /** A request of another client, straight to the stand-in. */
    public static AndroidDataProtocol post(String state, String data) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL("http://127.0.0.1:8104").openConnection();
        conn.setDoOutput(true);
        // A form-encoded body with fixed tag and flag values; state goes in without encoding, so
        // it must contain only URL-safe characters.
        String body = "tag=t&flag=0&state=" + state + "&session=" + URLEncoder.encode(SESSION, "UTF-8")
                + "&data=" + URLEncoder.encode(data, "UTF-8");
        conn.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
        // The reply is parsed as the same protocol JSON that the app receives.
        return AndroidDataProtocol.fromJson(new String(conn.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
    }
}
