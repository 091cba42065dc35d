/*
 * Keeps one shared focus index over a Vector of Widget objects and moves the highlight through
 * that list. handleNavigation reads the last key code from GameScreen and follows each widget's
 * left, right, up or down neighbour link. When a widget has no up or down link, it falls back to
 * focusPrevious or focusNext. dispatchInput sends a pointer event to focusable widgets and focuses
 * the first one that ends up selected. The index is static, so every list passed in shares it, and
 * select and handleNavigation clamp it to the current list's size. linkNeighbors wires the left
 * and right links as a ring, and layoutAndPaint positions and draws the visible widgets.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class FocusNavigator {

    /**
     * Index of the focused widget, shared by every list this class is given; it changes only
     * through setIndex.
     */
    private static int index;

    private static void setIndex(int value) {
        // A value of -1 is ignored, so a failed indexOf lookup leaves the previous focus in place
        // instead of storing an index that is out of range.
        if (value != -1) {
            index = value;
        }
    }

    private static int getIndex() {
        return index;
    }

    /**
     * An index above the last element is clamped to the last one, e.g. idx 7 on a 3-element list
     * becomes 2. A negative index, or any index on an empty list (where the clamp gives -1),
     * returns without change. Only the chosen widget is highlighted, so callers call clearFocus
     * first to unhighlight the rest.
     */
    public static void select(Vector list, int idx) {
        if (list != null) {
            if (idx > list.size() - 1) {
                idx = list.size() - 1;
            }
            if (idx < 0 || idx > list.size() - 1) {
                return;
            }
            setIndex(idx);
            Widget item;
            (item = (Widget) list.elementAt(idx)).highlighted = true;
        }
    }

    /**
     * A widget can take focus only when it is both active and visible; every focus-moving loop
     * uses this test to skip widgets.
     */
    private static boolean isFocusable(Widget item) {
        if (item.active && item.visible) {
            return true;
        }
        return false;
    }

    /**
     * Moves the index forward with wrap-around, e.g. from index 3 of a 4-element list to 0, and
     * stops at the first focusable widget. The loop runs at most size times, so when none is
     * focusable the index comes back to where it started. Exceptions, such as a null list, end the
     * call silently.
     */
    private static void focusNext(Vector list) {
        try {
            for (int i = 0; i < list.size(); i++) {
                setIndex(getIndex() >= list.size() - 1 ? 0 : getIndex() + 1);
                if (isFocusable((Widget) list.elementAt(getIndex()))) {
                    break;
                }
            }
            // Clearing before select leaves only the new index highlighted.
            clearFocus(list);
            select(list, getIndex());
            return;
        } catch (Exception e) {
            return;
        }
    }

    private static void focusPrevious(Vector list) {
        try {
            for (int i = 0; i < list.size(); i++) {
                // At index 0 or below the new value is size - 1, e.g. 0 on a 4-element list
                // becomes 3; otherwise the index drops by one.
                setIndex((getIndex() <= 0 ? list.size() : getIndex()) - 1);
                if (isFocusable((Widget) list.elementAt(getIndex()))) {
                    break;
                }
            }
            clearFocus(list);
            select(list, getIndex());
            return;
        } catch (Exception e) {
            return;
        }
    }

    private static void clearFocus(Vector list) {
        try {
            Widget item;
            if (list != null) {
                for (int i = 0; i < list.size(); i++) {
                    (item = (Widget) list.elementAt(i)).highlighted = false;
                }
            }
            return;
        } catch (Exception e) {
            return;
        }
    }

    /**
     * Each focusable widget, in list order, gets the pointer status and coordinates. The first one
     * whose selected flag is set after handlePointer is released, becomes the only highlighted
     * widget and takes the focus index. Widgets after it do not receive the event.
     */
    public static void dispatchInput(Vector list, int status, int x, int y) {
        try {
            if (list != null) {
                for (int i = 0; i < list.size(); i++) {
                    Widget item;
                    if (isFocusable(item = (Widget) list.elementAt(i))) {
                        item.handlePointer(status, x, y);
                        if (item.selected) {
                            item.release();
                            clearFocus(list);
                            item.highlighted = true;
                            setIndex(i);
                            return;
                        }
                    }
                }
            }
            return;
        } catch (Exception e) {
            return;
        }
    }

    /**
     * Compares references, not equals. Returns -1 for a null list or for a widget not in the list,
     * and setIndex ignores that value.
     */
    private static int indexOf(Vector list, Widget item) {
        try {
            if (list != null) {
                for (int i = 0; i < list.size(); i++) {
                    if (item == (Widget) list.elementAt(i)) {
                        return i;
                    }
                }
                return -1;
            }
            return -1;
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * Null entries are skipped, so a list with gaps can still be switched on or off as a whole.
     */
    public static void setAllActive(Vector list, boolean active) {
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                Widget item;
                if ((item = (Widget) list.elementAt(i)) != null) {
                    item.setActive(active);
                }
            }
        }
    }

    /**
     * Acts once per call on GameScreen's last key code. The center key marks an active focused
     * widget selected and releases it, and any other key clears its selected flag. The four
     * direction keys move the focus. Each handled key calls GameScreen.resetKeys, so the same
     * press is not processed again on the next call.
     */
    public static void handleNavigation(Vector list) {
        try {
            if (list != null && list.size() > 0) {
                // The index is clamped first because it is shared across lists and may still hold
                // a position from a longer list.
                if (getIndex() > list.size() - 1) {
                    setIndex(list.size() - 1);
                }
                int keyCode;
                Widget item;
                if ((item = (Widget) list.elementAt(getIndex())) != null) {
                    keyCode = GameScreen.getLastKeyCode();
                    if (item.active) {
                        if (GameScreen.keyToBitmask(keyCode) == GameScreen.FLAG_CENTER) {
                            item.setSelected(true);
                            item.release();
                            GameScreen.resetKeys();
                        } else {
                            item.setSelected(false);
                        }
                    }
                    if (GameScreen.keyToBitmask(keyCode) == GameScreen.FLAG_LEFT) {
                        int i;
                        // GameController.notifyLevel does work only in state 14; it is called for
                        // every direction key.
                        GameController.notifyLevel();
                        i = 0;
                        // Follows leftNeighbor links up to size times until a focusable widget
                        // holds focus. When the current item has no left link, the loop keeps
                        // testing the same index until it runs out. A neighbour that is not in the
                        // list gives -1, which setIndex ignores, so select re-highlights the
                        // previous index.
                        while (i < list.size()) {
                            if (item.leftNeighbor != null) {
                                item = item.leftNeighbor;
                                clearFocus(list);
                                setIndex(indexOf(list, item));
                                select(list, getIndex());
                            }
                            if (isFocusable((Widget) list.elementAt(getIndex()))) {
                                break;
                            }
                            i++;
                        }
                        GameScreen.resetKeys();
                    }
                    if (GameScreen.keyToBitmask(keyCode) == GameScreen.FLAG_RIGHT) {
                        int i;
                        GameController.notifyLevel();
                        i = 0;
                        while (i < list.size()) {
                            if (item.rightNeighbor != null) {
                                item = item.rightNeighbor;
                                clearFocus(list);
                                setIndex(indexOf(list, item));
                                select(list, getIndex());
                            }
                            if (isFocusable((Widget) list.elementAt(getIndex()))) {
                                break;
                            }
                            i++;
                        }
                        GameScreen.resetKeys();
                    }
                    if (GameScreen.keyToBitmask(keyCode) == GameScreen.FLAG_UP) {
                        GameController.notifyLevel();
                        int i;
                        // With an up link, the chain is followed until a focusable widget or a
                        // widget with no up link is reached, at most size steps. Without one,
                        // focus moves to the previous entry in list order, with wrap-around.
                        if (item.upNeighbor != null) {
                            i = 0;
                            while (i < list.size() && item.upNeighbor != null) {
                                item = item.upNeighbor;
                                clearFocus(list);
                                setIndex(indexOf(list, item));
                                select(list, getIndex());
                                if (isFocusable((Widget) list.elementAt(getIndex()))) {
                                    break;
                                }
                                i++;
                            }
                        } else {
                            focusPrevious(list);
                        }
                        GameScreen.resetKeys();
                    }
                    if (GameScreen.keyToBitmask(keyCode) == GameScreen.FLAG_DOWN) {
                        GameController.notifyLevel();
                        int i;
                        // Same as the up case, but it follows downNeighbor and falls back to the
                        // next entry in list order.
                        if (item.downNeighbor != null) {
                            i = 0;
                            while (i < list.size() && item.downNeighbor != null) {
                                item = item.downNeighbor;
                                clearFocus(list);
                                setIndex(indexOf(list, item));
                                select(list, getIndex());
                                if (isFocusable((Widget) list.elementAt(getIndex()))) {
                                    break;
                                }
                                i++;
                            }
                        } else {
                            focusNext(list);
                        }
                        GameScreen.resetKeys();
                    }
                }
            }
            return;
        } catch (Exception e) {
            return;
        }
    }

    /**
     * Returns the first widget whose tag equals id. It returns null when nothing matches, when the
     * list is null, or when reading an element throws, e.g. on a null entry.
     */
    public static Widget findById(Vector list, int id) {
        try {
            if (list != null) {
                for (int i = 0; i < list.size(); i++) {
                    Widget item;
                    if ((item = (Widget) list.elementAt(i)).tag == id) {
                        return item;
                    }
                }
                return null;
            }
            return null;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * When startX and startY are both other than -1, orientation 1 adds offsetX + spacing to x
     * before each visible widget, and orientation 2 adds offsetY + alignment to y. So even the
     * first widget is shifted: startX 10, offsetX 40 and spacing 4 place widgets at x 54, 98, 142.
     * With -1 as the start, as GameController passes, widgets keep their positions and are only
     * painted. Hidden widgets are neither painted nor counted as a step.
     */
    public static void layoutAndPaint(Graphics g, Vector list, int orientation, int startX,
                                      int startY, int offsetX, int offsetY, int spacing, int alignment) {
        try {
            if (list != null) {
                for (int i = 0; i < list.size(); i++) {
                    Widget item;
                    if ((item = (Widget) list.elementAt(i)).visible) {
                        if (startX != -1 && startY != -1) {
                            if (orientation == 1) {
                                startX += offsetX + spacing;
                            }
                            if (orientation == 2) {
                                startY += offsetY + alignment;
                            }
                            item.setPosition(startX, startY);
                        }
                        item.paint(g);
                    }
                }
            }
            return;
        } catch (Exception e) {
            return;
        }
    }

    /**
     * Links each widget to the entries before and after it as a ring: index 0's left is the last
     * entry, and the last entry's right is index 0. In a 3-element list, element 1 gets left 0 and
     * right 2. A one-element list links the widget to itself. Up and down links are not touched.
     */
    public static void linkNeighbors(Vector list) {
        try {
            Widget item;
            if (list != null) {
                for (int i = 0; i < list.size(); i++) {
                    item = (Widget) list.elementAt((i == 0 ?
                            list.size() : i) - 1);
                    Widget current;
                    current = (Widget) list.elementAt(i);
                    Widget next;
                    next = (Widget) list.elementAt(i == list.size() - 1 ? 0 :
                            i + 1);
                    current.leftNeighbor = item;
                    current.rightNeighbor = next;
                }
            }
            return;
        } catch (Exception e) {
            return;
        }
    }
}
