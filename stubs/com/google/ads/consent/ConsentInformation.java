package com.google.ads.consent;

import android.content.Context;

import java.util.Arrays;
import java.util.List;

import consent.ConsentUpdateListener;

/**
 * Stand-in for the consent service's location check, which is outside this project: it places
 * the user in the EEA (with the UK and Switzerland) by the device's country, and in it when the
 * country is unknown.
 */
public class ConsentInformation {
    private static final List<String> EEA = Arrays.asList("AT", "BE", "BG", "HR", "CY", "CZ", "DK", "EE",
            "FI", "FR", "DE", "GR", "HU", "IE", "IT", "LV", "LT", "LU", "MT", "NL", "PL", "PT", "RO", "SK",
            "SI", "ES", "SE", "IS", "LI", "NO", "GB", "CH");

    private final Context context;

    private ConsentInformation(Context context) {
        this.context = context.getApplicationContext();
    }

    public static ConsentInformation getInstance(Context context) {
        return new ConsentInformation(context);
    }

    public boolean isRequestLocationInEeaOrUnknown() {
        String country = context.getResources().getConfiguration().getLocales().get(0).getCountry();
        return country.isEmpty() || EEA.contains(country);
    }

    public void requestConsentInfoUpdate(String[] publisherIds, ConsentUpdateListener listener) {
        listener.onUpdated(isRequestLocationInEeaOrUnknown());
    }
}
