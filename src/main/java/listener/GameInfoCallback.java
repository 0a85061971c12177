/*
 * Reports, per key, either a failure or a success with its value.
 */
package listener;

public interface GameInfoCallback {
    void onKeyFailed(String key);

    void onKeySuccess(String key, String value);
}
