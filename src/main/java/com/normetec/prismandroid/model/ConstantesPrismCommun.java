package com.normetec.prismandroid.model;

/**
 * Constants shared by the PRISM screens.
 */
public interface ConstantesPrismCommun {
}
