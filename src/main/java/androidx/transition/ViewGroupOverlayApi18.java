/*
 * Adapts the platform ViewGroupOverlay to the ViewGroupOverlayImpl interface. Each add and remove
 * is handed straight to the overlay of the ViewGroup given at construction, and the class keeps no
 * state beyond that overlay reference.
 */
package androidx.transition;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroupOverlay;

/**
 * Forwards views and drawables to the parent ViewGroup's own overlay, so they draw above that
 * parent.
 */
public class ViewGroupOverlayApi18 implements ViewGroupOverlayImpl {

    /**
     * Public, so callers can also reach the platform overlay itself.
     */
    public final ViewGroupOverlay viewGroupOverlay;

    public ViewGroupOverlayApi18(ViewGroup parent) {
        // The overlay is fetched once, so every later call acts on this parent's overlay.
        viewGroupOverlay = parent.getOverlay();
    }

    @Override
    public void add(View view) {
        viewGroupOverlay.add(view);
    }

    @Override
    public void add(Drawable drawable) {
        viewGroupOverlay.add(drawable);
    }

    @Override
    public void remove(View view) {
        viewGroupOverlay.remove(view);
    }

    @Override
    public void remove(Drawable drawable) {
        viewGroupOverlay.remove(drawable);
    }
}
