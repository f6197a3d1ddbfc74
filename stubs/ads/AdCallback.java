// Stand-in for the ad module's AdCallback (com.msl ad SDK, not served): told when an interstitial is over.
package ads;

public interface AdCallback {
    void onAdFinished();
}
