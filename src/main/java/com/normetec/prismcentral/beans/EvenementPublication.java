/*
 * Serializable type with no fields; only its serialization version is fixed.
 */
package com.normetec.prismcentral.beans;

import java.io.Serializable;

public class EvenementPublication implements Serializable {
    private static final long serialVersionUID = 1L;
}
