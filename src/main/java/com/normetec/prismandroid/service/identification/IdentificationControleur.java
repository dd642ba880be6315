package com.normetec.prismandroid.service.identification;

import com.normetec.prismandroid.model.ModuleMetier;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The agent's session: who took the service, on which business module, the module worked on now,
 * and the actions stamped during the current intervention.
 */
public class IdentificationControleur {

    private final List<ModuleMetier> modulesMetier;
    private final Map<String, Object> actionsInterventions = new HashMap<>();
    private String agent;
    private ModuleMetier moduleService;
    private ModuleMetier moduleCourant;
    /**
     * Whether the provenance of the information has been chosen. It is reset at the end of an
     * intervention and of the service.
     */
    private boolean provenanceInformationSelectionnee;

    public IdentificationControleur(List<ModuleMetier> modulesMetier) {
        this.modulesMetier = modulesMetier;
    }

    /** The agent takes the service on a module, which becomes the current one. */
    public void priseDeService(String agent, ModuleMetier module) {
        this.agent = agent;
        this.moduleService = module;
        this.moduleCourant = module;
    }

    public boolean estEnService() {
        return agent != null;
    }

    /** Ends the service: no agent, no module, nothing stamped. */
    public void finDeService() {
        agent = null;
        moduleService = null;
        moduleCourant = null;
        actionsInterventions.clear();
        provenanceInformationSelectionnee = false;
    }

    /** Ends the intervention: the given module (patrol or on-call) becomes the current one. */
    public void finIntervention(ModuleMetier module) {
        moduleCourant = module;
        actionsInterventions.clear();
        provenanceInformationSelectionnee = false;
    }

    /** The service was taken on patrol or on-call duty, which an intervention interrupts. */
    public boolean aUnePatrouilleEnCours() {
        return moduleService != null
                && ("patrouille".equals(moduleService.getType()) || "astreinte".equals(moduleService.getType()));
    }

    public String getAgent() {
        return agent;
    }

    public ModuleMetier getModuleService() {
        return moduleService;
    }

    public ModuleMetier getModuleCourant() {
        return moduleCourant;
    }

    public void setModuleCourant(ModuleMetier moduleCourant) {
        this.moduleCourant = moduleCourant;
    }

    public List<ModuleMetier> getModulesMetier() {
        return modulesMetier;
    }

    public Map<String, Object> getActionsInterventions() {
        return actionsInterventions;
    }

    public boolean isProvenanceInformationSelectionnee() {
        return provenanceInformationSelectionnee;
    }

    public void setProvenanceInformationSelectionnee(boolean provenanceInformationSelectionnee) {
        this.provenanceInformationSelectionnee = provenanceInformationSelectionnee;
    }
}
