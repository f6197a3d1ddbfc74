// Stand-in for the ad module's AdController (com.msl ad SDK, not served): controls one placeholder
// ad view that Ads put into a container.
package ads;

import android.view.View;
import android.view.ViewGroup;

public class AdController {
    private ViewGroup container;
    private View adView;

    public AdController(ViewGroup container, View adView) {
        this.container = container;
        this.adView = adView;
    }

    /** A placeholder has nothing running, so pausing and resuming leave it as it is. */
    public void pause() {
    }

    public void resume() {
    }

    /** Takes the placeholder out of its container. */
    public void remove() {
        if (container != null && adView != null) {
            container.removeView(adView);
        }
    }

    /** Takes the placeholder out and lets go of it. */
    public void release() {
        remove();
        container = null;
        adView = null;
    }

    public void destroy() {
        release();
    }
}
