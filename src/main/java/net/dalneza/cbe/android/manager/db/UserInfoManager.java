package net.dalneza.cbe.android.manager.db;

import android.database.Cursor;

/**
 * Keeps what the app knows of its school, in the userinfo table.
 */
public class UserInfoManager {

    private static final String LOGO_SEKOLAH = "logosekolah";

    public static void saveLogoSekolah(String logoBase64) {
        DbManager.getConnection().execSQL("INSERT OR REPLACE INTO userinfo (name, value) VALUES (?, ?)",
                new Object[] { LOGO_SEKOLAH, logoBase64 });
    }

    /**
     * The school logo as base64 PNG, or null when none was saved.
     */
    public static String getLogoSekolah() {
        Cursor cursor = DbManager.getConnection().rawQuery("SELECT value FROM userinfo WHERE name = ?",
                new String[] { LOGO_SEKOLAH });
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }
}
