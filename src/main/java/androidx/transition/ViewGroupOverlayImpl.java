/*
 * Extends ViewOverlayImpl with adding and removing whole views.
 */
package androidx.transition;

import android.view.View;

/**
 * Adds a view to the overlay, or removes it.
 */
public interface ViewGroupOverlayImpl extends ViewOverlayImpl {
    void add(View view);

    void remove(View view);
}
