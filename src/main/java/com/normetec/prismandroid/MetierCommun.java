package com.normetec.prismandroid;

import com.normetec.prismandroid.model.ModuleMetier;

import java.util.List;

/**
 * Look-ups in the business modules of the settings.
 */
public final class MetierCommun {

    private MetierCommun() {
    }

    /** The module with this code, or null. */
    public static ModuleMetier getModuleMetier(List<ModuleMetier> modules, int code) {
        // The first module in list order wins when codes repeat. The list itself must not be null.
        for (ModuleMetier module : modules) {
            if (module.getCode() == code) {
                return module;
            }
        }
        return null;
    }

    /** The patrol module, or null. */
    public static ModuleMetier getModuleMetierPatrouillage(List<ModuleMetier> modules) {
        for (ModuleMetier module : modules) {
            // Matches the type string exactly, as IdentificationControleur also does.
            if ("patrouille".equals(module.getType())) {
                return module;
            }
        }
        return null;
    }
}
