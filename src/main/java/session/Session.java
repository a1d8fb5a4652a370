package session;

/**
 * A caller's session: the id that task tags name, and the caller's own publisher that receives
 * what the tasks publish to it.
 */
public final class Session {
    public interface Publisher {
        void publishSnapshot(String json, long timestamp);
        void publishChange(String json, long timestamp);
    }

    /**
     * Both fields are final, so a session's id and publisher never change after construction.
     */
    private final String id;
    private final Publisher publisher;
    public Session(String id, Publisher publisher) {
        this.id = id;
        this.publisher = publisher;
    }

    public String getId() {
        return id;
    }

    public Publisher getPublisher() {
        return publisher;
    }
}
