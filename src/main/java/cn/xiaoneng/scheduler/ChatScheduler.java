package cn.xiaoneng.scheduler;

/**
 * Tracks whether message scheduling runs (from login to logout) and when a message was last sent.
 */
public class ChatScheduler {

    private static ChatScheduler instance;

    private boolean running = false;

    private long lastActive = 0L;

    private ChatScheduler() {
    }

    public static synchronized ChatScheduler getInstance() {
        if (instance == null) {
            instance = new ChatScheduler();
        }
        return instance;
    }

    public void start() {
        running = true;
        lastActive = System.currentTimeMillis();
    }

    public void stop() {
        running = false;
    }

    /** Marks activity now (a message is being sent). */
    public void keepAlive() {
        lastActive = System.currentTimeMillis();
    }

    public boolean isRunning() {
        return running;
    }

    public long getLastActive() {
        return lastActive;
    }
}
