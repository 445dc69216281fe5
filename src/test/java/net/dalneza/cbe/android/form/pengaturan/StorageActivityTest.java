/*
 * Tests the Hapus Soal button of the storage screen, which deletes the session user's stored
 * questions that have rmflag 1, the session's dbid and an age over 30 days. Each test starts from
 * a fresh database holding three rows that do not qualify. The assertions count rows by user,
 * dbid, age and rmflag to show which rows survive. No server is started because nothing here makes
 * a request.
 */
package net.dalneza.cbe.android.form.pengaturan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.os.Looper;
import android.widget.TextView;

import net.dalneza.cbe.android.R;
import net.dalneza.cbe.android.TestSupport;
import net.dalneza.cbe.android.manager.db.DbManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class StorageActivityTest {
    private StorageActivity _activity;

    @Before
    public void setUp() {
        TestSupport.freshDatabase();
        // Recent rows of siswa01 plus a 40-day-old row of a different user, siswa02, so none of
        // them qualifies.
        insert("siswa01", "SMADALNEZA01", "-1 days", 1);
        insert("siswa01", "SMADALNEZA01", "-5 days", 1);
        insert("siswa02", "SMADALNEZA01", "-40 days", 1);
    }

    private static void insert(String userid, String dbid, String age, int rmflag) {
        // zeroblob(50000) gives each row a 50000-byte blob that counts toward the storage size,
        // and DATETIME('now', age) moves tanggal back by the given offset.
        DbManager.getConnection().execSQL("INSERT INTO soal (userid, idsoal, idujianserta, dbid, soal, tanggal, rmflag) " +
                "VALUES (?, 1, 1, ?, zeroblob(50000), DATETIME('now', ?), ?)", new Object[] { userid, dbid, age, rmflag });
    }

    private static long count(String where) {
        // where is pasted into the SQL text, so it should only hold the fixed conditions written
        // in these tests.
        return DatabaseUtils.longForQuery(DbManager.getConnection(), "SELECT COUNT(*) FROM soal WHERE " + where, null);
    }

    private AlertDialog clickHapus() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StorageActivity.class);
        intent.putExtra("session", TestSupport.SESSION);
        _activity = Robolectric.buildActivity(StorageActivity.class, intent).setup().get();
        _activity.findViewById(R.id.btHapusSoal).performClick();
        // Idling runs whatever the click posted before the latest alert is read.
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void hapusThenOkRemovesOnlyTheUsersOldQuestions() {
        // Of these four rows, only the -31 and the first -90 day rows qualify; the rmflag 0 row
        // and the DBLAIN row must remain.
        insert("siswa01", "SMADALNEZA01", "-31 days", 1);
        insert("siswa01", "SMADALNEZA01", "-90 days", 1);
        insert("siswa01", "SMADALNEZA01", "-90 days", 0);
        insert("siswa01", "DBLAIN", "-90 days", 1);

        AlertDialog confirm = clickHapus();
        // Count 2 = the -31 and -90 day rows; the setup rows at -1 and -5 days are too new.
        assertTrue(shadowOf(confirm).getMessage().toString().startsWith("Ada 2 data soal"));
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(0, count("userid = 'siswa01' AND dbid = 'SMADALNEZA01' AND rmflag = 1 AND tanggal < DATETIME('now', '-30 days')"));
        // Three rows remain for siswa01 in SMADALNEZA01: those at -1 and -5 days and the rmflag 0
        // row.
        assertEquals(3, count("userid = 'siswa01' AND dbid = 'SMADALNEZA01'"));
        assertEquals(1, count("rmflag = 0"));
        assertEquals(1, count("userid = 'siswa02'"));
        assertEquals(1, count("dbid = 'DBLAIN'"));
        String size = ((TextView) _activity.findViewById(R.id.tvStorageSize)).getText().toString();
        // The size text must be refreshed after deleting, in a form such as 98.4 KB: digits, one
        // decimal place, then a unit.
        assertTrue(size, size.matches("\\d+\\.\\d (Bytes|KB|MB)"));
    }

    @Test
    public void hapusWithNoOldQuestionShowsInformationAndRemovesNothing() {
        // With only the setup rows present, the click shows an information box instead of the
        // confirmation.
        AlertDialog box = clickHapus();

        assertEquals("Belum ada data soal yang sesuai kriteria yang dapat dihapus!", shadowOf(box).getMessage().toString());
        // 1 = 1 counts every row, so all three setup rows are still there.
        assertEquals(3, count("1 = 1"));
    }
}
