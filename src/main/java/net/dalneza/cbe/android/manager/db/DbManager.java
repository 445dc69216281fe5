package net.dalneza.cbe.android.manager.db;

import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's one SQLite database, opened once by connect and shared by every screen.
 */
public class DbManager {

    private static final String DB_NAME = "cbe.db";
    private static final int DB_VERSION = 1;

    private static SQLiteDatabase _connection;

    public static synchronized void connect(Context context) {
        if (_connection != null && _connection.isOpen())
            return;

        _connection = new DbHelper(context.getApplicationContext()).getWritableDatabase();
    }

    public static SQLiteDatabase getConnection() {
        return _connection;
    }

    public static void execNonQuery(String sql) {
        _connection.execSQL(sql);
    }

    public static int execScalarInt(String sql) {
        return (int) DatabaseUtils.longForQuery(_connection, sql, null);
    }

    private static class DbHelper extends SQLiteOpenHelper {

        DbHelper(Context context) {
            super(context, DB_NAME, null, DB_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE soal (id INTEGER PRIMARY KEY AUTOINCREMENT, userid TEXT, " +
                    "idsoal INTEGER, idujianserta INTEGER, jenis INTEGER, bobot INTEGER, jenisessay INTEGER, " +
                    "departemen TEXT, idpelajaran INTEGER, pelajaran TEXT, idtingkat INTEGER, tingkat TEXT, " +
                    "idsemester INTEGER, semester TEXT, idkategori INTEGER, kategori TEXT, " +
                    "idindikator INTEGER, indikator TEXT, idtema INTEGER, tema TEXT, njawaban INTEGER, " +
                    "soal BLOB, soalthumb BLOB, penjelasan BLOB, visible INTEGER DEFAULT 1, " +
                    "rmflag INTEGER DEFAULT 0, dbid TEXT, tanggal TEXT)");

            db.execSQL("CREATE TABLE offlineujian (userid TEXT, idujian INTEGER, idremedujian INTEGER, " +
                    "idujianserta INTEGER, dbid TEXT, ujiandata TEXT, downloadstatus INTEGER DEFAULT 0, " +
                    "confirmstatus INTEGER DEFAULT 0, tanggal TEXT)");

            db.execSQL("CREATE TABLE userinfo (name TEXT PRIMARY KEY, value TEXT)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
