/*
 * Each record operation rereads and reparses the whole users.dat through readRecords, changes the
 * array in memory and, when needed, writes the whole file back. No parsed state is kept between
 * calls. getFile creates the account directory under the external storage root on first use.
 * readFileByName turns a missing file into "", which readRecords then treats as an empty array.
 */
package unnamed;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Files kept on the external storage: muuid.dat and the user records (users.dat, a JSON array
 * of records with the columns PTACCOUNT, NUMACCOUNT, SESSIONKEY, STATUS, PHONE, IMSI).
 * Every method may throw when the storage is missing.
 */
public final class SdCardUtil {

	private static final String DIRECTORY = "account";
	private static final String RECORD_FILE = "users.dat";

	private static File getFile(String name) throws IOException {
		File dir = new File(Environment.getExternalStorageDirectory(), DIRECTORY);
		// mkdirs is tried only when the directory is absent. Failing to create it becomes an
		// IOException here instead of a later open failure.
		if (!dir.isDirectory() && !dir.mkdirs()) {
			throw new IOException("cannot create " + dir);
		}
		return new File(dir, name);
	}

	/**
	 * Content of the file, "" when it does not exist yet.
	 */
	public static String readFileByName(String name) throws IOException {
		File file = getFile(name);
		if (!file.exists()) {
			return "";
		}
		InputStream in = new FileInputStream(file);
		try {
			// The buffer is sized from the file length, and the loop fills it across short reads.
			// If the stream ends early, only the bytes read are decoded.
			byte data[] = new byte[(int) file.length()];
			int read = 0;
			while (read < data.length) {
				int count = in.read(data, read, data.length - read);
				if (count < 0) {
					break;
				}
				read += count;
			}
			return new String(data, 0, read, "UTF-8");
		} finally {
			in.close();
		}
	}

	public static void writeToSdCard(String content, String name) throws IOException {
		OutputStream out = new FileOutputStream(getFile(name));
		try {
			out.write(content.getBytes("UTF-8"));
		} finally {
			out.close();
		}
	}

	/**
	 * Sets the named columns of every record whose keyField equals keyValue; false when no
	 * record matches.
	 */
	public static boolean saveWithFields(String keyField, String keyValue, String[] names, String[] values)
			throws IOException, JSONException {
		JSONArray records = readRecords();
		boolean found = false;
		for (int i = 0; i < records.length(); i++) {
			JSONObject record = records.getJSONObject(i);
			// A null keyValue matches nothing, and a record lacking keyField gives null from
			// optString, so it never matches. Every matching record is updated, not only the
			// first.
			if (keyValue != null && keyValue.equals(record.optString(keyField, null))) {
				for (int j = 0; j < names.length; j++) {
					// names and values pair by index, so values needs at least as many entries as
					// names.
					record.put(names[j], values[j]);
				}
				found = true;
			}
		}
		// The file is rewritten only when at least one record changed.
		if (found) {
			writeToSdCard(records.toString(), RECORD_FILE);
		}
		return found;
	}

	/**
	 * The first record whose field equals value (ignoring case when ignoreCase), or null.
	 */
	public static PersonInfo loadFromSdCard(String field, String value, boolean ignoreCase)
			throws IOException, JSONException {
		JSONArray records = readRecords();
		for (int i = 0; i < records.length(); i++) {
			JSONObject record = records.getJSONObject(i);
			// With a null fallback, an absent column reads back as null in PersonInfo rather than
			// as an empty string.
			String stored = record.optString(field, null);
			if (stored != null && value != null
					&& (ignoreCase ? stored.equalsIgnoreCase(value) : stored.equals(value))) {
				PersonInfo person = new PersonInfo();
				person.ptAccount = record.optString("PTACCOUNT", null);
				person.numAccount = record.optString("NUMACCOUNT", null);
				person.sessionKey = record.optString("SESSIONKEY", null);
				person.status = record.optString("STATUS", null);
				person.phone = record.optString("PHONE", null);
				person.imsi = record.optString("IMSI", null);
				return person;
			}
		}
		return null;
	}

	public static boolean saveUserRecord(PersonInfo person) throws IOException, JSONException {
		JSONArray records = readRecords();
		JSONObject record = new JSONObject();
		// In org.json, put with a null value removes the key. A null field is therefore stored as
		// absent and loads back as null.
		record.put("PTACCOUNT", person.ptAccount);
		record.put("NUMACCOUNT", person.numAccount);
		record.put("SESSIONKEY", person.sessionKey);
		record.put("STATUS", person.status);
		record.put("PHONE", person.phone);
		record.put("IMSI", person.imsi);
		// The record is always appended. Saving a person whose key already exists leaves two
		// records, and loadFromSdCard returns the earlier one.
		records.put(record);
		writeToSdCard(records.toString(), RECORD_FILE);
		return true;
	}

	private static JSONArray readRecords() throws IOException, JSONException {
		String text = readFileByName(RECORD_FILE);
		// An empty or whitespace-only file counts as no records. Any other text must parse as a
		// JSON array, or the JSONException reaches the caller.
		if (text.trim().length() == 0) {
			return new JSONArray();
		}
		return new JSONArray(text);
	}
}
