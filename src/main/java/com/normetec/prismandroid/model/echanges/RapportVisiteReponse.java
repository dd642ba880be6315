package com.normetec.prismandroid.model.echanges;

/**
 * Answer of the central server to a visit report request: the report as PDF bytes.
 */
public class RapportVisiteReponse {

    /**
     * The array is kept as given, not copied.
     */
    private final byte[] pdf;

    public RapportVisiteReponse(byte[] pdf) {
        this.pdf = pdf;
    }

    public byte[] getPdf() {
        return pdf;
    }
}
