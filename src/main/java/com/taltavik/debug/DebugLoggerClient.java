/*
 * Logger that sends its messages over a TCP connection instead of standard output, while keeping
 * DebugLogger's on-screen buffer and scrolling. The constructor calls init, which connects and
 * waits for one greeting line from the server before the instance is returned. If the socket
 * cannot be opened, the error is printed, out stays null, and later messages only go to the
 * on-screen buffer. It keeps its own singleton apart from DebugLogger's but shares the static
 * isStackTrace flag.
 */
package com.taltavik.debug;

import com.taltavik.platform.GameGDX;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;

/**
 * Logger that also sends messages over a TCP socket to the log server. Its address is a setting of
 * the machine that runs the game: the system properties debug.logger.host (this machine when unset)
 * and debug.logger.port (1234 when unset).
 */
public class DebugLoggerClient extends DebugLogger{
    /**
     * Separate from DebugLogger's instance field, so DebugLogger.getInstance and this getInstance
     * return different objects.
     */
    private static DebugLoggerClient instance = null;
    Socket serverSocket = null;
    PrintWriter out = null;
    BufferedReader in = null;
    /**
     * Hides the parent's flag of the same name, so each class level runs its own re-entry guard.
     */
    boolean blockDeallocation = false;

    DebugLoggerClient() {
        init();
    }

    public static void _deallocateStatic() {
        if (instance != null) {
            instance._deallocateClass();
        }
        instance = null;
    }

    public static DebugLoggerClient getInstance() {
        if (instance == null) {
            instance = new DebugLoggerClient();
            instance.isDeviceDesktop = GameGDX.instance.platformUtilities.getAppName().equals("NewGameProject Desktop");
        }
        return instance;
    }

    public void _deallocateClass() {
        if (blockDeallocation) {
            return;
        }
        blockDeallocation = true;
        // Closes and drops the connection before the parent teardown clears the buffer.
        if (serverSocket != null) {
            try {
                serverSocket.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        serverSocket = null;
        out = null;
        in = null;
        super._deallocateClass();
        blockDeallocation = false;
    }

    public void init() {

        try {
            // The connection is made while constructing, so getInstance blocks until connecting
            // succeeds or fails.
            serverSocket = new Socket(System.getProperty("debug.logger.host", "127.0.0.1"), Integer.getInteger("debug.logger.port", 1234));
            // Auto-flush is on, so each println and printf is sent to the server right away.
            out = new PrintWriter(serverSocket.getOutputStream(), true);  //Output from Client to Server
            in = new BufferedReader(new InputStreamReader(serverSocket.getInputStream()));//Input to Client from Server
            // Blocks until the server sends a line; its text is printed as the name of the
            // endpoint reached.
            String serverMessage =  in.readLine();
            System.out.println("----------------------------------------------------------------");
            System.out.println("Connected to : " + serverMessage);
            System.out.println("----------------------------------------------------------------");
        } catch (Exception e) {
            System.out.println("[FAIL] Can't connect to server");
            e. printStackTrace();
        }

    }
    /**
     * An overload, not an override, since it takes only the message. Unlike the parent, it does
     * not check Game.autoNextLevel and adds no color codes.
     */
    public void printConsole(String message) {
        if (!isActivated) return;
        if (isStackTrace) {
            StackTraceElement[] traceElements = Thread.currentThread().getStackTrace();
            int i = 2;
            String topStackTrace;
            do {
                i++;
                topStackTrace = traceElements[i].toString().substring(traceElements[i].toString().lastIndexOf('(', traceElements[i].toString().lastIndexOf(')')));
            } while (topStackTrace.contains("Debug.java"));
            // The null check covers a failed connection; the message is then still buffered below.
            if (out != null) out.printf(".%-50s  %s\n", topStackTrace, message);
        } else {
            if (out != null) out.println(message);
        }
        // Buffering follows the same rules as DebugLogger.printConsole: a full buffer evicts its
        // oldest line unless the view is locked.
        if (isLogOnScreen) {
            if (logOnScreen.size() >= LOG_COUNT_LIMIT) {
                if (lockLogOnScreen) {
                    return;
                }
                logOnScreen.removeElementAt(0);
            }
            logOnScreen.addElement(logOnScreenIndex + " " + message);
            logOnScreenIndex++;
            if (!lockLogOnScreen) {
                showLogOnScreenIndex = logOnScreen.size() - LOG_COUNT_ON_SCREEN;
                showLogOnScreenIndex = showLogOnScreenIndex >= 0 ? showLogOnScreenIndex : 0;
                scrollIndex = showLogOnScreenIndex;
            }

        }
    }
}
