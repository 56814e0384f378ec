/*
 * Wraps the SKU details for one in-app item, plus the purchase once verifyPurchases attaches it.
 * Catalogue fields come from the details, while getSecret and getId read the purchase and need it
 * set first.
 */
package ru.quabenix.financialarchitect.billing.google;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;

import ru.quabenix.financialarchitect.core.monetization.product.Product;

public class GoogleProduct implements Product {
    private final SkuDetails skuDetails;
    private Purchase purchase;

    public GoogleProduct(SkuDetails skuDetails) {
        this.skuDetails = skuDetails;
    }

    /**
     * Copy that shares both references, so setting a purchase on the copy leaves the original's
     * purchase field unchanged.
     */
    public GoogleProduct(GoogleProduct product) {
        this.skuDetails = product.skuDetails;
        this.purchase = product.purchase;
    }

    @Override
    public String getSecret() {
        return purchase.getPurchaseToken();
    }

    @Override
    public String getType() {
        return skuDetails.getSku();
    }

    public String getDescription() {
        return skuDetails.getPriceCurrencyCode();
    }

    public SkuDetails getSkuDetails() {
        return skuDetails;
    }

    public void setPurchase(Purchase purchase) {
        this.purchase = purchase;
    }

    @Override
    public String getId() {
        return purchase.getOrderId();
    }

    @Override
    public String getTitle() {
        // Example: description "Coffee" and price "$1.99" give "Coffee - $1.99".
        return skuDetails.getDescription() + " - " + skuDetails.getPrice();
    }

    @Override
    public String getCode() {
        return "google";
    }
}
