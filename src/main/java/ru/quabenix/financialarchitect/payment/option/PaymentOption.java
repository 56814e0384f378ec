/*
 * A payment option that serves both as a Product and as a payment_options row, where code, locale
 * and title are stored. id and secret are set only after a payment is created. The copy
 * constructor copies all five fields. equals compares only code, locale and title and ignores id
 * and secret, and an option with a null locale or title never equals any option.
 */
package ru.quabenix.financialarchitect.payment.option;

import ru.quabenix.financialarchitect.core.monetization.product.Product;

public class PaymentOption implements Product {

    /**
     * Every option reports this same fixed type.
     */
    private static final String TYPE = "site";

    private String code = "";
    private String locale;
    private String title;
    private String id;
    private String secret;

    public PaymentOption() {}

    public PaymentOption(PaymentOption source) {
        this.code = source.code;
        this.locale = source.locale;
        this.title = source.title;
        this.id = source.id;
        this.secret = source.secret;
    }

    @Override
    public String getSecret() {
        return secret;
    }

    @Override
    public String getCode() {
        return code;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String getTitle() {
        return title;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getLocale() {
        return locale;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setLocale(String locale) {
        this.locale = locale;
    }

    public void setSecret(String secret) {
        this.secret = secret;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public String getType() {
        return TYPE;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof PaymentOption))
            return false;

        return
                code.equals(((PaymentOption) obj).code) &&
                locale != null && locale.equals(((PaymentOption) obj).locale) &&
                title != null && title.equals(((PaymentOption) obj).title);
    }

}
