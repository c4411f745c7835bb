/*
 * Stand-in for the Facebook SDK's generated resource class com.facebook.R, for the three view ids
 * the dialog box reads. In an app build a library's R ids take the app's merged values, so each
 * id here is the app's id of the same name.
 */
package com.facebook;

public final class R
{
    public static final class id
    {
        public static final int title = com.taltavik.cookingrestaurant.R.id.title;
        public static final int message = com.taltavik.cookingrestaurant.R.id.message;
        public static final int buttonPanel = com.taltavik.cookingrestaurant.R.id.buttonPanel;
    }
}
