package ru.quabenix.financialarchitect.billing.google;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;

import ru.quabenix.financialarchitect.core.monetization.product.Product;

/**
 * purchase stays null until setPurchase, so getPurchaseToken and getId need it set first. Price,
 * description and title need only the SKU details.
 */
public class GoogleProduct implements Product {
    private final SkuDetails skuDetails;
    private Purchase purchase;

    public GoogleProduct(SkuDetails skuDetails) {
        this.skuDetails = skuDetails;
    }

    /**
     * The copy shares the same SkuDetails and Purchase references. A later setPurchase on the copy
     * leaves the original untouched.
     */
    public GoogleProduct(GoogleProduct product) {
        this.skuDetails = product.skuDetails;
        this.purchase = product.purchase;
    }

    @Override
    public String getPurchaseToken() {
        return purchase.d();
    }

    @Override
    public String getPrice() {
        return skuDetails.f();
    }

    public String getDescription() {
        return skuDetails.e();
    }

    public SkuDetails getSkuDetails() {
        return skuDetails;
    }

    public void setPurchase(Purchase purchase) {
        this.purchase = purchase;
    }

    @Override
    public String getId() {
        return purchase.a();
    }

    @Override
    public String getTitle() {
        return skuDetails.a() + " - " + skuDetails.c();
    }

    @Override
    public String getStoreName() {
        return "google";
    }
}
