/*
 * Unchecked error for an illegal height, passing the number to the shared message.
 */
package net.daltelio.desktop.vp.exception;

public class IllegalHeightException extends IllegalSizeException {

    public IllegalHeightException(Number illegalHeight) {
        super(illegalHeight);
    }
}
