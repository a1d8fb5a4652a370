/*
 * Drives TaskQueue through its three task kinds, RemoteEventTask, LocalEventTask and RequestTask,
 * which share one CallbackTask.JsonSource holding the stored JSON. Sessions are registered in
 * SessionRegistry with Received publishers that record every call. Before each test, reflection
 * resets the registry's static instance. runQueue appends a sentinel RequestTask and pumps the
 * main looper until the sentinel writes, so the asserts see the whole queue only if tasks run in
 * order. The expectations are that local events publish snapshots, remote events publish changes
 * only when the payload differs by value from what is stored, and a request clears the stored
 * JSON.
 */
package tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import registry.SessionRegistry;
import session.Session;
import util.JsonUtils;

/**
 * The task queue as a caller uses it: sessions registered with their publishers, tasks queued.
 */
@RunWith(RobolectricTestRunner.class)
public class TaskQueueTest {

    /** What one session's publisher received, in order. */
    private static final class Received implements Session.Publisher {
        /**
         * Each entry is prefixed with its kind, so one list shows the order across both callbacks;
         * timestamps are not recorded.
         */
        final List<String> published = new ArrayList<>();

        public void publishSnapshot(String json, long timestamp) {
            published.add("snapshot " + json);
        }

        public void publishChange(String json, long timestamp) {
            published.add("change " + json);
        }
    }

    /** The caller's stored JSON. */
    private static final class Stored implements CallbackTask.JsonSource {
        JSONObject json;
        /**
         * Counts every setJson call, so a skipped write shows even when the stored value would not
         * change.
         */
        int writes;

        public JSONObject getJson() {
            return json;
        }

        public void setJson(JSONObject json) {
            this.json = json;
            writes++;
        }
    }

    private final Stored stored = new Stored();
    private final TaskQueue queue = new TaskQueue();

    @Before
    public void noRegistryYet() throws Exception {
        // Clears the private static instance field, so each test starts with no registry until
        // register calls create().
        Field instance = SessionRegistry.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    private static HashSet<String> tags(String... ids) {
        return new HashSet<>(Arrays.asList(ids));
    }

    private static Received register(String id) {
        Received publisher = new Received();
        SessionRegistry.create().register(new Session(id, publisher));
        return publisher;
    }

    /** Queues a last task and runs the main looper until the queue reaches it. */
    private void runQueue() throws InterruptedException {
        // A one-element array lets the anonymous source below set the flag from inside its method.
        final boolean[] reached = {false};
        // The sentinel's getJson returns null, and its setJson call is the only signal that the
        // queue got this far.
        queue.enqueue(new RequestTask(new CallbackTask.JsonSource() {
            public JSONObject getJson() {
                return null;
            }

            public void setJson(JSONObject json) {
                reached[0] = true;
            }
        }));
        // Each round sleeps 10 ms and then runs what is posted to the main looper, for at most 500
        // rounds, about 5 seconds.
        for (int i = 0; i < 500 && !reached[0]; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Fails the test when the sentinel was never reached, rather than checking partial output.
        assertTrue(reached[0]);
    }

    @Test
    public void readmeExamplePublishesAChangeOnceThenASnapshot() throws Exception {
        Received main = register("main");
        JSONObject payload = new JSONObject().put("notes", 2);
        // Trace: task 1 stores the payload and publishes a change, task 2 matches it and publishes
        // nothing, task 3 publishes a snapshot, and task 4 leaves the stored JSON null.
        queue.enqueue(new RemoteEventTask(stored, tags("main"), payload, 1));
        queue.enqueue(new RemoteEventTask(stored, tags("main"), payload, 2));
        queue.enqueue(new LocalEventTask(stored, tags("main"), payload, 3));
        queue.enqueue(new RequestTask(stored));
        runQueue();

        assertEquals(Arrays.asList("change {\"notes\":2}", "snapshot {\"notes\":2}"), main.published);
        assertNull(stored.json);
    }

    @Test
    public void tasksRunOneAtATimeInTheOrderQueued() throws Exception {
        Received main = register("main");
        List<String> expected = new ArrayList<>();
        for (int i = 0; i < 5; i++) {
            // Each of the five payloads differs, so five snapshots are expected in the order
            // queued.
            queue.enqueue(new LocalEventTask(stored, tags("main"), new JSONObject().put("n", i), i));
            expected.add("snapshot {\"n\":" + i + "}");
        }
        runQueue();
        assertEquals(expected, main.published);
    }

    @Test
    public void onlySessionsNamedInTheTagsReceive() throws Exception {
        Received tagged = register("tagged");
        Received other = register("other");
        // "absent" has no registered session and adds no output; "other" is never tagged.
        queue.enqueue(new LocalEventTask(stored, tags("tagged", "absent"), new JSONObject().put("a", 1), 1));
        queue.enqueue(new RemoteEventTask(stored, tags("tagged"), new JSONObject().put("a", 1), 2));
        runQueue();
        assertEquals(Arrays.asList("snapshot {\"a\":1}", "change {\"a\":1}"), tagged.published);
        assertTrue(other.published.isEmpty());
    }

    @Test
    public void onlyAChangedPayloadIsPublishedAndStored() throws Exception {
        Received main = register("main");
        JSONObject first = new JSONObject("{\"a\":1,\"b\":{\"c\":[1,2]}}");
        // reordered equals first by value despite its key order, while changed differs only by the
        // order inside the array.
        JSONObject reordered = new JSONObject("{\"b\":{\"c\":[1,2]},\"a\":1}");
        JSONObject changed = new JSONObject("{\"a\":1,\"b\":{\"c\":[2,1]}}");
        queue.enqueue(new RemoteEventTask(stored, tags("main"), first, 1));
        queue.enqueue(new RemoteEventTask(stored, tags("main"), reordered, 2));
        queue.enqueue(new RemoteEventTask(stored, tags("main"), changed, 3));
        runQueue();

        // The reordered payload is neither published nor written, so there are two writes and the
        // last one stored is changed.
        assertEquals(Arrays.asList("change " + first, "change " + changed), main.published);
        assertEquals(changed, stored.json);
        assertEquals(2, stored.writes);
    }

    @Test
    public void requestTaskClearsTheStoredJsonSoTheSamePayloadPublishesAgain() throws Exception {
        Received main = register("main");
        JSONObject payload = new JSONObject().put("a", 1);
        queue.enqueue(new RemoteEventTask(stored, tags("main"), payload, 1));
        // Clearing the stored JSON means task 3 finds nothing to match and publishes the same
        // payload again.
        queue.enqueue(new RequestTask(stored));
        queue.enqueue(new RemoteEventTask(stored, tags("main"), payload, 2));
        runQueue();
        assertEquals(Arrays.asList("change {\"a\":1}", "change {\"a\":1}"), main.published);
    }

    @Test
    public void withNoRegistryTheQueueStillMovesOn() throws Exception {
        JSONObject payload = new JSONObject().put("a", 1);
        queue.enqueue(new LocalEventTask(stored, tags("main"), payload, 1));
        queue.enqueue(new RemoteEventTask(stored, tags("main"), payload, 2));
        runQueue();
        assertEquals(payload, stored.json);
        // The tasks still update the stored JSON without a registry and do not create one.
        assertNull(SessionRegistry.getInstance());
    }

    @Test
    public void jsonEqualityComparesByValueIgnoringKeyOrder() throws Exception {
        JSONObject nested = new JSONObject("{\"x\":{\"y\":[1,{\"z\":true}]},\"w\":\"s\"}");
        // Key order is ignored at every level; a changed nested value, swapped array items, or a
        // missing key on either side makes the objects unequal.
        assertTrue(JsonUtils.isEqual(nested, new JSONObject("{\"w\":\"s\",\"x\":{\"y\":[1,{\"z\":true}]}}")));
        assertFalse(JsonUtils.isEqual(nested, new JSONObject("{\"w\":\"s\",\"x\":{\"y\":[1,{\"z\":false}]}}")));
        assertFalse(JsonUtils.isEqual(nested, new JSONObject("{\"w\":\"s\",\"x\":{\"y\":[{\"z\":true},1]}}")));
        assertFalse(JsonUtils.isEqual(nested, new JSONObject("{\"w\":\"s\"}")));
        assertFalse(JsonUtils.isEqual(new JSONObject("{\"w\":\"s\"}"), nested));
        // An empty array and the string "[]" are unequal, and so is comparing with null.
        assertFalse(JsonUtils.isEqual(new JSONObject().put("a", new JSONArray()), new JSONObject().put("a", "[]")));
        assertFalse(JsonUtils.isEqual(nested, null));
    }
}
