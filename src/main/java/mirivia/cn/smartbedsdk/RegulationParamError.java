/*
 * A checked exception that carries only a message string.
 */
package mirivia.cn.smartbedsdk;

import androidx.annotation.Keep;

@Keep
public class RegulationParamError extends Exception {
    public RegulationParamError(String errorMsg) {
        super(errorMsg);
    }
}
