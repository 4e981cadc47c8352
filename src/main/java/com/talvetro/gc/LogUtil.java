/*
 * Thin wrappers over android.util.Log at debug, error, info and warn levels, each overload turning
 * its argument into a String before logging. Every method first checks the shared static flag
 * isDebugMode and does nothing when it is false, so no conversion or output happens then.
 */
package com.talvetro.gc;

public final class LogUtil {
    /**
     * Starts false and is read by every method below; no method in this class assigns it, so
     * logging stays off unless this value is changed here.
     */
    private static boolean isDebugMode = false;

    /**
     * Private so the class is used only through its static methods.
     */
    private LogUtil() {
    }

    public static void d(String tag, char msg) {
        if (isDebugMode) {
            // Concatenating with an empty string turns the char into a one-character String; the
            // int, boolean and char overloads below use the same step, giving for example "42" or
            // "true".
            android.util.Log.d(tag, msg + "");
        }
    }

    public static void d(String tag, int msg) {
        if (isDebugMode) {
            android.util.Log.d(tag, msg + "");
        }
    }

    public static void d(String tag, CharSequence msg) {
        if (isDebugMode) {
            // A null msg throws NullPointerException here, but only while isDebugMode is true,
            // since the flag is checked first.
            android.util.Log.d(tag, msg.toString());
        }
    }

    public static void d(String tag, Character msg) {
        if (isDebugMode) {
            // Separate from the char overload so a boxed Character is taken as is; as above, a
            // null value would fail at toString.
            android.util.Log.d(tag, msg.toString());
        }
    }

    public static void d(String tag, boolean msg) {
        if (isDebugMode) {
            android.util.Log.d(tag, msg + "");
        }
    }

    public static void d(String tag, byte[] bytes) {
        if (isDebugMode) {
            // Decodes the bytes with the platform default charset, so text in another encoding may
            // come out garbled; a null array throws before anything is logged.
            String msg = new String(bytes);
            android.util.Log.d(tag, msg);
        }
    }


    /**
     * The error, info and warn groups repeat the debug group, differing only in the Log level they
     * call.
     */
    public static void e(String tag, char msg) {
        if (isDebugMode) {
            android.util.Log.e(tag, msg + "");
        }
    }

    public static void e(String tag, int msg) {
        if (isDebugMode) {
            android.util.Log.e(tag, msg + "");
        }
    }

    public static void e(String tag, CharSequence msg) {
        if (isDebugMode) {
            android.util.Log.e(tag, msg.toString());
        }
    }

    public static void e(String tag, Character msg) {
        if (isDebugMode) {
            android.util.Log.e(tag, msg.toString());
        }
    }

    public static void e(String tag, boolean msg) {
        if (isDebugMode) {
            android.util.Log.e(tag, msg + "");
        }
    }

    public static void e(String tag, byte[] bytes) {
        if (isDebugMode) {
            String msg = new String(bytes);
            android.util.Log.e(tag, msg);
        }
    }


    public static void i(String tag, char msg) {
        if (isDebugMode) {
            android.util.Log.i(tag, msg + "");
        }
    }

    public static void i(String tag, int msg) {
        if (isDebugMode) {
            android.util.Log.i(tag, msg + "");
        }
    }

    public static void i(String tag, CharSequence msg) {
        if (isDebugMode) {
            android.util.Log.i(tag, msg.toString());
        }
    }

    public static void i(String tag, Character msg) {
        if (isDebugMode) {
            android.util.Log.i(tag, msg.toString());
        }
    }

    public static void i(String tag, boolean msg) {
        if (isDebugMode) {
            android.util.Log.i(tag, msg + "");
        }
    }

    public static void i(String tag, byte[] bytes) {
        if (isDebugMode) {
            String msg = new String(bytes);
            android.util.Log.i(tag, msg);
        }
    }

    public static void w(String tag, char msg) {
        if (isDebugMode) {
            android.util.Log.w(tag, msg + "");
        }
    }

    public static void w(String tag, int msg) {
        if (isDebugMode) {
            android.util.Log.w(tag, msg + "");
        }
    }

    public static void w(String tag, CharSequence msg) {
        if (isDebugMode) {
            android.util.Log.w(tag, msg.toString());
        }
    }

    public static void w(String tag, Character msg) {
        if (isDebugMode) {
            android.util.Log.w(tag, msg.toString());
        }
    }

    public static void w(String tag, boolean msg) {
        if (isDebugMode) {
            android.util.Log.w(tag, msg + "");
        }
    }

    public static void w(String tag, byte[] bytes) {
        if (isDebugMode) {
            String msg = new String(bytes);
            android.util.Log.w(tag, msg);
        }
    }
}
