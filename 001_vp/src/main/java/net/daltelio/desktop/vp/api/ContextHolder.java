package net.daltelio.desktop.vp.api;

import org.springframework.context.ConfigurableApplicationContext;

/**
 * Holds the application's context for the classes that are no beans; the start sets it before the
 * context refreshes.
 */
public class ContextHolder {

    /**
     * Null until assigned; every reader shares this one static field.
     */
    public static ConfigurableApplicationContext context;
}
