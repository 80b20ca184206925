// Stand-in for the log bridge that the AIDE IDE adds to its debug builds. That IDE is a host
// program that is not here, so this does nothing.
package adrt;

import android.content.Context;

public class ADRTLogCatReader {
    public static void onContext(Context context, String ideName) {
    }
}
