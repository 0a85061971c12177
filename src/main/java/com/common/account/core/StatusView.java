package com.common.account.core;

import callback.BaseCallback;

/**
 * A LoadingView that is shown with a callback for its dismiss events.
 */
public interface StatusView extends LoadingView {

    void show(BaseCallback baseCallback);

    /**
     * Redraws the view with new data; only the account centre has any.
     */
    default void refresh(String type) {
    }

}
