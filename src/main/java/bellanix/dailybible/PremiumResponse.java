/*
 * Callback that receives whether the user has premium status.
 */
package bellanix.dailybible;

public interface PremiumResponse {
    void setPremiumUser(boolean isPremium);
}
