/*
 * Decides when to ask the player for notification permission, using thresholds read from a JSON
 * configuration string. populateConditionVariables fills the static fields.
 * showDialogueBoxToRequestPostNotificationPermission then checks launch count, level, intervals,
 * and session and lifetime limits. If all pass, it shows either the game's own Yes/Skip dialog,
 * when the user has denied once and a title and message are set, or the system permission pop-up
 * through NotificationManager. The lifetime count persists through Storage, while the session
 * count lives in a static field.
 */
package com.taltavik.platform;

import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.utilities.scheduledNotifications.NotificationManager;

import org.json.JSONException;
import org.json.JSONObject;

public class PostNotificationRuntimePermissionManager {
    public static int dialogueID = 10021;

    ///conditons for showing request permission dialogue
    public static int noOFTimesToShownInSession = 0;
    /**
     * Defaults of Integer.MAX_VALUE keep the launch gate closed until a configuration is loaded.
     */
    public  static int showPermissionAfterLaunchCount = Integer.MAX_VALUE;
    public static int showPermissionAfterLevelCount =0;
    public static int maxTimesToShowInSession = 1;
    /**
     * Default 0, with a stored count that starts at 1, also blocks every request until configured.
     */
    private static int maxTimesToShowThroughOutGameLife = 0;
    public static int showPermissionLaunchCountMultiplier = Integer.MAX_VALUE;
    public static int showPermissionLevelMulplier = Integer.MAX_VALUE;
    public static String titleForPostNotificationPermissionDialogue = null;
    public static String messageForPostNotificationPermissionDialogue  = null;

    public static void populateConditionVariables(String jsonString){
        try{
            // Each call resets the session counter, even for null or empty input.
            noOFTimesToShownInSession = 0;
            if(jsonString == null  ){
                return;
            }
            if(jsonString == ""  ){
                return;
            }

            JSONObject json = new JSONObject(jsonString);

            if(json.has("title")){
                titleForPostNotificationPermissionDialogue = json.getString("title");
            }
            if(json.has("message")){
                messageForPostNotificationPermissionDialogue = json.getString("message");
            }

            // A missing key throws JSONException, which is caught below; fields assigned before
            // the missing key keep their new values and later ones keep their old.
            JSONObject launchCountCondition = json.getJSONObject("launchCountCondition");
            showPermissionAfterLaunchCount = launchCountCondition.getInt("greaterThanEqual");
            showPermissionLaunchCountMultiplier = launchCountCondition.getInt("interval");

            JSONObject levelCondition = json.getJSONObject("levelClearCondition");
            showPermissionAfterLevelCount = levelCondition.getInt("greaterThanEqual");
            showPermissionLevelMulplier = levelCondition.getInt("interval");

            maxTimesToShowThroughOutGameLife = json.getInt("maxTimesToShowThroughOutGameLife");

            maxTimesToShowInSession = json.getInt("maxTimesToShowInASession");

        }
        catch(JSONException j){
            j.printStackTrace();
        }
    }

    public static void showDialogueBoxToRequestPostNotificationPermission(int maxLevel){
        try {
            
            if(ExtensionManager.lauchCount < showPermissionAfterLaunchCount){
                return;
            }

            if(maxLevel < showPermissionAfterLevelCount){
                return;
            }

            // Launch count and level must both be multiples of their intervals, e.g. interval 3
            // passes launches 3, 6, 9 once the threshold is met; an interval of 0 makes % throw
            // ArithmeticException, which the catch swallows, so nothing is shown.
            if((ExtensionManager.lauchCount % showPermissionLaunchCountMultiplier) != 0){
                return;
            }

            if((maxLevel % showPermissionLevelMulplier) != 0){
                return;
            }

            if(noOFTimesToShownInSession >= maxTimesToShowInSession){
                return;
            }

            // The stored count starts at 1 when nothing is saved, so a lifetime limit of 3 allows
            // two shows: stored 1, then 2, then 3 blocks.
            int maxNumberOfShowsInLife = Integer.parseInt(Storage.readData("maxNoOfCountShown","1"));

            if(maxNumberOfShowsInLife >= maxTimesToShowThroughOutGameLife){
                return;
            }

              if(NotificationManager.userDeniedPermissionOnce() && titleForPostNotificationPermissionDialogue != null && messageForPostNotificationPermissionDialogue != null){
                  // Both counters rise before anything is shown, in either branch.
                  noOFTimesToShownInSession++;
                  increaseMaxNoOfCountShown();
                  System.out.println("notifications>>> inside creating Dialogbox");
                   PlatformService.showOptionsDialog(dialogueID,titleForPostNotificationPermissionDialogue ,messageForPostNotificationPermissionDialogue, new String[]{"Yes", "Skip"});

            }
              else{
                  noOFTimesToShownInSession++;
                  increaseMaxNoOfCountShown();

                  NotificationManager.showPermissionPopUp();
              }

        }
        catch (Throwable e){
            e.printStackTrace();
        }

    }

    private static void increaseMaxNoOfCountShown(){
          // Reads, increments and writes back the persisted count as a decimal string; a
          // non-numeric stored value makes parseInt throw.
          int maxNoOfCountShown = Integer.parseInt(Storage.readData("maxNoOfCountShown","1"));
          maxNoOfCountShown = maxNoOfCountShown + 1;

          Storage.saveData("maxNoOfCountShown",maxNoOfCountShown+"");
    }
}
