package com.taltavik.gamemanager;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.debug.Debug;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.ArrayList;

/**
 * Keeps on-screen text messages and advances them once per update; messageList entries scroll and
 * expire, while scalingMessageList entries stay in place and grow and shrink.
 */
public class MessageQueue {
    boolean blockDeallocation =false;
    public ArrayList<Message> messageList = new ArrayList<Message>();
    ArrayList<Message> scalingMessageList = new ArrayList<Message>();
    public GameFont messageFont = ViewGameplay.hud_goldenFont;

    /**
     * The blockDeallocation flag makes a re-entrant call return at once. Both lists end up null,
     * so update, paint and addMessage must not run on this queue after teardown.
     */
    public void _deallocateClass() {
        if (blockDeallocation == true)
            return;
        blockDeallocation = true;
        if (messageList != null) {
            for (int i = 0; i < messageList.size(); i++) {
                if (messageList.elementAt(i) != null) {
                    messageList.elementAt(i)._deallocateClass();
                }
            }
            messageList.removeAllElements();
        }
        messageList = null;

        if (scalingMessageList != null) {
            for (int i = 0; i < scalingMessageList.size(); i++) {
                if (scalingMessageList.elementAt(i) != null) {
                    scalingMessageList.elementAt(i)._deallocateClass();
                }
            }
            scalingMessageList.removeAllElements();
        }
        scalingMessageList = null;
        blockDeallocation = false;
    }

    public static void _deallocateStatic() {
    }

    /**
     * Adds new message to the queue and displays it for delay milliseconds.
     * The scroll speed determines how the message will scroll.
     *
     * @param msg           The text to display.
     * @param delay         Display time in milliseconds.
     * @param centerPosition The position where the message will appear.
     * @param scrollSpeed   The per-frame scroll speed of the message.
     */
    public void addMessage(String msg, int delay, Point centerPosition, Point scrollSpeed) {
        // This overload gives a white tint at scale 1.0.
        Message message = new Message(msg, delay, centerPosition, scrollSpeed, 255, 255, 255, 1.0f);
        this.messageList.addElement(message);

    }

    /**
     * Adds new Message to the queue and displays it for delay milliseconds,
     * <p>
     * The scroll speed determines how the message will scroll.
     *
     * @param msg           The text to display.
     * @param delay         Display time in milliseconds.
     * @param centerPosition The position where the message will appear.
     * @param scrollSpeed   The per-frame scroll speed of the message.
     * @param tintColorR    Red tint component.
     * @param tintColorG    Green tint component.
     * @param tintColorB    Blue tint component.
     * @param scale         Scale of the drawn text.
     */
    public void addMessage(String msg, int delay, Point centerPosition, Point scrollSpeed,
                           int tintColorR, int tintColorG, int tintColorB, float scale) {
        Message message = new Message(msg, delay, centerPosition, scrollSpeed, tintColorR, tintColorG, tintColorB, scale);
        this.messageList.addElement(message);

    }

    /**
     * Adds new Message to the queue and displays it for delay milliseconds,
     * <p>
     * The scroll speed determines how the message will scroll.
     *
     * @param msg           The text to display.
     * @param delay         Display time in milliseconds.
     * @param centerPosition The position where the message will appear.
     * @param scrollSpeed   The per-frame scroll speed of the message.
     * @param scaling       is message scaling
     */
    public void addMessage(String msg, int delay, Point centerPosition, Point scrollSpeed, int tintColorR,
                           int tintColorG, int tintColorB, float scale, boolean scaling, float originalDelayTime, boolean scalable, final GameFont fontToUse) {
        // The font is stored on the message, but paint draws every message with messageFont.
        Message message = new Message(msg, delay, centerPosition, scrollSpeed, tintColorR, tintColorG, tintColorB, scale, scaling, originalDelayTime);
        message.fontToUse = fontToUse;
        this.messageList.addElement(message);
    }

    /**
     * Updates the Message Queue.
     */
    public void update() {
        for (int i = 0; i < messageList.size(); i++) {
            Message m = messageList.elementAt(i);
            m.centerPosition.x += m.scrollSpeedInPixel.x;
            m.centerPosition.y += m.scrollSpeedInPixel.y;
            // Each update removes one frame at 60 frames per second, so a 2000 ms message lasts
            // about 120 updates.
            m.delayInMilliSeconds -= 16.666666f;
            if (m.delayInMilliSeconds <= 0) {
                messageList.removeElement(m);
                i--;
            }
        }
        // Scaling messages keep their position, because scrollSpeedInPixel is never applied here.
        for (int i = 0; i < scalingMessageList.size(); i++) {
            Message m = scalingMessageList.elementAt(i);
            m.delayInMilliSeconds -= 16.666666f;
            if (m.delayInMilliSeconds <= 0) {
                scalingMessageList.removeElement(m);
            } else if (m.delayInMilliSeconds >= m.originalDelayTime - 1000) {
                m.scale = Utility.lerp(m.scale, m.originalScale, 0.1f);
            } else if (m.delayInMilliSeconds <= 1000) {
                // A message shrinks only during its last second.
                m.scale = Utility.lerpToZero(m.scale, 0.05f);
            }
        }
    }

    /**
     * Paints the messages using Polygon Sprite Batch.
     *
     * @param g Polygon Sprite Batch Renderer
     */
    public void paint(PolygonSpriteBatch g) {
        for (int i = 0; i < messageList.size(); i++) {
            Message m = messageList.elementAt(i);
            // A missing font logs a warning and ends painting for this frame, so neither list
            // draws anything.
            if (messageFont == null) {
                Debug.print("Warning!!! MessageFont is not set in MessageQueue.cs", (short) 2);
                return;
            }
            // The width is scaled so the text stays centred on centerPosition.x at any scale. For
            // example, a width of 100 at scale 0.5 starts drawing 25 px left of the centre.
            float width = messageFont.stringWidth(m.message) * m.scale;
            messageFont.drawString(m.message, g, (int) ((m.centerPosition.x) - width / 2),
                    (int) (m.centerPosition.y), m.tintColorR, m.tintColorG, m.tintColorB, 255, m.scale);

        }
        for (int i = 0; i < scalingMessageList.size(); i++) {
            Message m = scalingMessageList.elementAt(i);
            if (messageFont == null) {
                Debug.print("Warning!!! MessageFont is not set in MessageQueue.cs", (short) 2);
                return;
            }

            float width = messageFont.stringWidth(m.message) * m.scale;
            messageFont.drawString(m.message, g, (int) ((m.centerPosition.x) - width / 2),
                    (int) (m.centerPosition.y), m.tintColorR, m.tintColorG, m.tintColorB, 255, m.scale);

        }
    }

}
