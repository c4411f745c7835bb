/*
 * Keeps a server message list and its read and unread state in static fields shared by all
 * callers. init builds the lists, reads the previous signature and both caches from Storage, and
 * starts fetchMessages, which runs loadMessagesFromServerResponse on a new thread.
 * parseCachedMessages rebuilds ServerMessage objects from the stored "prevResponse" and loads
 * their files. It adds each new signature once to the all and unread lists and records its button
 * actions. markAsRead and consumeMessage move messages from unread to read and persist both caches
 * as JSON strings.
 */
package com.taltavik.riextensions.notification;

import com.taltavik.riextensions.pushmessage.dynamicConfig.DynamicConfigManager;
import com.taltavik.riextensions.utilities.ArrayList;
import com.taltavik.riextensions.utilities.Debug;
import com.taltavik.riextensions.utilities.DictionaryKeyValue;
import com.taltavik.riextensions.utilities.Storage;

import java.util.HashSet;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServerMessageManager {


    public static final String MESSAGE_MGR_DIR = "messageMgr";
    private static String dirPath;
    private static final String EMPTY_JSON = "{}";
    /**
     * allMessagesFromServer and listOfUnreadMessages receive each new message together; the read
     * list is filled by markAsRead and consumeMessage.
     */
    private static ArrayList listOfReadMessages, listOfUnreadMessages, allMessagesFromServer;
    /**
     * Signatures already added in this session; they block duplicates and decide which cache
     * entries markAsRead keeps.
     */
    private static HashSet<String> processedMessageSignatures;
    private static String prevSignature = "not_set";
    /**
     * Both map a message signature to its raw JSON and are saved under "cachedReadMessages" and
     * "cachedUnReadMessages", the exact keys init reads back.
     */
    private static JSONObject cachedReadMessages, cachedUnreadMessages;
    /**
     * Maps a ServerMessage to a DictionaryKeyValue from action name to JSONArray.
     */
    private static DictionaryKeyValue messageActionDictionary;


    public static void init() {
        try {
            listOfReadMessages = new ArrayList();
            listOfUnreadMessages = new ArrayList();
            allMessagesFromServer = new ArrayList();
            processedMessageSignatures = new HashSet<String>();
            dirPath = DynamicConfigManager.getDirectoryPath(MESSAGE_MGR_DIR);

            prevSignature = Storage.readData("prevSignature", "");
            messageActionDictionary = new DictionaryKeyValue();
            cachedReadMessages = new JSONObject(Storage.readData("cachedReadMessages", EMPTY_JSON));
            cachedUnreadMessages = new JSONObject(Storage.readData("cachedUnReadMessages", EMPTY_JSON));
            fetchMessages();
        } catch (Exception e) {
        }

    }

    public static void fetchMessages() {
        // The work runs off the calling thread; exceptions are logged through d and never reach
        // the caller.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    loadMessagesFromServerResponse();
                } catch (Exception e) {
                    d("error occured while fetching messages : " + e.getMessage());
                }
            }
        });
        thread.start();
    }

    private static void parseCachedMessages() throws JSONException {
        d("Reading from already cached json with signature " + prevSignature);
        // When nothing is stored, the default "{}" has no "messages" key, so getJSONArray throws
        // JSONException to the caller.
        String cachedData = Storage.readData("prevResponse", EMPTY_JSON);
        JSONObject responseJSONObject = new JSONObject(cachedData);
        JSONArray messages = responseJSONObject.getJSONArray("messages");
        for (int msgCnt = 0; msgCnt < messages.length(); msgCnt++) {
            JSONObject messageJSON = messages.getJSONObject(msgCnt);
            ServerMessage serverMessage = new ServerMessage(messageJSON);

            JSONArray fileUrls = messageJSON.getJSONArray("files");
            serverMessage.loadFiles(dirPath, fileUrls);
            // A repeated signature is not added again, but its actions still go through
            // parseActions.
            if (!processedMessageSignatures.contains(serverMessage.signature)) {//if not, add the message to our lists
                allMessagesFromServer.addElement(serverMessage);
                processedMessageSignatures.add(serverMessage.signature);
                // Putting the entry in the unread cache marks it as processed, so markAsRead keeps
                // it instead of pruning it.
                cachedUnreadMessages.put(serverMessage.signature, serverMessage.messageJSONObject);
                listOfUnreadMessages.addElement(serverMessage);
                d("<Server>Message processed." + serverMessage.signature);
            } else
                d("<Server>Message already processed." + serverMessage.signature);
            parseActions(serverMessage, messageJSON);

        }
    }

    @Deprecated
    private static void loadMessagesFromServerResponse() throws JSONException {
    }

    /**
     * Each key of "actions" is added to the message's own dictionary. For example,
     * {"buy":[...],"close":[...]} leaves two entries under that message; the dictionary is fetched
     * or created for each key and put back.
     */
    private static void parseActions(ServerMessage serverMessage, JSONObject messageJSON) throws JSONException {
        if (messageJSON.has("actions")) {
            JSONObject actions = messageJSON.getJSONObject("actions");
            Iterator<?> keys = actions.keys();//get all keys and parse out
            while (keys.hasNext()) {
                String key = (String) keys.next();
                DictionaryKeyValue value = (DictionaryKeyValue) messageActionDictionary.get(serverMessage);
                if (value == null)
                    value = new DictionaryKeyValue();
                value.put(key, actions.getJSONArray(key));
                messageActionDictionary.put(serverMessage, value);
            }
        }
    }

    /**
     * Drops cached entries whose messages were not processed, and moves unread messages that are found in the cached read list over to the read list.
     */
    private static void markAsRead() {
        // Both caches drop entries whose signature was not processed in this session, so storage
        // only keeps current messages.
        Iterator<?> keys;
        keys = cachedReadMessages.keys();
        while (keys.hasNext()) {
            String k = (String) keys.next();
            if (!processedMessageSignatures.contains(k))
                keys.remove();
        }
        keys = cachedUnreadMessages.keys();
        while (keys.hasNext()) {
            String k = (String) keys.next();
            if (!processedMessageSignatures.contains(k))
                keys.remove();
        }

        // An unread message whose signature is in the read cache moves to the read list. cnt--
        // after removeElementAt rechecks the element that shifted into the emptied slot; removing
        // index 2 of 5 moves old index 3 to 2, which is checked next.
        for (int cnt = 0; cnt < listOfUnreadMessages.size(); cnt++) {
            ServerMessage m = (ServerMessage) listOfUnreadMessages.elementAt(cnt);
            if (cachedReadMessages.has(m.signature)) {
                if (!listOfReadMessages.contains(m))
                    listOfReadMessages.addElement(m);
                cachedUnreadMessages.remove(m.signature);
                listOfUnreadMessages.removeElementAt(cnt);
                cnt--;
            }
        }
        saveReadUnreadStatusInStorage();
    }

    public static void d(String logMessage) {
        Debug.print("<<ServerMessageManager>> " + logMessage);
    }

    /**
     * A message already in the read list is still removed from the unread list and saved, but is
     * not cached again. The catch covers the JSONException that put may throw.
     */
    public static void consumeMessage(ServerMessage serverMessage) {
        try {
            listOfUnreadMessages.removeElement(serverMessage);
            if (!listOfReadMessages.contains(serverMessage)) {
                d("<Consume>Message Consumed" + serverMessage.signature);
                listOfReadMessages.addElement(serverMessage);
                cachedReadMessages.put(serverMessage.signature, serverMessage.messageJSONObject);
                cachedUnreadMessages.remove(serverMessage.signature);
            } else {
                d("<Consume>Message already Consumed" + serverMessage.signature);
            }
            saveReadUnreadStatusInStorage();
        } catch (JSONException e) {
        }
    }

    private static void saveReadUnreadStatusInStorage() {
        Storage.saveData("cachedUnReadMessages", cachedUnreadMessages.toString());
        Storage.saveData("cachedReadMessages", cachedReadMessages.toString());
    }

    /**
     * Returns the shared list itself, so any change a caller makes alters the manager's state.
     */
    public static ArrayList getYetToBeOpenedMessages() {
        return listOfUnreadMessages;
    }

    public static ArrayList getOpenedMessages() {
        return listOfReadMessages;
    }

    /**
     *
     * @return a dictionary mapping each message to a dictionary of its button actions; each action is an array of values.
     */
    public static DictionaryKeyValue getButtonActionsDictionary() {
        return messageActionDictionary;
    }

    public static ArrayList getAllMessagesFromServer() {
        return allMessagesFromServer;
    }
}
