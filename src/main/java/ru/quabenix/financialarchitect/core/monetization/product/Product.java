/*
 * Five string accessors for an item that ProductSource lists and purchases.
 */
package ru.quabenix.financialarchitect.core.monetization.product;

public interface Product {
    String getId();

    String getTitle();

    String getSecret();

    String getType();

    String getCode();
}
