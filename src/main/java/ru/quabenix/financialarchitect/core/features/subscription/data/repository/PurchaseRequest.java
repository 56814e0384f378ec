package ru.quabenix.financialarchitect.core.features.subscription.data.repository;

import ru.quabenix.financialarchitect.core.monetization.product.Product;

/**
 * Body of the verifyPayment call, and also the type its reply is parsed into. isValid has no
 * setter, so it is only true when read from a reply.
 */
public class PurchaseRequest {
    private String code;
    private String id;
    private String type;
    private String secret;
    private String locale;
    private boolean isValid;

    /**
     * Leaves every field null and isValid false.
     */
    public PurchaseRequest() {}

    /**
     * Field mapping: code from code, type from type, id from id, secret from secret. locale
     * stays null until setLocale is called.
     */
    public PurchaseRequest(Product product) {
        code = product.getCode();
        type = product.getType();
        id = product.getId();
        secret = product.getSecret();
    }

    public String getCode() {
        return code;
    }

    public boolean isValid() {
        return isValid;
    }

    public void setLocale(String locale) {
        this.locale = locale;
    }
}
