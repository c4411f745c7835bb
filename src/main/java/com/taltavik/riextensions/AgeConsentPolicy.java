package com.taltavik.riextensions;

import android.content.Context;
import android.graphics.Typeface;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taltavik.riextensions.utilities.Utility;

/**
 * Class for asking user's age and consent to TAC and Privacy policy.
 */
public class AgeConsentPolicy implements NumberPicker.OnValueChangeListener {
    /**
     * Created lazily by getInstance and registered as the picker's value listener, so picker
     * changes update this shared instance.
     */
    private static AgeConsentPolicy _instance;
    private RelativeLayout ageConsentContainer;
    private RelativeLayout ageConsentLayout;
    private TextView title;
    private NumberPicker np;
    private Button submitBtn;
    /**
     * Stays 0 until a range is submitted. Holds the upper bound of the chosen range, so "9 - 12"
     * gives 12 and "18+" gives 18.
     */
    private int userAge;
    /**
     * Null until the picker first lands on an entry other than "--". Submit is disabled until
     * then, so a click never sees it unset.
     */
    private String selectedVal;
    private Typeface font;
    /**
     * Set after a successful submit so isConsentRegistered reports true without reading storage.
     */
    private boolean isReady = false;
    /**
     * Flag which disables consent pop up to be shown.
     */
    public boolean isDisabled = false;

    String[] values;

    /**
     * Function to get the instance of this class.
     *
     * @return The instance of this class.
     */
    public static AgeConsentPolicy getInstance() {
        if (_instance == null) {
            _instance = new AgeConsentPolicy();
        }
        return _instance;
    }

    /**
     * Function which shows the age and consent dialog to the user.
     *
     * @param pauseGame_ Not used.
     */
    public void showAgeConsentDialog(final boolean pauseGame_) {
        try {
            // Loaded on the calling thread before posting. If the asset is missing, this throws
            // and the outer catch skips the whole dialog.
            font = Typeface.createFromAsset(((Context) ExtensionManager.context).getAssets(), "donotdelete/dialog_font.ttf");
            // Index 0 is a placeholder. onValueChange compares against the "--" text, so the two
            // must stay equal.
            values = new String[]{"--", "1 - 5", "6 - 8", "9 - 12", "13 - 17", "18+"};
            values[0] = "--";

            // Views are inflated and attached here because they may only be touched on the UI
            // thread.
            Utility.runOnUIThreadWithLogging("RI_showAgeConsentDialog", new Runnable() {
                @Override
                public void run() {
                    try {
                        //Inflate layout
                        LayoutInflater inflat = LayoutInflater.from((Context) ExtensionManager.context);
                        ageConsentLayout = (RelativeLayout) inflat.inflate(R.layout.age_consent, null);
                        ageConsentContainer = (RelativeLayout) ageConsentLayout.findViewById(R.id.age_consent_container);
                        title = (TextView) ageConsentLayout.findViewById(R.id.age_consent_title);
                        np = (NumberPicker) ageConsentLayout.findViewById(R.id.age_consent_picker);
                        submitBtn = (Button) ageConsentLayout.findViewById(R.id.age_consent_button);
                        // Displayed values are set before min and max, so the range 0 to 5 always
                        // has a label for each index.
                        np.setDisplayedValues(values);
                        np.setMinValue(0);
                        np.setMaxValue(values.length - 1);
                        np.setWrapSelectorWheel(true);
                        np.setOnValueChangedListener(_instance);
                        // Starts disabled because the picker opens on "--", which is not a valid
                        // answer.
                        submitBtn.setEnabled(false);
                        submitBtn.setClickable(false);
                        if (font != null) {
                            title.setTypeface(font);
                        }

                        // Lets D-pad users confirm with the centre key by moving focus to submit.
                        // Returning false leaves the key to the picker as well.
                        np.setOnKeyListener(new View.OnKeyListener() {
                            @Override
                            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                                if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                                    if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
                                        np.clearFocus();
                                        submitBtn.requestFocus();
                                        submitBtn.setFocusableInTouchMode(true);
                                        submitBtn.setFocusable(true);
                                    }
                                }

                                return false;
                            }
                        });

                        // Swaps the background so the focused picker is visible during D-pad
                        // navigation.
                        np.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                            @Override
                            public void onFocusChange(View view, boolean b) {
                                if (b) {
                                    view.setBackgroundResource(R.drawable.picker_focus);
                                } else {
                                    view.setBackgroundResource(R.drawable.age_consent_picker);
                                }
                            }
                        });

                        // D-pad up from submit returns focus to the picker. Returning false keeps
                        // the button's own handling.
                        submitBtn.setOnKeyListener(new View.OnKeyListener() {
                            @Override
                            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                                if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                                    if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                                        submitBtn.clearFocus();
                                        np.requestFocus();
                                        np.setFocusable(true);
                                        np.setFocusableInTouchMode(true);
                                    }
                                }

                                return false;
                            }
                        });


                        submitBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                try {
                                    // Takes the number after the dash, e.g. "13 - 17" gives " 17",
                                    // trimmed to 17. "18+" has no dash and would not parse, so it
                                    // is handled separately.
                                    if (!selectedVal.equalsIgnoreCase("") && !selectedVal.equalsIgnoreCase("--")) {
                                        if (selectedVal.equalsIgnoreCase("18+")) {
                                            userAge = 18;
                                        } else {
                                            userAge = Integer.parseInt(selectedVal.substring(selectedVal.indexOf("-") + 1).trim());
                                        }
                                    }

                                    //save user's choice and age
                                    GDPR.setUserAgeConsent(userAge, true);
                                    //remove age consent layout
                                    ((RelativeLayout) ExtensionManager.layout).removeView(ageConsentLayout);
                                    // Reached only if saving and removing the view did not throw.
                                    isReady = true;
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });

                        addViewInScreen();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Toggles the dialog. It attaches the layout when not shown, otherwise it removes it.
     */
    private void addViewInScreen() {
        // Define layout parameters for the dialog box
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                Utility.getScreenWidthIncludingNonUIArea(), Utility.getScreenHeightIncludingNonUIArea());

        if (!ageConsentLayout.isShown()) {
            // Without the container the layout is not attached, though its params are still set.
            if (ageConsentContainer != null) {
                ((RelativeLayout) ExtensionManager.layout).addView(ageConsentLayout);
            }

            ageConsentLayout.setLayoutParams(params);
        } else {
            ((RelativeLayout) ExtensionManager.layout).removeView(ageConsentLayout);
        }
    }

    /**
     * Choosing "--" after a range disables submit but keeps the earlier selectedVal. A value is
     * stored only when the button exists.
     */
    @Override
    public void onValueChange(NumberPicker np, int oldVal, int newVal) {

        /* if selected value is 0 index value i.e. "--" then button should not be enabled
         * else button will be enabled and the selected value stored */
        if (values != null && newVal < values.length) {
            if (values[newVal].equalsIgnoreCase("--")) {
                if (submitBtn != null) {
                    submitBtn.setEnabled(false);
                    submitBtn.setClickable(false);
                }
            } else {
                if (submitBtn != null) {
                    submitBtn.setEnabled(true);
                    submitBtn.setClickable(true);
                    selectedVal = values[newVal];
                }
            }
        }
    }

    /**
     * Set custom font to the age consent dialog.
     *
     * @param fontPath_ Font path in the asset folder for the custom font to set to the age consent dialog.
     */
    public void setFont(String fontPath_) {
        font = Typeface.createFromAsset(((Context) ExtensionManager.context).getAssets(), fontPath_);
    }

    /**
     * Get user's age if entered.
     *
     * @return User's age if user has entered his age from the consent dialog else 0.
     */
    public int getAge() {
        // Gives 0 when nothing is stored or the stored text is not an integer.
        int age = 0;
        try {
            age = Integer.parseInt(Utility.readData("userAge", "0"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return age;
    }

    /**
     * Gets user's consent for TAC and Privacy policies.
     *
     * @return User's consent as per TAC and Privacy policies, if user has already responded to consent dialog else false.
     */
    public boolean getAgeConsent() {
        boolean isAgeConsent = false;
        try {
            // Any stored text other than "true", ignoring case, parses to false.
            String readData = Utility.readData("userAgeConsent", "false");
            isAgeConsent = Boolean.parseBoolean(readData);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isAgeConsent;
    }

    /**
     * Checks whether user has entered his age or not.
     *
     * @return True if user has already entered his age details, false otherwise.
     */
    public boolean isConsentRegistered() {
        // The defaults differ ("0" vs "NA") so an unset key can be told apart. A stored consent of
        // "false" still counts as registered.
        return isReady || !Utility.readData("userAge", "0").equalsIgnoreCase("0")
                || !Utility.readData("userAgeConsent", "NA").equalsIgnoreCase("NA");
    }

    /**
     * Disables the age logic.
     */
    public void disable() {
        isDisabled = true;
    }
}
