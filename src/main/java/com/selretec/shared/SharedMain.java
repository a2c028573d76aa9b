/*
 * Holds the mutable log tag that all FileOps log calls pass.
 */
package com.selretec.shared;

public class SharedMain {
    public static String log_tag = "Shared";

    public static String setLogTag(String log_tag) {
        SharedMain.log_tag = log_tag;
        return log_tag;
    }
}
