/*
 * Unchecked base for size errors; its message is "Illegal size of" followed by the number.
 */
package net.daltelio.desktop.vp.exception;

public abstract class IllegalSizeException extends RuntimeException {

    public IllegalSizeException(Number size) {
        super("Illegal size of " + size);
    }
}
