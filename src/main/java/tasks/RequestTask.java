/*
 * Clears the JSON held by the callback on the worker thread and returns no result.
 */
package tasks;

public final class RequestTask extends CallbackTask {
    public RequestTask(JsonSource callback) {
        super(callback);
    }

    @Override
    protected final String doInBackground(Void... params) {
        callback.setJson(null);
        return null;
    }
}
