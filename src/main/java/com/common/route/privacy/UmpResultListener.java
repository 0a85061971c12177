/*
 * Callback interface with a single no-argument onResult method.
 */
package com.common.route.privacy;

public interface UmpResultListener {
    void onResult();
}
