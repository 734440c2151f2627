/*
 * Provides a SQLite handle to category.db in the app's files directory, copying it from the
 * bundled raw resource on first use. Version 1 marks a copied file as current, so a file found
 * with a lower version is deleted and copied again. Each getDatabase call opens a new handle and
 * stores it, and close acts on the latest one, so each getDatabase is paired with one close.
 */
package database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.belritro.recipe.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class CategoryDatabase {

    private Context context;
    /**
     * The copy moves the file in reads of up to this many bytes.
     */
    private final int bufferSize = 400000;
    private SQLiteDatabase database;
    /**
     * Static, so every constructed instance writes the same files path here.
     */
    public static String filesDir;

    public CategoryDatabase(Context context) {
        this.context = context;
        filesDir = context.getFilesDir().getPath();
    }

    private SQLiteDatabase openDatabase(String dbPath) {
        File dbFile = new File(dbPath);
        SQLiteDatabase database = null;

        try {
            if (!dbFile.exists()) {
                copyRawResource(dbPath);
                database = SQLiteDatabase.openOrCreateDatabase(dbPath, null);
                // Stamping version 1 lets the next open take the else branch without copying
                // again.
                database.setVersion(1);
            } else {
                database = SQLiteDatabase.openOrCreateDatabase(dbPath, null);
                if (database != null) {
                    //数据库存在，版本过低
                    if(database.getVersion() < 1) {
                        // The old handle would still read the deleted file, so it is reopened.
                        database.close();
                        // Cleared so a failed copy returns null rather than the closed handle.
                        database = null;
                        dbFile.delete();
                        // Copies the resource to the same path again once the outdated file is
                        // deleted.
                        copyRawResource(dbPath);
                        database = SQLiteDatabase.openOrCreateDatabase(dbPath, null);
                        database.setVersion(1);
                    }
                }
            }
        } catch (FileNotFoundException e) {
            // A copy that throws before any handle is opened lands here, so the method returns
            // null.
            Log.e("Database","File not found");
            e.printStackTrace();
        } catch (IOException e) {
            Log.e("Database","IO exception");
            e.printStackTrace();
        }

        return database;
    }

    private void copyRawResource(String dbPath) throws IOException {
        InputStream is = context.getResources().openRawResource(R.raw.category);
        FileOutputStream os = new FileOutputStream(dbPath);
        byte[] buffer = new byte[bufferSize];
        int count;
        // read returns -1 at the end of the stream, which ends the loop.
        while((count = is.read(buffer)) > 0) {
            os.write(buffer,0,count);
        }
        os.close();
        is.close();
    }

    public void close(){ database.close(); }

    public SQLiteDatabase getDatabase(){
        // The path is rebuilt on each call from the static filesDir that the constructor set.
        String dbPath = filesDir + "/category.db";
        database = openDatabase(dbPath);
        return database;
    }
}
