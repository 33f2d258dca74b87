package de.alnovo.api;

import de.alnovo.AlnoVo;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

/**
 * Holds the plugin's modules in registration order and switches them on and off together. A module
 * that throws is logged and skipped, so the others still run.
 */
public class ModuleManager {

    private final AlnoVo plugin;
    private final List<Module> modules = new ArrayList<>();

    public ModuleManager(AlnoVo plugin) {
        this.plugin = plugin;
    }

    public void registerModule(Module module) {
        modules.add(module);
    }

    public void enableAll() {
        for (Module module : modules) {
            try {
                module.onEnable();
                plugin.getLogger().info("Modul aktiviert: " + module.getName());
            } catch (Exception e) {
                plugin.getLogger().log(Level.SEVERE, "Modul " + module.getName() + " konnte nicht aktiviert werden", e);
            }
        }
    }

    public void disableAll() {
        for (Module module : modules) {
            try {
                module.onDisable();
                plugin.getLogger().info("Modul deaktiviert: " + module.getName());
            } catch (Exception e) {
                plugin.getLogger().log(Level.SEVERE, "Modul " + module.getName() + " konnte nicht deaktiviert werden", e);
            }
        }
    }

    /**
     * Returns the first registered module of the given type, or null when none is registered.
     */
    public <T extends Module> T getModule(Class<T> type) {
        for (Module module : modules) {
            if (type.isInstance(module)) {
                return type.cast(module);
            }
        }
        return null;
    }
}
