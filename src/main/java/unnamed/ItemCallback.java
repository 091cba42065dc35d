package unnamed;

public interface ItemCallback {
    void onItemChanged (Widget item, int index, int x, int y, boolean pressed);
}
