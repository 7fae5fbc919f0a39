// Stand-in for brigadier's Message (host, not rebuilt).
package com.mojang.brigadier;

/** The text of a command error. */
public interface Message {
    String getString();
}
