package com.normetec.prismandroid.model.echanges;

import java.util.ArrayList;
import java.util.List;

/**
 * Request of a visit report: the codes of the readings the report covers.
 */
public class RapportVisiteRequete {

    /**
     * Starts empty. Each code becomes one repeated "code" field of the request.
     */
    private List<String> listeCodesReleves = new ArrayList<String>();

    public List<String> getListeCodesReleves() {
        return listeCodesReleves;
    }

    public void setListeCodesReleves(List<String> listeCodesReleves) {
        this.listeCodesReleves = listeCodesReleves;
    }
}
