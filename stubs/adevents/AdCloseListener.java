// Stand-in for the ad module's AdCloseListener (com.msl ad SDK, not served): told when an interstitial is closed.
package adevents;

public interface AdCloseListener {
    void onAdClosed();
}
