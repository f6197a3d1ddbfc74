/*
 * Stands in for Android's media store (authority "media") under Robolectric, which has none.
 * Tests and the start command register it with
 * Robolectric.setupContentProvider(MediaStoreProvider.class, "media").
 * Rows live in SQLite, files on disk under the external storage directory; DATA and
 * BUCKET_DISPLAY_NAME are filled from RELATIVE_PATH and DISPLAY_NAME as Android does.
 */
package mediastore;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore.Images.Media;
import android.text.TextUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Every uri, images, video, audio or files alike, reads and writes the one images table, and no
 * caller is checked; Android keeps video and audio apart from images and limits access to other
 * apps' items.
 */
public class MediaStoreProvider extends ContentProvider {

    private static final String TABLE = "images";
    private SQLiteOpenHelper helper;

    @Override
    public boolean onCreate() {
        helper = new SQLiteOpenHelper(getContext(), "mediastore-stand-in.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE " + TABLE + " ("
                        + Media._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                        + Media.DISPLAY_NAME + " TEXT, "
                        + Media.TITLE + " TEXT, "
                        + Media.MIME_TYPE + " TEXT, "
                        + Media.RELATIVE_PATH + " TEXT, "
                        + Media.DATA + " TEXT, "
                        + Media.BUCKET_DISPLAY_NAME + " TEXT, "
                        + Media.DATE_TAKEN + " INTEGER, "
                        + Media.DATE_ADDED + " INTEGER, "
                        + Media.DATE_MODIFIED + " INTEGER, "
                        + Media.SIZE + " INTEGER, "
                        + Media.IS_PENDING + " INTEGER NOT NULL DEFAULT 0)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    @Override
    public String getType(Uri uri) {
        Long id = idOf(uri);
        if (id == null) {
            return "vnd.android.cursor.dir/image";
        }
        try (Cursor c = query(uri, new String[]{Media.MIME_TYPE}, null, null, null)) {
            return c != null && c.moveToFirst() ? c.getString(0) : null;
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        ContentValues row = new ContentValues(values);
        if (!row.containsKey(Media.DATA)) {
            // As Android does: RELATIVE_PATH ends with "/", DATA is its file under shared storage.
            String relative = row.getAsString(Media.RELATIVE_PATH);
            if (relative == null) {
                relative = Environment.DIRECTORY_PICTURES;
            }
            if (!relative.endsWith("/")) {
                relative = relative + "/";
            }
            row.put(Media.RELATIVE_PATH, relative);
            String name = row.getAsString(Media.DISPLAY_NAME);
            // Two inserts with the same DISPLAY_NAME and RELATIVE_PATH share one DATA path and
            // file here, whereas Android gives the later one a unique name.
            row.put(Media.DATA, new File(Environment.getExternalStorageDirectory(), relative + name).getAbsolutePath());
        }
        File file = new File(row.getAsString(Media.DATA));
        row.put(Media.BUCKET_DISPLAY_NAME, file.getParentFile().getName());
        if (!row.containsKey(Media.DISPLAY_NAME)) {
            row.put(Media.DISPLAY_NAME, file.getName());
        }
        // DATE_ADDED is stored only when the caller supplies it, while Android's media store sets
        // it itself on insert.
        long id = helper.getWritableDatabase().insert(TABLE, null, row);
        return id < 0 ? null : ContentUris.withAppendedId(Media.EXTERNAL_CONTENT_URI, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        ContentValues row = new ContentValues(values);
        Long id = idOf(uri);
        if (id != null && values.containsKey(Media.IS_PENDING)) {
            // The bytes are written by now: record their size, as the scan after publishing does.
            File file = fileOf(id);
            if (file != null) {
                row.put(Media.SIZE, file.length());
            }
        }
        List<String> args = new ArrayList<>();
        String where = where(uri, selection, selectionArgs, args);
        return helper.getWritableDatabase().update(TABLE, row, where, args.toArray(new String[0]));
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        List<String> args = new ArrayList<>();
        String where = where(uri, selection, selectionArgs, args);
        if (idOf(uri) == null) {
            // Collections leave out rows still being written, as Android's default query does.
            where = (where == null ? "" : "(" + where + ") AND ") + Media.IS_PENDING + " = 0";
        }
        Cursor cursor = helper.getReadableDatabase().query(TABLE, projection, where,
                args.toArray(new String[0]), null, null, sortOrder);
        // The cursor watches its uri, but insert, update and delete here never call notifyChange,
        // so cursors and observers hear of no change, unlike Android's media store.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        List<String> args = new ArrayList<>();
        String where = where(uri, selection, selectionArgs, args);
        SQLiteDatabase db = helper.getWritableDatabase();
        String[] whereArgs = args.toArray(new String[0]);
        try (Cursor c = db.query(TABLE, new String[]{Media.DATA}, where, whereArgs, null, null, null)) {
            while (c.moveToNext()) {
                new File(c.getString(0)).delete();
            }
        }
        return db.delete(TABLE, where, whereArgs);
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        Long id = idOf(uri);
        File file = id == null ? null : fileOf(id);
        if (file == null) {
            throw new FileNotFoundException("No media row for " + uri);
        }
        if (!mode.equals("r")) {
            File dir = file.getParentFile();
            if (!dir.exists() && !dir.mkdirs()) {
                throw new FileNotFoundException("Can't create " + dir);
            }
            try {
                file.createNewFile();
            } catch (IOException e) {
                throw new FileNotFoundException(e.getMessage());
            }
        }
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
    }

    /** The row id of an item uri (…/media/<id>), or null for a collection. */
    private static Long idOf(Uri uri) {
        String last = uri.getLastPathSegment();
        return last != null && TextUtils.isDigitsOnly(last) ? Long.parseLong(last) : null;
    }

    private File fileOf(long id) {
        try (Cursor c = helper.getReadableDatabase().query(TABLE, new String[]{Media.DATA},
                Media._ID + " = ?", new String[]{String.valueOf(id)}, null, null, null)) {
            return c.moveToFirst() ? new File(c.getString(0)) : null;
        }
    }

    /** The caller's selection, narrowed to the item's row for an item uri; args are collected into out. */
    private static String where(Uri uri, String selection, String[] selectionArgs, List<String> out) {
        String where = TextUtils.isEmpty(selection) ? null : selection;
        if (selectionArgs != null) {
            out.addAll(Arrays.asList(selectionArgs));
        }
        Long id = idOf(uri);
        if (id != null) {
            where = (where == null ? "" : "(" + where + ") AND ") + Media._ID + " = ?";
            out.add(String.valueOf(id));
        }
        return where;
    }
}
