package com.normetec.prismandroid.vue.evenements;

/**
 * ActionEnCours that keeps the in-progress flag; subclasses do the work in action().
 */
public abstract class ActionEnCoursImpl implements ActionEnCours {

    /**
     * False on a new instance; true only between setActionEnCours and setActionTerminee.
     */
    private boolean enCours;

    @Override
    public void setActionEnCours() {
        enCours = true;
    }

    @Override
    public boolean aActionEnCours() {
        return enCours;
    }

    @Override
    public void setActionTerminee() {
        enCours = false;
    }

    @Override
    public abstract boolean action(int type, Object donnee);
}
