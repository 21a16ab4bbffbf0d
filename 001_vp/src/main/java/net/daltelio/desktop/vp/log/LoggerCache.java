package net.daltelio.desktop.vp.log;

import java.util.logging.Logger;

public interface LoggerCache {

    /**
     * Returns a java.util.logging Logger for the given class.
     */
    public Logger getLogger(Class<?> clazz);

}
