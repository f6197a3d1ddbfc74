// Stand-in for the ad module's PaywallView (com.msl ad SDK, not served): the listener of a rewarded video.
package callbacks;

public interface PaywallView {
    void onPaywallShown();

    void onRewardEarned();

    void onRewardAccepted();

    void onFeedbackDismissed(String message);
}
