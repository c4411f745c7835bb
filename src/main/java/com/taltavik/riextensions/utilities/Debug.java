/*
 * Prints tagged debug lines to standard output only while one process-wide static flag is on. The
 * flag starts off and allowPrint switches it. The number and Object overloads turn their value
 * into a string and go through print(String), so the flag is checked in one place.
 */
package com.taltavik.riextensions.utilities;

public class Debug {

    private static boolean allowPrinting = false;

    public static void print(String s) {

        if (!allowPrinting)
            return;
        System.out.println("<<RI_EXTENSIONS>>" + "  " + s);
    }


    public static void print(int i) {
        print(String.valueOf(i));
    }


    public static void print(float f) {
        print(String.valueOf(f));
    }

    public static void print(double d) {
        print(String.valueOf(d));
    }

    public static void print(Object o) {

        print(String.valueOf(o));
    }


    public static void printException(String TAG, Throwable exception) {
        // Checks the flag here too, because printStackTrace writes to standard error directly and
        // does not go through print.
        if (!allowPrinting)
            return;

        print("=========================Exception==============================");
        print("TAG:\t" + TAG);
        print("EXCEPTION:\t" + exception);
        print("STACK_TRACE:\t");
        exception.printStackTrace();
        print("====================================================================");

    }

    public static void allowPrint(boolean isAllowed) {
        allowPrinting = isAllowed;
    }
}
