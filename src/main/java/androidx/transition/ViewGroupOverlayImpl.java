package androidx.transition;

import android.view.View;

/**
 * In w_2, a adds a view to the overlay and b removes it.
 */
public interface x_2 extends ViewOverlayImpl {
    void a(View view);

    void b(View view);
}
