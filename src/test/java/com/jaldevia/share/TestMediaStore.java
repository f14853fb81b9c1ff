package com.jaldevia.share;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The device's media store (the host's part): authority "media", a row for each picture written
 * under DCIM/Camera, _id rising as they are added; it serves the files, so thumbnails can be made.
 */
public class TestMediaStore extends ContentProvider {
	private static final List<String> COLUMNS = List.of("_id", "_display_name", "_data", "_size", "mime_type");
	private final List<Object[]> rows = new ArrayList<>();

	public static TestMediaStore install() {
		return Robolectric.setupContentProvider(TestMediaStore.class, "media");
	}

	/** Writes a w x h picture of one colour, JPEG or PNG, and adds its row; returns its _id. */
	public long add(String name, int w, int h, int color, boolean jpeg) {
		File file = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/" + name);
		file.getParentFile().mkdirs();
		Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		b.eraseColor(color);
		try (FileOutputStream out = new FileOutputStream(file)) {
			b.compress(jpeg ? Bitmap.CompressFormat.JPEG : Bitmap.CompressFormat.PNG, 95, out);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		rows.add(new Object[] {rows.size() + 1L, name, file.getPath(), file.length(), jpeg ? "image/jpeg" : "image/png"});
		return rows.size();
	}

	public String path(long id) {
		return (String) rows.get((int) id - 1)[2];
	}

	/** The whole table filtered by mime_type=?, or one row by .../media/<id>; "_id DESC" is the only order. */
	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
		String last = uri.getLastPathSegment();
		MatrixCursor c = new MatrixCursor(projection);
		for (int i = 0; i < rows.size(); i++) {
			Object[] row = rows.get("_id DESC".equals(sortOrder) ? rows.size() - 1 - i : i);
			if (last.matches("\\d+") ? !row[0].toString().equals(last) : selection != null && !row[4].equals(args[0]))
				continue;
			Object[] out = new Object[projection.length];
			for (int k = 0; k < out.length; k++)
				out[k] = row[COLUMNS.indexOf(projection[k])];
			c.addRow(out);
		}
		return c;
	}

	@Override
	public String getType(Uri uri) {
		String last = uri.getLastPathSegment();
		return last.matches("\\d+") && Integer.parseInt(last) <= rows.size() ? "image/*" : null;
	}

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		if (getType(uri) == null)
			throw new FileNotFoundException(uri.toString());
		return ParcelFileDescriptor.open(new File(path(Long.parseLong(uri.getLastPathSegment()))), ParcelFileDescriptor.MODE_READ_ONLY);
	}

	@Override public boolean onCreate() { return true; }
	@Override public Uri insert(Uri uri, ContentValues values) { throw new UnsupportedOperationException(); }
	@Override public int delete(Uri uri, String selection, String[] args) { throw new UnsupportedOperationException(); }
	@Override public int update(Uri uri, ContentValues v, String selection, String[] args) { throw new UnsupportedOperationException(); }
}
