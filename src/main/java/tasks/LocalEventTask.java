/*
 * Turns the payload into a JSON string on the worker thread. On completion it hands that string
 * and the timestamp to the publisher of each registered session whose id is among the tags, then
 * tells the listener. Unlike RemoteEventTask, it publishes on every run as a snapshot, without
 * comparing against stored JSON.
 */
package tasks;

import java.util.HashSet;

import org.json.JSONObject;

import registry.SessionRegistry;
import session.Session;

public final class LocalEventTask extends AnalyticsTask {
    public LocalEventTask(JsonSource callback, HashSet<String> tags, JSONObject payload, long timestamp) {
        super(callback, tags, payload, timestamp);
    }
    @Override
    protected final String doInBackground(Void... params) {
        return payload.toString();
    }

    @Override
    protected final void notifyListener(String result) {
        SessionRegistry sessionRegistry = SessionRegistry.getInstance();
        // With no registry instance, no session is notified, but the listener below is still told.
        if (sessionRegistry != null)
            for (Session analyticsUploader : sessionRegistry.getSessions())
                if (tags.contains(analyticsUploader.getId()))
                    analyticsUploader.getPublisher().publishSnapshot(result, timestamp);
        super.notifyListener(result);
    }

    @Override
    protected final void onPostExecute(String result) {
        notifyListener(result);
    }
}
