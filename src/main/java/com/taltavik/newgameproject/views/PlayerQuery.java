/*
 * Holds the players of a view in an insertion-ordered list and forwards calls to each of them in
 * that order: animation, collision, bounds, children, position, screen trapping, locking, events
 * and GUI state. Each added player also goes into a table, keyed by its player number or by an id
 * the caller gives. The primary player is the one numbered 1, or the first added if none has that
 * number. deallocate empties both collections and sets them to null, so most methods, which
 * iterate the list, cannot be used after it.
 */
package com.taltavik.newgameproject.views;

import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.Iterator;
import com.taltavik.platform.PlatformService;

public class PlayerQuery
{
    private ArrayList<Player> players;
    private DictionaryKeyValue<Integer, Player> playersTable = new DictionaryKeyValue<Integer, Player>();

    public PlayerQuery()
    {
        players = new ArrayList<Player>();
    }

    public float getMaxDrawOrder()
    {
        // With no players, the result is the starting value -999.
        float max = -999;

        Iterator<Player> allPlayersItr = getAllPlayers().getIterator();
        while (allPlayersItr.moveNext())
        {
            Player player = allPlayersItr.currentElement();
            if (player.drawOrder > max)
            {
                max = player.drawOrder;
            }
        }
        return max;

    }

    /**
     * Returns true when the list is empty, because no player fails the check.
     */
    public boolean allInDieState()
    {
        Iterator<Player> allPlayersItr = getAllPlayers().getIterator();
        while (allPlayersItr.moveNext())
        {
            Player player = allPlayersItr.currentElement();
            if (!player.isInDieState())
                return false;
        }
        return true;
    }

    public void onBonusExit()
    {
        Iterator<Player> allPlayersItr = getAllPlayers().getIterator();
        while (allPlayersItr.moveNext())
        {
            Player player = allPlayersItr.currentElement();
            player.onBonusExit();
        }
    }

    public void onBonusEnter()
    {
        Iterator<Player> allPlayersItr = getAllPlayers().getIterator();
        while (allPlayersItr.moveNext())
        {
            Player player = allPlayersItr.currentElement();
        }
    }

    public void updateAnimation()
    {
        Iterator<Player> allPlayersItr = getAllPlayers().getIterator();
        while (allPlayersItr.moveNext())
        {
            Player player = allPlayersItr.currentElement();
            player.animation.updateFrame();
        }
    }

    public void updateCollision()
    {
        Iterator<Player> allPlayersItr = getAllPlayers().getIterator();
        while (allPlayersItr.moveNext())
        {
            Player player = allPlayersItr.currentElement();
            player.collision.update();
        }
    }

    public void updateObjectBounds()
    {
        Iterator<Player> allPlayersItr = getAllPlayers().getIterator();
        while (allPlayersItr.moveNext())
        {
            Player player = allPlayersItr.currentElement();
            player.updateObjectBounds();
        }
    }

    public void updateChildren()
    {
        Iterator<Player> allPlayersItr = getAllPlayers().getIterator();
        while (allPlayersItr.moveNext())
        {
            Player player = allPlayersItr.currentElement();
            player.updateChildren();
        }
    }

    /**
     * Every player is placed on the same point.
     */
    public void setPosAll(Point p)
    {
        Iterator<Player> allPlayersItr = getAllPlayers().getIterator();
        while (allPlayersItr.moveNext())
        {
            Player player = allPlayersItr.currentElement();
            player.setPosition(p.x, p.y);
        }
    }

    public void setPlayerTrapInScreenX(boolean value)
    {
        Iterator<Player> allPlayersItr = getAllPlayers().getIterator();
        while (allPlayersItr.moveNext())
        {
            Player player = allPlayersItr.currentElement();
            player.setPlayerTrapInScreenX(value);
        }
    }

    public void setPlayerTrapInScreenY(boolean value)
    {
        Iterator<Player> allPlayersItr = getAllPlayers().getIterator();
        while (allPlayersItr.moveNext())
        {
            Player player = allPlayersItr.currentElement();
            player.setPlayerTrapInScreenY(value);
        }
    }

    public void onExternalEventToAll(int eventId, Entity entity)
    {
        Iterator<Player> allPlayersItr = getAllPlayers().getIterator();
        while (allPlayersItr.moveNext())
        {
            Player player = allPlayersItr.currentElement();
            player.onExternalEvent(eventId, entity);
        }
    }

    /**
     * Reads index 0, so at least one player must have been added.
     */
    public Point getAnyPlayerPosition()
    {
        return getAllPlayers().elementAt(0).position;
    }

    public Player getRandomPlayer()
    {
        // The index comes from PlatformService.nextInt, with the list size as the bound.
        return players.elementAt(PlatformService.nextInt(players.size()));
    }

    public ArrayList<Player> getAllPlayers()
    {
        return players;
    }

    /**
     * The argument is cast to Player, so passing any other GameObject throws ClassCastException.
     */
    public boolean isImmune(GameObject gameObject)
    {
        Player player = (Player) gameObject;
        return player.isImmune;
    }

    public boolean isNinjaJumping(GameObject gameObject)
    {
        Player player = (Player) gameObject;
        return player.isImmune;
    }

    /**
     * The list is emptied and the table cleared before both references are set to null.
     */
    public void deallocate()
    {
        getAllPlayers().removeAllElements();
        playersTable.clear();
        playersTable = null;
        players = null;

    }

    public void lockAll()
    {
        Iterator<Player> allPlayersItr = getAllPlayers().getIterator();
        while (allPlayersItr.moveNext())
        {
            Player player = allPlayersItr.currentElement();
            player.lock();
        }
    }

    public void unlockAll()
    {
        Iterator<Player> allPlayersItr = getAllPlayers().getIterator();
        while (allPlayersItr.moveNext())
        {
            Player player = allPlayersItr.currentElement();
            player.unlock();
        }
    }

    public void setGUIStateAllPlayers()
    {
        Iterator<Player> allPlayersItr = getAllPlayers().getIterator();
        while (allPlayersItr.moveNext())
        {
            Player player = allPlayersItr.currentElement();
            player.stateManager.setGUIState();
        }
    }

    /**
     * Needs at least one player, because getPrimaryPlayer returns null when there are none.
     */
    public boolean isGUIEntity()
    {
        return getPrimaryPlayer().isGUIEntity;
    }

    public Player getPrimaryPlayer()
    {
        // Returns null when there are no players or after deallocate.
        if (players == null || players.size() == 0)
            return null;

        // With players numbered 2 and 1 added in that order, the loop returns the second one
        // added.
        for (int i = 0; i < players.size(); i++)
        {
            Player basePlayer = players.elementAt(i);
            if (basePlayer.playerNumber == 1)
                return basePlayer;
        }

        // No player numbered 1: fall back to the first one
        return players.elementAt(0);
    }

    /**
     * Picks the second player in insertion order, whatever its player number, and returns null
     * when there are fewer than two.
     */
    public Player getSecondaryPlayer()
    {
        if (players == null || players.size() <= 1)
            return null;
        return players.elementAt(1);
    }

    /**
     * The table key is the player's own playerNumber.
     */
    public void addPlayer(Player entity)
    {
        players.addElement(entity);
        playersTable.put(entity.playerNumber, entity);
    }

    /**
     * The table key is the given id, not the player's number.
     */
    public void addPlayer(Player entity, int id)
    {
        players.addElement(entity);
        playersTable.put(id, entity);
    }

    public Player getClosestPlayer(Point p)
    {
        Player minPlayer = players.elementAt(0);
        return minPlayer;
    }

    public void _deallocateClass()
    {
    }

    /**
     * Only the list changes here, and the player's entry in playersTable stays.
     */
    public void remove(Player player)
    {
        players.removeElement(player);
    }
}
