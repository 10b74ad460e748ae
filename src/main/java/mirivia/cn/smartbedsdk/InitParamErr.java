/*
 * A checked exception that carries a message and, optionally, the cause underneath it.
 */
package mirivia.cn.smartbedsdk;

import androidx.annotation.Keep;

@Keep
public class InitParamErr extends Exception {
    public InitParamErr(String message) {
        super(message);
    }

    public InitParamErr(String message, Throwable cause) {
        super(message,cause);
    }
}
