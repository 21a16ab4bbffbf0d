package net.daltelio.server.vp.i8n.bean;

import java.io.Serializable;

/**
 * Carries one language's name expressed in another language. forLanguage and inLanguage hold
 * language ids, and only the translation text has a setter.
 */
public class LanguageTranslationBean implements Serializable {

	private final long id;
	private final long version;
	private String translation;
	private long forLanguage;
	private long inLanguage;
	
	public long getId() {
		return id;
	}

	public long getVersion() {
		return version;
	}

	public String getTranslation() {
		return translation;
	}

	public void setTranslation(final String translation) {
		this.translation = translation;
	}

	public long getForLanguage() {
		return forLanguage;
	}

	public long getInLanguage() {
		return inLanguage;
	}
	
	public LanguageTranslationBean(long id, long version, String translation, long forLanguage, long inLanguage) {
		this.id = id;
		this.version = version;
		this.translation = translation;
		this.forLanguage = forLanguage;
		this.inLanguage = inLanguage;
	}
}
