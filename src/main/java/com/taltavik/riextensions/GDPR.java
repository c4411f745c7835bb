/*
 * Decides, at start-up, whether the extensions may start at once, and sets the static consent
 * flags on ExtensionManager. isReady settles age consent first and then calls checkGDPR. Age
 * consent comes from a fixed "consent_age" entry in the ids dictionary, from an age dialog when
 * "RequestAgeConsent" is true, or is simply granted. checkGDPR either decides from stored values
 * and returns true, or starts a background country lookup whose result reaches onCountrySet on the
 * UI thread. There, a country outside the listed European table gets consent and initialisation,
 * while others get the policy dialog. setUserAgeConsent is the re-entry point once an age is
 * known, and it calls initOnConsent itself when checkGDPR settles at once.
 */
package com.taltavik.riextensions;

import com.taltavik.riextensions.admanager.AdManager;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.riextensions.permissionManager.PermissionManager;
import com.taltavik.riextensions.pushmessage.PushMessageManager;
import com.taltavik.riextensions.utilities.Debug;
import com.taltavik.riextensions.utilities.DictionaryKeyValue;
import com.taltavik.riextensions.utilities.Utility;

public class GDPR implements CountryListener {

    /**
     * Last country string returned by Utility.getCountry; it is written on the lookup thread and
     * read in onCountrySet.
     */
    public static String country;
    /**
     * Instance created in checkGDPR and called back by the lookup thread once the country is
     * known.
     */
    private static CountryListener countryListener;

    /**
     * Returns true only when consent is settled without waiting. False means a dialog or a
     * background lookup is pending, or setUserAgeConsent has already run checkGDPR and any
     * initOnConsent call. A missing ids dictionary counts as age consent granted.
     */
    public static boolean isReady() {
        //check for CONSENT AGE
        if (ExtensionManager.idsDictionary != null && (ExtensionManager.idsDictionary.containsKey("consent_age"))) {
            // The stored value must parse as an int; a non-numeric value throws
            // NumberFormatException out of isReady.
            int age = Integer.parseInt(ExtensionManager.idsDictionary.get("consent_age").toString());
            // Disabling AgeConsentPolicy
            AgeConsentPolicy.getInstance().disable();
            setUserAgeConsent(age, true);
            return false;
        } else if (ExtensionManager.idsDictionary != null && ExtensionManager.idsDictionary.containsKey("RequestAgeConsent")) {
            if (Boolean.parseBoolean(ExtensionManager.idsDictionary.get("RequestAgeConsent").toString())) {
                //check if user Age Consent is Already registered
                if (!AgeConsentPolicy.getInstance().isConsentRegistered()) {
                    loadAgeConsentWindow();
                } else {
                    // Passes false so that the age and the consent flag are not written to storage
                    // again.
                    setUserAgeConsent(AgeConsentPolicy.getInstance().getAge(), false);
                }
                // False in both branches: the dialog path continues later, and the registered-age
                // path has already run checkGDPR inside setUserAgeConsent.
                return false;
            } else {
                ExtensionManager.userAgeConsent = true;
                AgeConsentPolicy.getInstance().disable();
                Debug.print("AGE CONSENT WINDOW NOT TO BE SHOWN FOR THIS PARTICULAR BUILD");
            }
        } else {
            ExtensionManager.userAgeConsent = true;
            AgeConsentPolicy.getInstance().disable();
        }
        return checkGDPR();
    }

    /**
     * Returns true for null and for any string that equals a two-letter code or a full name in the
     * table. So "DE" and "GERMANY" both match, while "IN" or "US" do not; onCountrySet treats true
     * as needing the GDPR dialog.
     */
    public static boolean checkCountry(String countryName) {
        if (countryName == null) {
            return true;
        }

        // The table is rebuilt on every call and is not kept between calls.
        DictionaryKeyValue countries = new DictionaryKeyValue();

        countries.put("AL", "ALBANIA");
        countries.put("AM", "ARMENIA");
        countries.put("AD", "ANDORRA");
        countries.put("AT", "AUSTRIA");
        countries.put("AZ", "AZERBAIJAN");
        countries.put("BE", "BELGIUM");
        countries.put("BY", "BELARUS");
        countries.put("BA", "BOSNIA AND HERZEGOVINA");
        countries.put("BG", "BULGARIA");
        countries.put("CY", "CYPRUS");
        countries.put("CZ", "CZECH REPUBLIC");
        countries.put("DK", "DENMARK");
        countries.put("EE", "ESTONIA");
        countries.put("FI", "FINLAND");
        countries.put("FR", "FRANCE");
        countries.put("GE", "GEORGIA");
        countries.put("GR", "GREECE");
        countries.put("DE", "GERMANY");
        countries.put("HR", "CROATIA");
        countries.put("HU", "HUNGARY");
        countries.put("IS", "ICELAND");
        countries.put("IE", "IRELAND");
        countries.put("IT", "ITALY");
        countries.put("KZ", "KAZAKASTAN");
        countries.put("LV", "LATVIA");
        countries.put("LI", "LIECHTENSTEIN");
        countries.put("LT", "LITHUANIA");
        countries.put("LU", "LUXEMBOURG");
        countries.put("MK", "MACEDONIA");
        countries.put("MT", "MALTA");
        countries.put("MD", "MOLDOVA");
        countries.put("MC", "MONACO");
        countries.put("NL", "NETHERLANDS");
        countries.put("NO", "NORWAY");
        countries.put("PL", "POLAND");
        countries.put("PT", "PORTUGAL");
        countries.put("RO", "ROMANIA");
        countries.put("RU", "RUSSIAN FEDERATION");
        countries.put("SM", "SAN MARINO");
        countries.put("SK", "SLOVAKIA");
        countries.put("SI", "SLOVENIA");
        countries.put("ES", "SPAIN");
        countries.put("SE", "SWEDEN");
        countries.put("CH", "SWITZERLAND");
        countries.put("TR", "TURKEY");
        countries.put("UA", "UKRAINE");
        countries.put("GB", "UNITED KINGDOM");
        countries.put("RS", "SERBIA");
        countries.put("VA", "HOLY SEE (VATICAN CITY STATE)");

        if (countries.containsKey(countryName)) {
            return true;
        }

        return countries.hashtable.containsValue(countryName);

    }

    @Override
    public void onCountrySet() {
        // The decision goes through Utility.runOnUIThreadWithLogging, so it is posted from the
        // lookup thread to the UI thread.
        Utility.runOnUIThreadWithLogging("RI_onCountrySet", new Runnable() {
            @Override
            public void run() {
                // Consent is granted, saved and initialised only for a non-empty country outside
                // the table. For example "US" takes this branch, while "FR", an empty string or
                // null shows the dialog.
                if (country != null && !country.isEmpty() && !checkCountry(country)) {
                    Debug.print("Country was not null or country is India");
                    ExtensionManager.userConsent = true;
                    Utility.saveData("userConsent", "true");
                    ExtensionManager.initOnConsent(ExtensionManager.context, ExtensionManager.idsDictionary);
                } else {
                    //show the gdpr GUI
                    PermissionManager.showPolicyDialogWebView("https://policy.example/PrivacyPolicyGDPR/permission.php", false);
                }
            }
        });
    }

    /**
     * Forwards one consent value alike to the ad, push and analytics managers.
     */
    public static void setConsents(boolean consent) {
        AdManager.setConsent(consent);
        PushMessageManager.setConsent(consent);
        AnalyticsManager.setConsent(consent);
    }

    public static void loadAgeConsentWindow() {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Waits 3000 ms on a worker thread before asking for the dialog; an interrupt
                    // is printed and the dialog is still requested.
                    Thread.sleep(3000);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                AgeConsentPolicy.getInstance().showAgeConsentDialog(false);
            }
        });

        thread.start();
    }

    /**
     * Returns true when the consent value is settled here, and false when it has started the
     * country lookup, whose callback completes the flow.
     */
    private static boolean checkGDPR() {
        // Without age consent, user consent is forced to false and stored, and no country lookup
        // runs.
        if (!ExtensionManager.userAgeConsent) {
            //  settingConsents to false AutoMatically;
            ExtensionManager.userConsent = false;
            Utility.saveData("userConsent", "false");
            return true;
        }
        // Assigned before the thread starts, so the thread's run reads a non-null listener.
        countryListener = new GDPR();
        // An unknown country resets any stored consent to "NA", so a consent saved earlier is not
        // reused until the country is known.
        if (Utility.readData("unknownCountry", "NA").equalsIgnoreCase("NA")) {
            Utility.saveData("userConsent", "NA");
        }

        // The lookup runs on the first launch, or when any of the three stored values reads as
        // "NA" (the match ignores case).
        if (ExtensionManager.lauchCount == 1 || Utility.readData("unknownCountry", "NA").equalsIgnoreCase("NA") || Utility.readData("country", "NA").equalsIgnoreCase("NA") || Utility.readData("userConsent", "NA").equalsIgnoreCase("NA")) {
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        country = Utility.getCountry();

                        ExtensionManager.setCountry(country);

                        // A null or empty result is stored as "NA", so the next checkGDPR repeats
                        // the lookup.
                        if (country == null || country.isEmpty()) {
                            Utility.saveData("unknownCountry", "NA");
                        } else {
                            Utility.saveData("unknownCountry", "true");
                        }
                        countryListener.onCountrySet();
                    } catch (Exception e) {
                        e.printStackTrace();
                        // If the lookup or the callback throws, the extensions are initialised
                        // anyway, with userConsent left as it was.
                        ExtensionManager.initOnConsent(ExtensionManager.context, ExtensionManager.idsDictionary);
                    }
                }
            });
            thread.start();
            return false;
        } else {

            // Stored consent cannot be "NA" here, because that case takes the lookup branch.
            // parseBoolean gives true only for "true" in any letter case, so any other stored text
            // means false.
            ExtensionManager.userConsent = Boolean.parseBoolean(Utility.readData("userConsent", "true"));

            return true;
        }
    }

    //age consent is given from 13 on; saveUserAge persists the age and the consent
    public static void setUserAgeConsent(int age, boolean saveUserAge) {
        // Example: age 12 clears the flag and age 13 sets it; zero or a negative age also clears
        // it.
        if (age < 13) {
            ExtensionManager.userAgeConsent = false;
        } else {
            ExtensionManager.userAgeConsent = true;
        }
        if (saveUserAge) {
            // A non-positive age is not stored as userAge, though the consent flag still is.
            if (age > 0) {
                Utility.saveData("userAge", age + "");
            }
            Utility.saveData("userAgeConsent", ExtensionManager.userAgeConsent + "");
        }


        // When checkGDPR returns false, initialisation is left to the country lookup path.
        if (checkGDPR()) {
            ExtensionManager.initOnConsent(ExtensionManager.context, ExtensionManager.idsDictionary);
        }
    }

}
