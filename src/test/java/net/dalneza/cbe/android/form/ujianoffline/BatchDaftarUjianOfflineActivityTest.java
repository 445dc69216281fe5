package net.dalneza.cbe.android.form.ujianoffline;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;

import net.dalneza.cbe.android.R;
import net.dalneza.cbe.android.TestSupport;
import net.dalneza.cbe.android.data.cbe.LoadSoalData;
import net.dalneza.cbe.android.form.menu.MenuActivity;
import net.dalneza.cbe.android.form.pilihujian.DownloadUjianOfflineActivity;
import net.dalneza.cbe.android.include.AppPref;
import net.dalneza.cbe.android.manager.db.DbManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class BatchDaftarUjianOfflineActivityTest {
    @Before
    public void setUp() throws Exception {
        TestSupport.freshDatabase();
        TestSupport.startServer();
        // Saved after the server is up so that the list's first request reaches it.
        AppPref.SaveIpCbeServer(RuntimeEnvironment.getApplication(), "127.0.0.1");
    }

    @After
    public void tearDown() throws Exception {
        TestSupport.stopServer();
    }

    /** Opens the list as siswa01 and waits until the grid shows the given number of exams. */
    private static BatchDaftarUjianOfflineActivity openList(int rows) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BatchDaftarUjianOfflineActivity.class);
        intent.putExtra("session", TestSupport.SESSION);
        BatchDaftarUjianOfflineActivity activity = Robolectric.buildActivity(BatchDaftarUjianOfflineActivity.class, intent).setup().get();
        // rows + 1 because the grid's first child comes before the exam rows; grid stays null
        // until the layout has content.
        TestSupport.waitFor(() -> grid(activity) != null && grid(activity).getChildCount() == rows + 1, 5000);
        return activity;
    }

    private static ViewGroup grid(BatchDaftarUjianOfflineActivity activity) {
        ViewGroup ly = (ViewGroup) activity.findViewById(R.id.lyBatchDaftarUjianOffline);
        // The grid sits two levels down, as the first child of the first child of
        // lyBatchDaftarUjianOffline; the method returns null while that layout is empty.
        return ly.getChildCount() == 0 ? null : (ViewGroup) ((ViewGroup) ly.getChildAt(0)).getChildAt(0);
    }

    private static TextView cell(BatchDaftarUjianOfflineActivity activity, int row, int column) {
        // Rows and columns count from the grid's first child, so cell(a, 1, 1) is the action cell
        // of the first exam.
        return (TextView) ((ViewGroup) grid(activity).getChildAt(row)).getChildAt(column);
    }

    /** Clicks the exam's button and waits for the dialog that it opens. */
    private static AlertDialog clickExam(BatchDaftarUjianOfflineActivity activity, int row) throws Exception {
        // Comparing against the dialog that was latest before the click detects a new dialog even
        // when an older one is still recorded.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        cell(activity, row, 1).performClick();
        TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != before, 5000);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static Intent downloadMatematika(BatchDaftarUjianOfflineActivity activity) throws Exception {
        AlertDialog confirm = clickExam(activity, 1);
        // Row 1 is the Matematika exam, and its confirmation must name it.
        assertTrue(shadowOf(confirm).getMessage().toString().startsWith("Download soal untuk ujian Ujian Khusus Matematika Bab 3?"));
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent[] next = new Intent[1];
        // Waits for the intent that the confirmed download starts.
        TestSupport.waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null, 5000);
        return next[0];
    }

    @Test
    public void listShowsTheExamsOfTheChosenKind() throws Exception {
        BatchDaftarUjianOfflineActivity activity = openList(4);
        // Expected columns of row 1: number, action, duration with question count, subject and
        // schedule.
        String[] expected = { "1", "Download Soal", "90 menit, 3 soal", "Matematika", "Senin, 3 Maret 2025 07.30-09.00" };
        for (int c = 0; c < expected.length; c++)
            assertEquals(expected[c], cell(activity, 1, c).getText().toString());
        // Row 2 shows its duration with no question count.
        assertEquals("60 menit", cell(activity, 2, 2).getText().toString());
        // A check mark in place of the download action for rows 3 and 4.
        assertEquals("\u2713", cell(activity, 3, 1).getText().toString());
        assertEquals("\u2713", cell(activity, 4, 1).getText().toString());

        // The user-interaction call comes before the spinner change; the test relies on this pair
        // to make the list reload for kind 1.
        activity.onUserInteraction();
        ((Spinner) activity.findViewById(R.id.spJenisUjian)).setSelection(1);
        // Kind 1 lists one exam, so the grid has two children.
        TestSupport.waitFor(() -> grid(activity) != null && grid(activity).getChildCount() == 2, 5000);
        assertEquals("45 menit, 2 soal", cell(activity, 1, 2).getText().toString());
    }

    @Test
    public void downloadAfterConfirmationStoresTheExamAndOpensTheDownload() throws Exception {
        // 1101 is the IdUjianSerta that the server gives for the Matematika exam, IdUjian 201.
        Intent next = downloadMatematika(openList(4));

        assertEquals(DownloadUjianOfflineActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1101, next.getIntExtra("idUjianSerta", 0));
        assertEquals(TestSupport.SESSION, next.getStringExtra("session"));
        // The confirmation must already have written an offlineujian row with downloadstatus 0 and
        // confirmstatus 1.
        Cursor cursor = DbManager.getConnection().rawQuery("SELECT idujianserta, downloadstatus, confirmstatus FROM offlineujian " +
                "WHERE userid = 'siswa01' AND idujian = 201 AND idremedujian = 0 AND dbid = 'SMADALNEZA01'", null);
        assertTrue(cursor.moveToFirst());
        assertEquals(1101, cursor.getInt(0));
        assertEquals(0, cursor.getInt(1));
        assertEquals(1, cursor.getInt(2));
        cursor.close();
    }

    @Test
    public void examAlreadyDoneShowsItsMessageAndSendsNothing() throws Exception {
        BatchDaftarUjianOfflineActivity activity = openList(4);
        // The server is stopped before the click, so any request would fail and bring up
        // infokendala; the assertions show that none was made.
        TestSupport.stopServer();

        AlertDialog box = clickExam(activity, 3);
        // The sleep and the zero-timeout wait let any late failure reach the looper before the
        // checks.
        Thread.sleep(300);
        TestSupport.waitFor(() -> true, 0);

        assertEquals("Ujian Khusus Kimia (sudah selesai) sudah dikerjakan", shadowOf(box).getMessage().toString());
        assertNull(activity.getFragmentManager().findFragmentByTag("infokendala"));
        // The message box must still be the latest dialog, so nothing opened after it.
        assertEquals(box, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void serverRefusalShowsItsReason() throws Exception {
        BatchDaftarUjianOfflineActivity activity = openList(4);
        // Another client claims the same exam first through post, and the server must answer with
        // status 1.
        assertEquals("1", TestSupport.post("InitUjianOffline",
                "{\"IdUjian\":201,\"IdRemedUjian\":0,\"IdUjianSerta\":1101,\"IdJadwalUjian\":301}").Status);

        AlertDialog box = clickExam(activity, 1);

        // The server's refusal text is shown and no download screen starts.
        assertEquals("Soal ujian ini sudah di download di perangkat lain", shadowOf(box).getMessage().toString());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void repliesThatAreNoProtocolLeaveTheExamClickable() throws Exception {
        BatchDaftarUjianOfflineActivity activity = openList(4);
        TextView status = (TextView) activity.findViewById(R.id.tvStatus);
        HttpServer empty = HttpServer.create(new InetSocketAddress("127.0.0.2", 8104), 0);
        empty.createContext("/", exchange -> { exchange.sendResponseHeaders(200, -1); exchange.close(); });
        empty.start();
        try {
            // The permission check, then the download after the confirmation, each get an empty reply.
            AppPref.SaveIpCbeServer(RuntimeEnvironment.getApplication(), "127.0.0.2");
            // A marker text lets the wait see tvStatus cleared once the empty reply is handled.
            status.setText("-");
            cell(activity, 1, 1).performClick();
            TestSupport.waitFor(() -> status.getText().length() == 0, 5000);

            // The address is switched per request: the real server answers the check so that the
            // confirmation appears, and then OK's request goes to the empty server.
            AppPref.SaveIpCbeServer(RuntimeEnvironment.getApplication(), "127.0.0.1");
            AlertDialog confirm = clickExam(activity, 1);
            AppPref.SaveIpCbeServer(RuntimeEnvironment.getApplication(), "127.0.0.2");
            confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            TestSupport.waitFor(() -> status.getText().length() == 0, 5000);

            AppPref.SaveIpCbeServer(RuntimeEnvironment.getApplication(), "127.0.0.1");
            // After both empty replies the exam must still open its confirmation.
            assertTrue(shadowOf(clickExam(activity, 1)).getMessage().toString().startsWith("Download soal untuk ujian"));
        } finally {
            empty.stop(0);
        }
    }

    @Test
    public void menuUtamaOpensTheMenuWithTheSession() throws Exception {
        BatchDaftarUjianOfflineActivity activity = openList(4);
        activity.findViewById(R.id.btMenuUtama).performClick();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MenuActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(TestSupport.SESSION, next.getStringExtra("session"));
    }

    @Test
    public void failedRequestShowsInfoKendala() throws Exception {
        // With the server down, the list's first request fails.
        TestSupport.stopServer();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BatchDaftarUjianOfflineActivity.class);
        intent.putExtra("session", TestSupport.SESSION);
        BatchDaftarUjianOfflineActivity activity = Robolectric.buildActivity(BatchDaftarUjianOfflineActivity.class, intent).setup().get();

        Fragment[] info = new Fragment[1];
        TestSupport.waitFor(() -> (info[0] = activity.getFragmentManager().findFragmentByTag("infokendala")) != null, 5000);
        // Makes sure the found fragment has created its view before that view is read.
        activity.getFragmentManager().executePendingTransactions();

        View view = info[0].getView();
        // Both the dialog's help text and the status line must report the failure.
        assertTrue(((TextView) view.findViewById(R.id.tvInfoKendalaContent)).getText().toString().startsWith("Silahkan tunggu"));
        assertTrue(((TextView) activity.findViewById(R.id.tvStatus)).getText().toString().startsWith("Gagal menghubungi CBE Server"));
    }

    @Test
    public void downloadScreenStoresEveryQuestionAndTheListThenShowsItDone() throws Exception {
        BatchDaftarUjianOfflineActivity list = openList(4);
        ActivityController<DownloadUjianOfflineActivity> controller = Robolectric.buildActivity(
                DownloadUjianOfflineActivity.class, downloadMatematika(list)).setup();
        TextView status = (TextView) controller.get().findViewById(R.id.tvDownloadStatus);
        // Allows up to 60 seconds for all questions to be stored.
        TestSupport.waitFor(() -> status.getText().toString().startsWith("Download soal selesai"), 60000);
        // The screen is destroyed before the checks.
        controller.destroy();

        // Each stored question is compared with the server's reply to a fresh RequestSoal: the
        // soal, soalthumb and penjelasan blobs must equal the base64-decoded fields byte for byte.
        for (int idSoal : new int[] { 501, 502, 503 }) {
            LoadSoalData sent = LoadSoalData.fromJson(TestSupport.post("RequestSoal",
                    "{\"IdUjianSerta\":1101,\"IdSoal\":" + idSoal + "}").Data);
            Cursor cursor = DbManager.getConnection().rawQuery("SELECT soal, soalthumb, penjelasan FROM soal " +
                    "WHERE userid = 'siswa01' AND dbid = 'SMADALNEZA01' AND idujianserta = 1101 AND idsoal = " + idSoal, null);
            assertTrue(cursor.moveToFirst());
            assertArrayEquals(Base64.decode(sent.Soal, Base64.DEFAULT), cursor.getBlob(0));
            assertArrayEquals(Base64.decode(sent.SoalThumb, Base64.DEFAULT), cursor.getBlob(1));
            assertArrayEquals(Base64.decode(sent.Penjelasan, Base64.DEFAULT), cursor.getBlob(2));
            cursor.close();
        }
        // downloadstatus must change from 0 to 1 once the download has finished.
        assertEquals(1, DatabaseUtils.longForQuery(DbManager.getConnection(),
                "SELECT downloadstatus FROM offlineujian WHERE idujianserta = 1101", null));

        // When the list is reopened, row 1 shows the check mark, and clicking it gives the
        // already-downloaded message instead of a confirmation.
        BatchDaftarUjianOfflineActivity again = openList(4);
        assertEquals("\u2713", cell(again, 1, 1).getText().toString());
        assertEquals("Soal Ujian Khusus Matematika Bab 3 sudah di download",
                shadowOf(clickExam(again, 1)).getMessage().toString());
    }

    @Test
    public void closingTheDownloadScreenStopsTheDownload() throws Exception {
        ActivityController<DownloadUjianOfflineActivity> controller = Robolectric.buildActivity(
                DownloadUjianOfflineActivity.class, downloadMatematika(openList(4))).setup();
        String sql = "SELECT COUNT(*) FROM soal WHERE idujianserta = 1101";
        // Waits until exactly one question is stored, then destroys the screen in the middle of
        // the download.
        TestSupport.waitFor(() -> DatabaseUtils.longForQuery(DbManager.getConnection(), sql, null) == 1, 5000);
        controller.destroy();

        // One second of real time plus one looper pass gives a download that is still running the
        // chance to store more; the count must stay at 1.
        Thread.sleep(1000);
        TestSupport.waitFor(() -> true, 0);
        assertEquals(1, DatabaseUtils.longForQuery(DbManager.getConnection(), sql, null));
    }
}
