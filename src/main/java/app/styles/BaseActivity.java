/*
 * Base activity whose setupRootView adds the system bar and cutout insets to a root view's padding
 * and hides the bars. The insets listener runs again whenever the window's insets change.
 */
package app.styles;

import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

/**
 * Base of every screen: full screen with the system bars hidden, content kept clear of the bars
 * and cutouts while they show.
 */
public class BaseActivity extends AppCompatActivity {

    /** Pads root by the system bars and display cutout on top of its own padding, and hides the bars. */
    public void setupRootView(View root) {
        // Read once, before the listener is set, so each inset pass adds to the original padding.
        // A top padding of 16 with a 24 px bar stays at 40 instead of growing on every pass.
        final int left = root.getPaddingLeft();
        final int top = root.getPaddingTop();
        final int right = root.getPaddingRight();
        final int bottom = root.getPaddingBottom();
        ViewCompat.setOnApplyWindowInsetsListener(root, (v, windowInsets) -> {
            Insets bars = windowInsets.getInsets(
                    WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.displayCutout());
            v.setPadding(left + bars.left, top + bars.top, right + bars.right, bottom + bars.bottom);
            // Returned unconsumed, so child views still receive the insets.
            return windowInsets;
        });
        hideSystemUi();
    }

    /** Hides the status and navigation bars; a swipe shows them for a moment. */
    public void hideSystemUi() {
        WindowInsetsControllerCompat controller =
                WindowCompat.getInsetsController(getWindow(), getWindow().getDecorView());
        // Hidden bars reappear for a moment after a swipe from the edge.
        controller.setSystemBarsBehavior(WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
        controller.hide(WindowInsetsCompat.Type.systemBars());
    }
}
