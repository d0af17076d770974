/*
 * Measures how long operations take. recordStart stores the current time for each operation name
 * in a static map, and logElapsed logs the time since then at debug level. Without a prior
 * recordStart the lookup fails, and the exception message is logged instead.
 */
package unnamed;

import java.util.HashMap;
import java.util.Map;

public final class TimeUtil {
    private static Map startTimes = new HashMap();

    public static void recordStart(String operation) {
        startTimes.put(operation,System.currentTimeMillis());
    }

    public static void logElapsed(String operation) {
        long endTime = System.currentTimeMillis();
        try {
            LogUtil.debug("TimeUtil", "Times    " + operation + " :==" + (endTime - (long)startTimes.get(operation)));
        }catch (Exception e)
        {
            LogUtil.debug("TimeUtil","Times stat   "+e.getMessage());
        }
    }
}
