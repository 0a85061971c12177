/*
 * Confirm callback offering retry; LoginConfirmView then shows no cancel button.
 */
package callback;

public interface DialogCallback extends ConfirmListener {
    void onRetry();
}
