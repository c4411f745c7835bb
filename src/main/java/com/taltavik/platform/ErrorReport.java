package com.taltavik.platform;

/**
 * One error waiting in PlatformService.errorReportingList to be sent by the background thread.
 * Two reports are equal when their tags and exceptions read the same, so a repeat of a report
 * still waiting is not queued again.
 */
public class ErrorReport {
    public String tag;
    public Throwable exception;

    public ErrorReport(String tag, Throwable exception) {
        this.tag = tag;
        this.exception = exception;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof ErrorReport)) return false;
        ErrorReport other = (ErrorReport) obj;
        return sameText(tag, other.tag) && sameText(exceptionText(exception), exceptionText(other.exception));
    }

    @Override
    public int hashCode() {
        String text = tag + "|" + exceptionText(exception);
        return text.hashCode();
    }

    private static String exceptionText(Throwable throwable) {
        return throwable == null ? null : throwable.toString();
    }

    private static boolean sameText(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }
}
