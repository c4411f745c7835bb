package com.taltavik.debug;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.After;
import org.junit.Test;

public class DebugTest {
    private final PrintStream console = System.out;

    @After
    public void restore() {
        System.setOut(console);
        Debug.initStatics();
    }

    /** Game sets the filter to 231: levels 8 and 16 stay silent, 64 (view errors) prints. */
    @Test
    public void filterDropsLevelsOutsideTheMask() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setOut(new PrintStream(out, true));
        Debug.currentFilter = 231;
        Debug.print("hidden", (short) 8);
        Debug.print("shown", (short) 64);
        assertEquals("shown" + System.lineSeparator(), out.toString());
    }

    /** Callers go on past a severity-1 error, so it must not throw even in a test build. */
    @Test
    public void severityOneErrorOnlyLogsInTestBuild() {
        Debug.enabled = true;
        GameError.throwError("Switch Missing", 1);
    }

    @Test(expected = RuntimeException.class)
    public void otherErrorsStopATestBuild() {
        Debug.enabled = true;
        GameError.throwError("Level not found in list: 7");
    }
}
