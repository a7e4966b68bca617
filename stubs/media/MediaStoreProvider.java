// Stand-in for Android's MediaStore provider (authority "media"): Robolectric has no media
// provider, so this keeps the video, audio and images tables the app queries, inserts into and
// deletes from in an in-memory SQLite database. Register it with
// Robolectric.setupContentProvider(MediaStoreProvider.class, "media").
package media;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * Maps each external/<table>/media Uri to a SQLite table, with code / 2 picking the table; an odd
 * code marks the /<id> form, whose last path segment is appended to the caller's selection as
 * _id=?. For example, external/audio/media/7 gives code 3, so the audio table is queried with
 * _id=7.
 */
public class MediaStoreProvider extends ContentProvider {

    private static final String[] TABLES = {"video", "audio", "images"};
    private static final String COLUMNS = "(_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT,"
            + " _display_name TEXT, title TEXT, description TEXT, mime_type TEXT, _size INTEGER,"
            + " duration INTEGER, date_added INTEGER, datetaken INTEGER, bucket_id INTEGER,"
            + " bucket_display_name TEXT, album TEXT, album_id INTEGER, artist TEXT)";

    // Code 2 * table for content://media/external/<table>/media, 2 * table + 1 for its /<id> form.
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        for (int i = 0; i < TABLES.length; i++) {
            MATCHER.addURI("media", "external/" + TABLES[i] + "/media", 2 * i);
            MATCHER.addURI("media", "external/" + TABLES[i] + "/media/#", 2 * i + 1);
        }
    }

    private SQLiteOpenHelper helper;

    @Override
    public boolean onCreate() {
        helper = new Helper(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        int code = match(uri);
        if (code % 2 == 1) {
            selection = withId(selection);
            selectionArgs = withIdArg(selectionArgs, uri);
        }
        return helper.getReadableDatabase().query(TABLES[code / 2], projection, selection,
                selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        int code = match(uri);
        if (code % 2 == 1) {
            throw new IllegalArgumentException("Insert needs a table Uri: " + uri);
        }
        ContentValues row = values == null ? new ContentValues() : new ContentValues(values);
        if (!row.containsKey("date_added")) {
            row.put("date_added", System.currentTimeMillis() / 1000);
        }
        long id = helper.getWritableDatabase().insert(TABLES[code / 2], null, row);
        return id == -1 ? null : ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int code = match(uri);
        if (code % 2 == 1) {
            selection = withId(selection);
            selectionArgs = withIdArg(selectionArgs, uri);
        }
        return helper.getWritableDatabase().delete(TABLES[code / 2], selection, selectionArgs);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Android's MediaStore accepts updates; this stub throws for every Uri.
        throw new UnsupportedOperationException("update is not supported");
    }

    @Override
    public String getType(Uri uri) {
        // MediaStore answers a MIME type for its Uris; this stub gives null for every Uri.
        return null;
    }

    private static int match(Uri uri) {
        int code = MATCHER.match(uri);
        if (code == UriMatcher.NO_MATCH) {
            throw new IllegalArgumentException("Unknown Uri: " + uri);
        }
        return code;
    }

    private static String withId(String selection) {
        return selection == null || selection.isEmpty() ? "_id=?" : "(" + selection + ") AND _id=?";
    }

    private static String[] withIdArg(String[] selectionArgs, Uri uri) {
        int count = selectionArgs == null ? 0 : selectionArgs.length;
        String[] args = new String[count + 1];
        if (count > 0) {
            System.arraycopy(selectionArgs, 0, args, 0, count);
        }
        args[count] = uri.getLastPathSegment();
        return args;
    }

    private static class Helper extends SQLiteOpenHelper {

        Helper(Context context) {
            super(context, null, null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            for (String table : TABLES) {
                db.execSQL("CREATE TABLE " + table + " " + COLUMNS);
            }
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
