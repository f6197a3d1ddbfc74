/*
 * A callback pair: success takes nothing, and failure carries an error message.
 */
package listeners;

/**
 * Result of MediaStoreUtils.deleteMedia / deleteMultipleMedia.
 */
public interface DeleteListener {
    void onDeleteSuccess();

    void onDeleteFailed(String error);
}
