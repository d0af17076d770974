package unnamed;

import android.content.Context;

public final class ResourceLookup {

	/**
	 * Text of the string resource with this name; the name itself when there is none.
	 */
	public static String getString(String name, Context context) {
		int id = context.getResources().getIdentifier(name, "string", context.getPackageName());
		if (id == 0) {
			return name;
		}
		return context.getString(id);
	}
}
