/* Stand-in for the in-app billing helper's product details: what the store says a product
 * costs. The price amount is in thousandths of the currency unit. */
package com.utils;

public class SkuDetails {
    private final String itemType;
    private final String sku;
    private final String price;
    private final int priceAmount;
    private final String currencyCode;

    SkuDetails(String itemType, String sku, String price, int priceAmount, String currencyCode) {
        this.itemType = itemType;
        this.sku = sku;
        this.price = price;
        this.priceAmount = priceAmount;
        this.currencyCode = currencyCode;
    }

    String getSku() {
        return sku;
    }

    public String getType() {
        return itemType;
    }

    public String getPrice() {
        return price;
    }

    public int getPriceAmount() {
        return priceAmount;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }
}
