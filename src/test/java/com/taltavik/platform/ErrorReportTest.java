package com.taltavik.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;

public class ErrorReportTest {

    /** PlatformService.reportError skips a report equal to one still queued: same tag and error. */
    @Test
    public void repeatOfSameErrorIsEqualButOtherMessageIsNot() {
        ErrorReport first = new ErrorReport("load", new IllegalStateException("no map"));
        assertEquals(first, new ErrorReport("load", new IllegalStateException("no map")));
        assertNotEquals(first, new ErrorReport("load", new IllegalStateException("no level")));
    }
}
