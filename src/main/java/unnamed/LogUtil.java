/*
 * Thin wrapper over android.util.Log at verbose, debug, info and error level that wraps each
 * message in brackets, so "abc" is logged as "[ abc ]". The static enabled flag gates all four
 * methods. It starts true and nothing in this class changes it.
 */
package unnamed;

import android.util.Log;

public final class LogUtil {

        private static boolean enabled=true;

        public static void verbose(String tag,String msg){
            if(enabled){
                Log.v(tag,new StringBuilder().append("[ ").append(msg).append(" ]").toString());
            }
        }

        public static void debug(String tag, String msg){
            if(enabled){
                Log.d(tag,new StringBuilder().append("[ ").append(msg).append(" ]").toString());
            }
        }

        public static void info(String tag,String msg){
            if(enabled){
                Log.i(tag, new StringBuilder().append("[ ").append(msg).append(" ]").toString());
            }
        }

        public static void error(String tag, String msg){
            if(enabled){
                Log.e(tag, new StringBuilder().append("[ ").append(msg).append(" ]").toString());
            }
        }
}
