package com.valbenia.unibillAmazon;

import java.util.Currency;
import java.util.Locale;

public class CurrencyMapper {
    /**
     * The ISO 4217 currency code of an ISO 3166 alpha-2 country, e.g. "US" gives "USD"; "" for an
     * unknown country or one without a currency.
     */
    public static String MapISO3166Alpha2ToISO4217OrEmpty(String country) {
        if (country == null || country.isEmpty()) {
            return "";
        }
        try {
            Currency currency = Currency.getInstance(new Locale("", country));
            return currency == null ? "" : currency.getCurrencyCode();
        } catch (IllegalArgumentException e) {
            return "";
        }
    }
}
