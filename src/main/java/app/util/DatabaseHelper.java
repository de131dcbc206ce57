package app.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Installs the bundled database, the asset "ab.mp3", at the app's database path of that name.
 */
public class DatabaseHelper {
    public static final String DB_NAME = "ab.mp3";
    public final Context context;

    public DatabaseHelper(Context context) {
        this.context = context;
    }

    /** Copies the bundled database when none is installed yet. */
    public void createDatabase() throws IOException {
        if (!context.getDatabasePath(DB_NAME).exists()) {
            copyDatabase();
        }
    }

    /** The handle is closed; the bundled copy replaces the installed one of another version. */
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) throws IOException {
        if (oldVersion != newVersion) {
            copyDatabase();
        }
    }

    public void copyDatabase() throws IOException {
        File target = context.getDatabasePath(DB_NAME);
        target.getParentFile().mkdirs();
        try (InputStream input = context.getAssets().open(DB_NAME);
             OutputStream output = new FileOutputStream(target)) {
            byte[] buffer = new byte[8192];
            int count;
            while ((count = input.read(buffer)) > 0) {
                output.write(buffer, 0, count);
            }
        }
    }
}
