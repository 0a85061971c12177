package callback;

public interface UnbindDialogCallback extends ConfirmListener {
    /**
     * Name of the drawable the unbind dialog shows.
     */
    String unbindImg();
}
