/*
 * Declares one public static method, VHH, that takes no arguments and whose body is empty.
 */
package com.appsflyer;

public final class Luerz_2 {
    public static void VHH() {
    }
}
