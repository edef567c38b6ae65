package app.callbacks;

/**
 * Delete request from a list item: the selected items, the item's position, a value and the
 * context it came from.
 */
public interface DeleteCallback<A, B, C, D> {
    void onDelete(A selectedItems, B position, C value, D context);
}
