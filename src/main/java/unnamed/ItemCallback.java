/*
 * Callback that receives a changed widget with its column, row, code and selected flag.
 */
package unnamed;

public interface ItemCallback {
    void onItemChanged (Widget item, int column, int row, int code, boolean selected);
}
