/*
 * Dialog callback that also hears the confirm button.
 */
package callback;

public interface ConfirmListener extends BaseCallback {
    void onConfirm();
}
