/*
 * Robolectric tests of two helpers: decrypt must hand back text that is not hex as it was given,
 * and the WAP APN setup, run against a provider that reports an empty APN table, must insert a row
 * whose user and password are checked. The provider is registered under the telephony authority
 * and records the values of its last insert, which the test reads after the setup returns.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CommonUtilTest {

	@Test
	public void decryptOfTextThatIsNotHexGivesItBack() {
		assertEquals("not hex!", CommonUtil.decrypt("not hex!"));
	}

	/** The phone's APN table with no APN in it; keeps the values of the last insert. */
	public static final class EmptyApns extends ContentProvider {
		ContentValues inserted;

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// The cursor has an _id column and no rows, so any lookup of the APN table finds
			// nothing.
			return new MatrixCursor(new String[] { "_id" });
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			// Each insert replaces the values kept from the previous one; returning null gives the
			// caller no row uri.
			inserted = values;
			return null;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}
	}

	@Test
	public void theCtwapApnInsertedForATelecomSimHasItsUserAndPassword() {
		// Registers the provider under the telephony authority, so resolver calls to that
		// authority reach this instance.
		EmptyApns apns = Robolectric.setupContentProvider(EmptyApns.class, "telephony");
		// a proxy host makes the wait for the WAP network end at once
		String proxy = System.setProperty("http.proxyHost", "127.0.0.1");
		try {
			ApnUtil.setupWapApn(RuntimeEnvironment.getApplication(), "3");
		} finally {
			if (proxy == null) {
				System.clearProperty("http.proxyHost");
			} else {
				System.setProperty("http.proxyHost", proxy);
			}
		}
		assertEquals("ctwap@mycdma.cn", apns.inserted.getAsString("user"));
		assertEquals("vnet.mobi", apns.inserted.getAsString("password"));
	}
}
