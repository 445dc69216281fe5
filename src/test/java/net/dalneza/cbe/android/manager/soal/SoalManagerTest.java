/*
 * Tests SoalManager's question storage and image lookup against a fresh database, using a session
 * parsed from JSON with user siswa01 and Info DB1. One test asks for a question that was never
 * stored. The other stores a question whose image text does not decode, then reads it back.
 * Lookups pass "DB1", question id 9, the id 99 that is saved as idujianserta, the number 1 and the
 * question type.
 */
package net.dalneza.cbe.android.manager.soal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.database.DatabaseUtils;
import android.graphics.Bitmap;

import net.dalneza.cbe.android.TestSupport;
import net.dalneza.cbe.android.data.cbe.EJenisSoal;
import net.dalneza.cbe.android.data.cbe.LoadSoalData;
import net.dalneza.cbe.android.data.protocol.AndroidSession;
import net.dalneza.cbe.android.manager.db.DbManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SoalManagerTest {
    private SoalManager _manager;

    @Before
    public void setUp() {
        // A fresh database for each test means the row count in the second test cannot include
        // rows left by another test.
        TestSupport.freshDatabase();
        AndroidSession session = AndroidSession.fromJson("{\"UserId\":\"siswa01\",\"Info\":\"DB1\"}");
        _manager = new SoalManager(RuntimeEnvironment.getApplication(), session);
    }

    @Test
    public void missingQuestionGivesPlaceholderWhenBlindAndNullOtherwise() {
        // With the last flag true, a missing question still yields a bitmap 400 pixels wide; with
        // false, and for the explanation image, the result is null.
        Bitmap blind = _manager.getSoalBitmap("DB1", 9, 99, 1, EJenisSoal.PilihanGanda, true);
        assertEquals(400, blind.getWidth());
        assertNull(_manager.getSoalBitmap("DB1", 9, 99, 1, EJenisSoal.PilihanGanda, false));
        assertNull(_manager.getPenjelasanBitmap("DB1", 9, 99, 1, EJenisSoal.PilihanGanda));
    }

    @Test
    public void savingAQuestionTwiceLeavesOneRowWithBlankImagesForBadText() {
        LoadSoalData item = LoadSoalData.fromJson("{\"IdSoal\":9,\"Departemen\":\"SMA\",\"Pelajaran\":\"P\"," +
                "\"Tingkat\":\"X\",\"Semester\":\"S\",\"Kategori\":\"K\",\"Indikator\":\"I\",\"Tema\":\"T\"," +
                "\"Soal\":\"abcde\",\"SoalThumb\":\"abcde\",\"Penjelasan\":\"abcde\"}");
        // Saving the same item twice must not duplicate it: the count query below expects exactly
        // one row for idsoal 9 and idujianserta 99.
        _manager.saveSoalToDb2("siswa01", 99, item);
        _manager.saveSoalToDb2("siswa01", 99, item);

        assertEquals(1, DatabaseUtils.longForQuery(DbManager.getConnection(),
                "SELECT COUNT(*) FROM soal WHERE idsoal = 9 AND idujianserta = 99", null));
        // "abcde" does not decode as an image, yet the stored question still yields a 2-pixel
        // bitmap for both the full image and the thumbnail, not null as in the missing case.
        Bitmap soal = _manager.getSoalBitmap("DB1", 9, 99, 1, EJenisSoal.PilihanGanda, false);
        assertNotNull(soal);
        assertEquals(2, soal.getWidth());
        assertEquals(2, _manager.getSoalThumbBitmap("DB1", 9, 99, 1, EJenisSoal.PilihanGanda).getHeight());
    }
}
