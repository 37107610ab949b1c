/*
 * Answers from system properties whether the JVM runs on Linux and whether its data model is
 * 64-bit, giving false when a property is absent.
 */
package com.mathworks.html.jxbrowser;

import java.util.Locale;

final class SystemUtils
{
    private SystemUtils() {}

    static boolean isLinux()
    {
        return System.getProperty("os.name", "").toLowerCase(Locale.ENGLISH).startsWith("linux");
    }

    static boolean is64Bit()
    {
        return "64".equals(System.getProperty("sun.arch.data.model"));
    }
}
