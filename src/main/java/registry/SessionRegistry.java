package registry;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import session.Session;

/**
 * The sessions that tasks publish to; there is none until the caller creates it.
 */
public final class SessionRegistry {
    private static SessionRegistry instance;
    /**
     * Iteration walks a snapshot, so a task can publish while another thread registers. Each
     * register copies the whole array.
     */
    private final List<Session> sessions = new CopyOnWriteArrayList<>();

    /**
     * Creates the registry on the first call and returns it.
     */
    public static synchronized SessionRegistry create() {
        // Synchronized, so two threads making the first call still share one instance.
        if (instance == null)
            instance = new SessionRegistry();
        return instance;
    }

    /**
     * Null while the caller has not created the registry.
     */
    public static synchronized SessionRegistry getInstance() {
        return instance;
    }

    public void register(Session session) {
        sessions.add(session);
    }

    public List<Session> getSessions() {
        // This is the live list, not a copy; anything added through it is registered too.
        return sessions;
    }
}
