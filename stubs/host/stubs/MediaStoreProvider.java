// Stand-in for the system's media store (content://media): images on SQLite with the columns this
// app writes and reads, and a file behind each row that delete removes. Robolectric's own fake
// leaves DATE_MODIFIED empty and files behind, so tests and the start command register this one
// with Robolectric.setupContentProvider(MediaStoreProvider.class, "media").
package stubs;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore.Images.Media;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Arrays;

public class MediaStoreProvider extends ContentProvider {
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        // A null name gives an in-memory database, so rows end with the provider, unlike the
        // device media store, which keeps them across runs.
        db = new SQLiteOpenHelper(getContext(), null, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE images (" + Media._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                        + Media.DATA + " TEXT, " + Media.DISPLAY_NAME + " TEXT, " + Media.RELATIVE_PATH + " TEXT, "
                        + Media.DATE_MODIFIED + " INTEGER, " + Media.ORIENTATION + " INTEGER DEFAULT 0, "
                        + Media.MIME_TYPE + " TEXT DEFAULT 'image/jpeg')");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        }.getWritableDatabase();
        return true;
    }

    /** A row's own URI (content://media/external/images/media/ID) narrows the selection to its _ID. */
    private static boolean isRow(Uri uri) {
        return uri.getPathSegments().size() > 3;
    }

    private static String where(Uri uri, String selection) {
        if (!isRow(uri)) {
            return selection;
        }
        return selection == null ? Media._ID + " = ?" : "(" + selection + ") AND " + Media._ID + " = ?";
    }

    private static String[] args(Uri uri, String[] selectionArgs) {
        if (!isRow(uri)) {
            return selectionArgs;
        }
        String[] args = selectionArgs == null ? new String[1] : Arrays.copyOf(selectionArgs, selectionArgs.length + 1);
        args[args.length - 1] = uri.getLastPathSegment();
        return args;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        ContentValues row = new ContentValues(values);
        if (!row.containsKey(Media.DATE_MODIFIED)) {
            row.put(Media.DATE_MODIFIED, System.currentTimeMillis() / 1000);
        }
        String folder = row.containsKey(Media.RELATIVE_PATH) ? row.getAsString(Media.RELATIVE_PATH) : "Pictures/";
        row.put(Media.RELATIVE_PATH, folder.endsWith("/") ? folder : folder + "/");
        // Every insert lands in this one images table whatever collection the URI names; the
        // device media store keeps video and audio apart.
        long id = db.insert("images", null, row);
        if (!row.containsKey(Media.DISPLAY_NAME)) {
            row.put(Media.DISPLAY_NAME, "IMG_" + id + ".jpg");
        }
        if (!row.containsKey(Media.DATA)) {
            File file = new File(Environment.getExternalStorageDirectory(),
                    row.getAsString(Media.RELATIVE_PATH) + row.getAsString(Media.DISPLAY_NAME));
            row.put(Media.DATA, file.getPath());
        }
        db.update("images", row, Media._ID + " = ?", new String[]{String.valueOf(id)});
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        if (!uri.getPath().startsWith("/external/images/media")) {
            return new MatrixCursor(projection); // keeps no thumbnails: image loaders then read the picture itself
        }
        return db.query("images", projection, where(uri, selection), args(uri, selectionArgs), null, null, sortOrder);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return db.update("images", values, where(uri, selection), args(uri, selectionArgs));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        try (Cursor rows = query(uri, new String[]{Media.DATA}, selection, selectionArgs, null)) {
            while (rows.moveToNext()) {
                new File(rows.getString(0)).delete();
            }
        }
        return db.delete("images", where(uri, selection), args(uri, selectionArgs));
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        try (Cursor row = query(uri, new String[]{Media.DATA}, null, null, null)) {
            if (!row.moveToFirst()) {
                throw new FileNotFoundException(uri.toString());
            }
            File file = new File(row.getString(0));
            file.getParentFile().mkdirs();
            try {
                file.createNewFile();
            } catch (IOException e) {
                throw new FileNotFoundException(e.getMessage());
            }
            return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
        }
    }

    @Override
    public String getType(Uri uri) {
        // On a collection URI this returns the first row's MIME type, or null if there are no
        // rows, where the device media store returns vnd.android.cursor.dir/image.
        try (Cursor row = query(uri, new String[]{Media.MIME_TYPE}, null, null, null)) {
            return row.moveToFirst() ? row.getString(0) : null;
        }
    }
}
