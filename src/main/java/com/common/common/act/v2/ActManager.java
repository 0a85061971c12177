package com.common.common.act.v2;

public class ActManager {
    private static final ActManager instance = new ActManager();
    private boolean skipTimeout;

    public static ActManager getInstance() {
        return instance;
    }

    /**
     * Whether the UMP request waits for its answer without the 3000 ms timeout; false unless set.
     */
    public boolean shouldSkipTimeout() {
        return skipTimeout;
    }

    public void setSkipTimeout(boolean skipTimeout) {
        this.skipTimeout = skipTimeout;
    }
}
