package de.alnovo.api;

import de.alnovo.AlnoVo;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the plugin's modules in registration order and switches them on and off together.
 */
public class ModuleManager {

    private final AlnoVo plugin;
    private final List<Module> modules = new ArrayList<>();

    public ModuleManager(AlnoVo plugin) {
        this.plugin = plugin;
    }

    /**
     * Modules stay in registration order; registering one module twice lists it twice, so it is
     * also enabled and disabled twice.
     */
    public void registerModule(Module module) {
        modules.add(module);
    }

    /**
     * An exception thrown by one module's onEnable ends the loop, so later modules stay off.
     */
    public void enableAll() {
        for (Module module : modules) {
            module.onEnable();
            plugin.getLogger().info("Modul aktiviert: " + module.getName());
        }
    }

    /**
     * Runs in registration order, not reversed.
     */
    public void disableAll() {
        for (Module module : modules) {
            module.onDisable();
            plugin.getLogger().info("Modul deaktiviert: " + module.getName());
        }
    }

    /**
     * Returns the first registered module of the given type, or null when none is registered.
     */
    public <T extends Module> T getModule(Class<T> type) {
        // The first match wins, so getModule(Module.class) returns the first registered module.
        for (Module module : modules) {
            if (type.isInstance(module)) {
                return type.cast(module);
            }
        }
        return null;
    }
}
