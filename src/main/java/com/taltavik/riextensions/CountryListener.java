package com.taltavik.riextensions;

/**
 * Told once the user's country is known.
 */
public interface CountryListener {
    void onCountrySet();
}
