/*
 * Holds table names as compile-time constants that entity mappings such as Language's @Table use;
 * each value equals its constant's name.
 */
package net.daltelio.server.vp.i8n;

/**
 * Interface containing all Translation table names.
 */
public interface Tables {
	String LANGUAGE = "LANGUAGE";
	String LANGUAGE_TRANSLATION = "LANGUAGE_TRANSLATION";
	String KEY = "KEY";
	String KEY_TRANSLATION = "KEY_TRANSLATION";
	String IMAGE = "IMAGE";
	String IMAGE_TRANSLATION = "IMAGE_TRANSLATION";
	String IMAGE_KEY = "IMAGE_KEY";
	String NAMESPACE = "NAMESPACE";
	String SMALL_IMAGE = "SMALL_IMAGE";
}
