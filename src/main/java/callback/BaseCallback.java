package callback;

/**
 * Callback handed to DialogNavigator.showDialog. onDisMiss runs when the view closes; onNoUiMiss
 * runs instead of showing a view while UI login is disabled.
 */
public interface BaseCallback {
    void onDisMiss();

    void onNoUiMiss();
}
