/*
 * Interface with no methods; anything implementing it must also be serializable.
 */
package com.normetec.prismcentral.data;

import java.io.Serializable;

public interface ISuiviActiviteService extends Serializable {
}
