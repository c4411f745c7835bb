/* Stand-in for the PlayFab client SDK's PlayFabSettings: the title id. */
package com.playfab;

public class PlayFabSettings
{
    public static String TitleId = null;
}
