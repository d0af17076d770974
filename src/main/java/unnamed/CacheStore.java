package unnamed;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the config JSON saved under "configJsonData".
 */
public final class CacheStore {

	/**
	 * Walks the config by the keys of path; the value found as text (objects as JSON), null
	 * when the config or a key is missing.
	 */
	public static String getString(Context context, String[] path) {
		try {
			Object node = readConfig(context);
			for (int i = 0; i < path.length && node != null; i++) {
				node = (node instanceof JSONObject) ? ((JSONObject) node).opt(path[i]) : null;
			}
			return node == null ? null : node.toString();
		} catch (JSONException error) {
			error.printStackTrace();
			return null;
		}
	}

	/**
	 * path = {array keys..., field, value}: the entries of the array whose field equals value,
	 * each as JSON text; empty when there is none.
	 */
	public static List getList(Context context, String[] path) {
		List<String> result = new ArrayList<String>();
		try {
			Object node = readConfig(context);
			for (int i = 0; i < path.length - 2 && node != null; i++) {
				node = (node instanceof JSONObject) ? ((JSONObject) node).opt(path[i]) : null;
			}
			if (node instanceof JSONArray) {
				JSONArray array = (JSONArray) node;
				String field = path[path.length - 2];
				String value = path[path.length - 1];
				for (int i = 0; i < array.length(); i++) {
					JSONObject entry = array.optJSONObject(i);
					if (entry != null && entry.optString(field).equals(value)) {
						result.add(entry.toString());
					}
				}
			}
		} catch (JSONException error) {
			error.printStackTrace();
		}
		return result;
	}

	/**
	 * "1" China Mobile, "2" China Unicom, "3" China Telecom from the MCC+MNC of the IMSI;
	 * null without a SIM or for another operator.
	 */
	public static String readCarrierId(Context context) {
		String imsi = CommonUtil.getImsi(context);
		if (ValueUtils.isBlankText(imsi) || imsi.length() < 5) {
			return null;
		}
		String operator = imsi.substring(0, 5);
		if (operator.equals("46000") || operator.equals("46002") || operator.equals("46004")
				|| operator.equals("46007") || operator.equals("46008")) {
			return "1";
		} else if (operator.equals("46001") || operator.equals("46006") || operator.equals("46009")) {
			return "2";
		} else if (operator.equals("46003") || operator.equals("46005") || operator.equals("46011")) {
			return "3";
		}
		return null;
	}

	private static Object readConfig(Context context) throws JSONException {
		String config = CacheUtil.readPreference(context, "configJsonData");
		if (ValueUtils.isBlankText(config)) {
			return null;
		}
		return new JSONObject(config);
	}
}
