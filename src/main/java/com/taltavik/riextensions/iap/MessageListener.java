/*
 * Callback that receives title and message in place of IAP's options dialog.
 */
package com.taltavik.riextensions.iap;

public interface MessageListener {
    void showMessage(String title, String msg);
}
