package net.dalneza.cbe.android.form.ujianoffline;

import net.dalneza.cbe.android.data.cbe.UjianData;
import net.dalneza.cbe.android.manager.db.DbManager;

public class UjianOfflineFunc {

    /**
     * Keeps one offlineujian row per user, exam, remedial exam and dbid, replacing any earlier one.
     * The user has confirmed the download before this is called, so confirmstatus is 1; the
     * questions are not stored yet, so downloadstatus is 0.
     */
    public static void SaveUjianOfflineData(String dbid, String userid, UjianData ujianData, String json) {
        Object[] key = new Object[] { userid, ujianData.Info.IdUjian, ujianData.Info.IdRemedUjian, dbid };
        DbManager.getConnection().execSQL("DELETE FROM offlineujian WHERE userid = ? AND idujian = ? " +
                "AND idremedujian = ? AND dbid = ?", key);

        DbManager.getConnection().execSQL("INSERT INTO offlineujian (userid, idujian, idremedujian, idujianserta, " +
                "dbid, ujiandata, downloadstatus, confirmstatus, tanggal) VALUES (?, ?, ?, ?, ?, ?, 0, 1, DATETIME('now'))",
                new Object[] { userid, ujianData.Info.IdUjian, ujianData.Info.IdRemedUjian,
                        ujianData.Info.IdUjianSerta, dbid, json });
    }
}
