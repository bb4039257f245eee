/*
 * An ArrayList that trims itself to a window around the visible item after items are added.
 * Appending cuts items before that item, and inserting cuts items after it. Flags record that a
 * trim happened, and they stay set until the caller clears them.
 */
package com.talnotec.app.main.widget.mediaContentViewer;

import java.util.ArrayList;
import java.util.List;

public class AutoResizingList<T> extends ArrayList<T> {
    private boolean isItemRemovedFromEnd = false;
    private boolean isItemRemovedFromBeginning = false;

    public AutoResizingList() {

    }

    private void removeElementsFromEndIfNeeded(int currentIndex) {
        // Keeps at most three items after the current one. Example: size 10 and index 2 clears
        // indices 6 to 9, leaving 3, 4 and 5.
        if ((this.size() - 1) > currentIndex + 3) {
            this.subList(currentIndex + 4, this.size()).clear();
            isItemRemovedFromEnd = true;
        }
    }

    private void removeElementsFromBeginningIfNeeded(int currentIndex) {
        // Keeps at most three items before the current one. Example: index 5 clears indices 0 and
        // 1, so that item moves to index 3.
        if (currentIndex > 3) {
            this.subList(0, currentIndex - 3).clear();
            isItemRemovedFromBeginning = true;
        }
    }

    public void addAllToList(int currentVisibleItem, List<T> list) {
        addAll(list);
        removeElementsFromBeginningIfNeeded(currentVisibleItem);
    }

    public void addAllToListAtIndex(int currentVisibleItem, int index, List<T> list) {
        for (T item : list) {
            // Each item goes in at the same index, so the inserted block ends up in the reverse of
            // the list's order.
            this.add(index, item);
        }
        // The visible item has moved later by the number of inserted items, so the trim uses its
        // shifted index.
        removeElementsFromEndIfNeeded(currentVisibleItem + list.size());
    }

    public boolean isItemRemovedFromEnd() {
        return isItemRemovedFromEnd;
    }

    public boolean isItemRemovedFromBeginning() {
        return isItemRemovedFromBeginning;
    }

    public void setItemRemovedFromEnd(boolean itemRemovedFromEnd) {
        isItemRemovedFromEnd = itemRemovedFromEnd;
    }

    public void setItemRemovedFromBeginning(boolean itemRemovedFromBeginning) {
        isItemRemovedFromBeginning = itemRemovedFromBeginning;
    }
}
