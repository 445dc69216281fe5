/*
 * Tests that an HttpManager request ends in one of its listener callbacks, with the tag given to
 * setData passed through. OnResponse receives a body when the test server is running on port 8104,
 * and OnError is called when nothing is listening there. The callbacks write into a shared
 * three-slot array, and each test polls that array for up to 5000 after execute rather than
 * reading it at once.
 */
package net.dalneza.cbe.android.manager.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import net.dalneza.cbe.android.TestSupport;
import net.dalneza.cbe.android.data.protocol.AndroidDataProtocol;
import net.dalneza.cbe.android.data.protocol.AndroidState;
import net.dalneza.cbe.android.util.Md5Util;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HttpManagerTest {
    /**
     * Slot 0 holds which callback ran ("response" or "error"), slot 1 the tag, and slot 2 the body
     * or error text. JUnit makes a new instance per test, so the slots start null, and the waitFor
     * conditions rely on that.
     */
    private final String[] _result = new String[3];

    private HttpManager request(int port) {
        HttpManager http = new HttpManager("http://127.0.0.1:" + port, new HttpManagerListener() {
            @Override
            public void OnResponse(String tag, String content) {
                _result[0] = "response";
                _result[1] = tag;
                _result[2] = content;
            }

            @Override
            public void OnError(String tag, String errorInfo, Exception exception) {
                _result[0] = "error";
                _result[1] = tag;
                _result[2] = errorInfo;
            }
        });
        http.SetConnectionTimeOut(2000);
        http.setData("test", String.valueOf(AndroidState.Test), "0", "", "");
        return http;
    }

    @After
    public void tearDown() throws Exception {
        // Stops the server after every test, so closedPortReachesOnError depends on no earlier
        // test's server still listening on 8104.
        TestSupport.stopServer();
    }

    @Test
    public void replyReachesOnResponseWithTagAndBody() throws Exception {
        TestSupport.startServer();
        request(8104).execute();
        TestSupport.waitFor(() -> _result[0] != null, 5000);

        assertEquals("response", _result[0]);
        assertEquals("test", _result[1]);
        // The body is parsed as the protocol envelope; a good reply has Status "1" and a Checksum
        // equal to the MD5 of Data.
        AndroidDataProtocol dp = AndroidDataProtocol.fromJson(_result[2]);
        assertEquals("1", dp.Status);
        assertEquals(Md5Util.Hash(dp.Data), dp.Checksum);
    }

    @Test
    public void closedPortReachesOnError() throws Exception {
        request(8104).execute();
        TestSupport.waitFor(() -> _result[0] != null, 5000);

        assertEquals("error", _result[0]);
        assertEquals("test", _result[1]);
        // Only the start of the error text is checked, so any detail after it may vary.
        assertTrue(_result[2].startsWith("Gagal menghubungi CBE Server"));
    }

    @Test
    public void fromJsonGivesNullForOtherText() {
        // fromJson yields null rather than throwing for text that is not a JSON object, such as an
        // HTML error page or a JSON array.
        assertNull(AndroidDataProtocol.fromJson("<html>502 Bad Gateway</html>"));
        assertNull(AndroidDataProtocol.fromJson("[\"1\",\"x\"]"));
    }
}
