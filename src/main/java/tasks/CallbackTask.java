/*
 * Builds on AsyncTask so that tasks share a JsonSource and report completion to an optional
 * listener. A task starts through executeOn with a given executor. When doInBackground ends,
 * onPostExecute calls notifyListener, which subclasses override to act on the result before
 * calling up.
 */
package tasks;

import android.os.AsyncTask;

import java.util.concurrent.ThreadPoolExecutor;

import org.json.JSONObject;

public abstract class CallbackTask extends AsyncTask<Void, Void, String> {
    public interface CompletionListener {
        void onFinished();
    }
    public interface JsonSource {
        JSONObject getJson();
        void setJson(JSONObject json);
    }

    protected final JsonSource callback;
    /**
     * Only one listener is kept; setListener replaces any earlier one, and TaskQueue registers
     * itself here.
     */
    private CompletionListener listener;
    public CallbackTask(JsonSource callback) {
        this.callback = callback;
    }

    public final void setListener(CompletionListener listener) {
        this.listener = listener;
    }

    protected void notifyListener(String result) {
        // The result is not passed on; the listener only learns that the task ended.
        if (listener != null)
            listener.onFinished();
    }

    public final void executeOn(ThreadPoolExecutor executor) {
        executeOnExecutor(executor);
    }

    @Override
    protected void onPostExecute(String result) {
        notifyListener(result);
    }

}
