package net.dalneza.cbe.android.form.pilihujian;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.util.Base64;
import android.widget.TextView;

import net.dalneza.cbe.android.R;
import net.dalneza.cbe.android.TestSupport;
import net.dalneza.cbe.android.data.cbe.LoadSoalData;
import net.dalneza.cbe.android.form.ujianoffline.BatchDaftarUjianOfflineActivity;
import net.dalneza.cbe.android.form.ujianoffline.BatchDaftarUjianOfflineActivityTest;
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

@RunWith(RobolectricTestRunner.class)
public class DownloadUjianOfflineActivityTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.freshDatabase();
        TestSupport.startServer();
        AppPref.SaveIpCbeServer(RuntimeEnvironment.getApplication(), "127.0.0.1");
    }

    @After
    public void tearDown() throws Exception {
        TestSupport.stopServer();
    }

    @Test
    public void downloadStoresEveryQuestionAndTheListThenShowsItDone() throws Exception {
        BatchDaftarUjianOfflineActivity list = BatchDaftarUjianOfflineActivityTest.openList(4);
        ActivityController<DownloadUjianOfflineActivity> controller = Robolectric.buildActivity(
                DownloadUjianOfflineActivity.class, BatchDaftarUjianOfflineActivityTest.downloadMatematika(list)).setup();
        TextView status = (TextView) controller.get().findViewById(R.id.tvDownloadStatus);
        TestSupport.waitFor(() -> status.getText().toString().startsWith("Download soal selesai"), 60000);
        controller.destroy();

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
        assertEquals(1, DatabaseUtils.longForQuery(DbManager.getConnection(),
                "SELECT downloadstatus FROM offlineujian WHERE idujianserta = 1101", null));

        BatchDaftarUjianOfflineActivity again = BatchDaftarUjianOfflineActivityTest.openList(4);
        assertEquals("\u2713", BatchDaftarUjianOfflineActivityTest.cell(again, 1, 1).getText().toString());
        assertEquals("Soal Ujian Khusus Matematika Bab 3 sudah di download",
                shadowOf(BatchDaftarUjianOfflineActivityTest.clickExam(again, 1)).getMessage().toString());
    }
}
