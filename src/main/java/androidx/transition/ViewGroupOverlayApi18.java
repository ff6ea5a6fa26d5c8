package androidx.transition;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroupOverlay;

/**
 * Forwards views and drawables to the parent ViewGroup's own overlay, so they draw above that
 * parent.
 */
public class w_2 implements x_2 {

    public final ViewGroupOverlay a;

    public w_2(ViewGroup parent) {
        // The overlay is fetched once, so every later call acts on this parent's overlay.
        a = parent.getOverlay();
    }

    @Override
    public void a(View view) {
        a.add(view);
    }

    @Override
    public void add(Drawable drawable) {
        a.add(drawable);
    }

    @Override
    public void b(View view) {
        a.remove(view);
    }

    @Override
    public void remove(Drawable drawable) {
        a.remove(drawable);
    }
}
