/*
 * Contract for a module: a name plus an enable hook and a disable hook.
 */
package de.alnovo.api;

public interface Module {
    String getName();
    void onEnable();
    void onDisable();
}
