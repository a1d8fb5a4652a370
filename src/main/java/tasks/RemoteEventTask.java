/*
 * Publishes a payload as a change only when it differs from the JSON the callback holds. The
 * comparison and the store happen on the worker thread, and publishing to tagged sessions happens
 * on completion. The stored JSON then becomes this payload, so sending the same payload again
 * publishes nothing.
 */
package tasks;

import android.text.TextUtils;

import java.util.HashSet;

import org.json.JSONObject;

import registry.SessionRegistry;
import session.Session;
import util.JsonUtils;

public final class RemoteEventTask extends AnalyticsTask {
    public RemoteEventTask(JsonSource callback, HashSet<String> tags, JSONObject payload, long timestamp) {
        super(callback, tags, payload, timestamp);
    }

    @Override
    protected final String doInBackground(Void... params) {
        // Nothing to publish when the payload matches the stored JSON.
        if (JsonUtils.isEqual(payload, callback.getJson()))
            return null;
        // Storing the payload before returning makes the next task with an equal payload take the
        // early null return.
        callback.setJson(payload);
        return payload.toString();
    }

    @Override
    protected final void notifyListener(String result) {
        // A null result from an unchanged payload skips publishing, yet the listener is still told
        // below, so a TaskQueue moves on.
        if (!TextUtils.isEmpty(result)) {
            SessionRegistry sessionRegistry = SessionRegistry.getInstance();
            if (sessionRegistry != null)
                for (Session analyticsUploader : sessionRegistry.getSessions())
                    if (tags.contains(analyticsUploader.getId()))
                        analyticsUploader.getPublisher().publishChange(result, timestamp);
        }
        super.notifyListener(result);
    }

    @Override
    protected final void onPostExecute(String result) {
        notifyListener(result);
    }
}
