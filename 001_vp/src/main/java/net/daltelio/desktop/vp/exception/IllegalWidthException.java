/*
 * Unchecked error for an illegal width, passing the number to the shared message.
 */
package net.daltelio.desktop.vp.exception;

public class IllegalWidthException extends IllegalSizeException {

    public IllegalWidthException(Number illegalWidth) {
        super(illegalWidth);
    }

}
