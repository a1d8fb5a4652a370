/*
 * Base for tasks that carry an event: tags, a JSON payload and a timestamp, which subclasses use
 * to choose and notify sessions.
 */
package tasks;

import java.util.HashSet;

import org.json.JSONObject;

public abstract class AnalyticsTask extends CallbackTask {
    protected final HashSet<String> tags;
    protected final JSONObject payload;
    protected final long timestamp;
    public AnalyticsTask(JsonSource callback, HashSet<String> tags, JSONObject payload, long timestamp) {
        super(callback);
        // Copies the tags so later changes to the caller's set do not change which sessions are
        // notified.
        this.tags = new HashSet<>(tags);
        this.payload = payload;
        this.timestamp = timestamp;
    }
}
