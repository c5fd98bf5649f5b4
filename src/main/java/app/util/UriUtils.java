package app.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import logutil.Logger;

public class UriUtils {

	/**
	 * The display name the content resolver gives for a content:// URI, else the URI's last path
	 * segment ("" when it has none).
	 */
	public static String getFileNameFromUri(String uriStr, Context context) {
		Uri uri = Uri.parse(uriStr);
		String nome = null;
		if ("content".equals(uri.getScheme())) {
			try (Cursor cursor = context.getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
				if (cursor != null && cursor.moveToFirst()) {
					nome = cursor.getString(0);
				}
			} catch (Exception e) {
				Logger.log("getFileNameFromUri() falhou a consulta, uri: " + uriStr + ", e: " + e);
			}
		}
		if (nome == null) {
			nome = uri.getLastPathSegment();
		}
		return nome != null ? nome : "";
	}
}
