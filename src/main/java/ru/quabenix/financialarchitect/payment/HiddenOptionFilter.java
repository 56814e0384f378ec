/*
 * Removes every product whose code is "12" or "22" from a list and returns that same list, so it
 * can serve as an Rx map step.
 */
package ru.quabenix.financialarchitect.payment;

import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.List;

import ru.quabenix.financialarchitect.core.monetization.product.Product;

/** Removes the options with the codes "12" and "22" from the given list. */
final class HiddenOptionFilter implements Function<List<Product>, List<Product>> {

    static final HiddenOptionFilter INSTANCE = new HiddenOptionFilter();

    private HiddenOptionFilter() {}

    @Override
    public List<Product> apply(List<Product> products) {
        // Matches are collected first and removed after the loop, because removing inside a
        // for-each loop would throw ConcurrentModificationException.
        List<Product> remove = new ArrayList<>();
        for (Product option : products) {
            if (option.getCode().equals("12") || option.getCode().equals("22")) {
                remove.add(option);
            }
        }
        products.removeAll(remove);
        return products;
    }

}
