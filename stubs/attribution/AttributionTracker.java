/*
 * Stand-in for the attribution services (install and in-app event tracking) that
 * mfevent.FBAppsflyer reports to: each event is logged and kept in memory with its values.
 */
package attribution;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class AttributionTracker {
    private static final List<String> events = new ArrayList<>();

    public static synchronized void trackEvent(Context context, String event, Map<String, Object> values) {
        String line = event + " " + new TreeMap<>(values);
        Log.i("AttributionTracker", line);
        events.add(line);
    }

    /**
     * The events tracked so far, oldest first, as "event {key=value, ...}".
     */
    public static synchronized List<String> events() {
        return new ArrayList<>(events);
    }
}
