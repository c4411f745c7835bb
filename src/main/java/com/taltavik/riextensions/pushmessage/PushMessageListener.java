/*
 * Callback that receives the key-value data of an incoming push message.
 */
package com.taltavik.riextensions.pushmessage;

import com.taltavik.riextensions.utilities.DictionaryKeyValue;

public interface PushMessageListener {
    void onMessageReceived(DictionaryKeyValue actions);
}
