/*
 * Keeps the player's name, whether a name was chosen, and each level's best score in static state.
 * init loads these from Storage and builds the score table, so it has to run before saveScore,
 * saveScores, saveData or getTopScoreForLevel, which all read that table. Scores are stored as the
 * table's text and read back in the form {level=score, ...} by removing the braces and splitting
 * on commas and equals signs.
 */
package com.taltavik.newgameproject.views;

import com.taltavik.gamemanager.GameManager;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.Storage;

public class PlayerDataManager
{

    private static boolean isInitialized = false;
    private static String name = "Player";
    private static DictionaryKeyValue<Integer, Integer> levelTopScoreMapping;
    private static boolean isPlayerNameSet = false;

    public static void init()
    {
        // When no name is stored, the default is "Player_" followed by GameManager.UUID with its
        // first three characters dropped.
        name = Storage.readData("playerName", "Player_" + GameManager.UUID.substring(3));
        isPlayerNameSet = Boolean.parseBoolean(Storage.readData("isPlayerNameSet", "false"));
        levelTopScoreMapping = new DictionaryKeyValue<Integer, Integer>();
        String data = "" + Storage.readData("levelTopScores", "");
        // "---" marks that no scores were ever saved. Any other stored text, even an empty one,
        // goes to the parser.
        data = Storage.readData("levelTopScores", "---");
        // For example, "{1=500, 2=320}" becomes "1=500, 2=320" and splits into "1=500" and "
        // 2=320". The trim calls remove that leading space.
        data = data.replace("{", "").replace("}", "");
        String[] levelScore = data.split(",");
        if (!data.equals("---"))
        {
            for (int i = 0; i < levelScore.length; i++)
            {
                try
                {
                    String keyValue[] = levelScore[i].split("=");
                    int key = Integer.parseInt(keyValue[0].trim());
                    int value = Integer.parseInt(keyValue[1].trim());

                    levelTopScoreMapping.put(key, value);

                } catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }
        isInitialized = true;
    }

    /**
     * Keeps only the highest score for each level, so an equal or lower score is ignored. The
     * change stays in memory until saveScores runs.
     */
    public static void saveScore(int level, int score)
    {
        if (levelTopScoreMapping.get(level) != null)
        {
            if (score > levelTopScoreMapping.get(level))
                levelTopScoreMapping.put(level, score);
        }
        else
        {
            levelTopScoreMapping.put(level, score);
        }
    }

    public static void onLevelLaunch()
    {

    }

    public static String getName()
    {
        return name;
    }

    public static void update()
    {
    }

    public static void saveData()
    {
        Storage.saveData("isPlayerNameSet", "" + isPlayerNameSet);
        saveScores();
    }

    public static void saveScores()
    {

        Storage.saveData("playerName", "" + name);

        // An empty table is not written, so any scores saved earlier stay in storage.
        if (levelTopScoreMapping.size() > 0)
        {
            Storage.saveData("levelTopScores", "" + levelTopScoreMapping.toString());
        }
    }

    /**
     * A level with no recorded score reports 0.
     */
    public static int getTopScoreForLevel(int levelFileNo)
    {
        if (levelTopScoreMapping.get(levelFileNo) != null)
        {
            return levelTopScoreMapping.get(levelFileNo);
        }
        else
        {
            return 0;
        }
    }

    /**
     * Written to storage right away, without waiting for saveData.
     */
    public static void setPlayerName(String name)
    {
        PlayerDataManager.name = name;
        isPlayerNameSet = true;
        Storage.saveData("isPlayerNameSet", "true");
        Storage.saveData("playerName", "" + PlayerDataManager.name);
    }

    public static boolean isNameSet()
    {
        return isPlayerNameSet;
    }

    public static void _initStatics()
    {
        isInitialized = false;
    }
}
