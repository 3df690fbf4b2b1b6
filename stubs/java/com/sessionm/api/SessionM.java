// Stand-in for the SessionM rewards SDK: no session ever starts, actions are dropped.
package com.sessionm.api;

public final class SessionM {

    public enum State { STOPPED, STARTED_ONLINE }

    public enum ActivityType { ACHIEVEMENT }

    private static final SessionM INSTANCE = new SessionM();

    public static SessionM getInstance() {
        return INSTANCE;
    }

    public State getSessionState() {
        return State.STOPPED;
    }

    public void logAction(String action) {
    }

    /** False: there is never an activity to present. */
    public boolean presentActivity(ActivityType type) {
        return false;
    }
}
