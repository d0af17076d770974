/*
 * Builds JSON object strings for callback messages, either from one key and value or from a whole
 * map. A conversion failure returns an empty string instead of throwing.
 */
package unnamed;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public final class JsonUtil {

    /**
     * For example, toJson("Message", "x") gives {"Message":"x"}.
     */
    public static String toJson(String key, String value) {
        Map map = new HashMap();
        map.put(key, value);
        return toJson(map);
    }

    @SuppressWarnings("rawtypes")
    public static String toJson(Map map) {
        String ret = "";
        try {
            if (!ValueUtils.isAbsent(map) || map.size() > 0) {
                ret = new JSONObject(map).toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
            ret = "";
        }
        return ret;
    }
}
