/*
 * Callback that receives the product id the user picked for purchase.
 */
package bellanix.dailybible;

public interface PurchaseResponse {
    void onSkuSelected(String sku);
}
