/*
 * Maps the LANGUAGE table as a JPA entity with annotations on getters, so the provider reads and
 * writes state through the accessors. The id comes from the SEQ_LANGUAGE_ID sequence, and the
 * @Version property lets JPA reject stale concurrent updates. The four sets are inverse
 * one-to-many sides: the named properties on LanguageTranslation, KeyTranslation and
 * ImageTranslation own the foreign keys, so editing these sets alone writes nothing.
 */
package net.daltelio.server.vp.i8n.entity;

import java.io.Serializable;
import java.util.Set;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.OneToMany;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;
import javax.persistence.Version;

import net.daltelio.server.vp.i8n.Tables;

@Entity
@Table(name = Tables.LANGUAGE)
public class Language implements Serializable {
	private long id;
	private long version;
	/**
	 * PROP_LOCAL_NAME matches the localName property for criteria paths, and SQL_LOCAL_NAME is the
	 * column name mapped on getLocalName.
	 */
	public static final String PROP_LOCAL_NAME = "localName";
	public static final String SQL_LOCAL_NAME = "local_name";

	public void setId(long id) {
		this.id = id;
	}

	@Id
	@Column(name = "id")
	@GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "Translation language")
	@SequenceGenerator(name = "Translation language", sequenceName = "SEQ_LANGUAGE_ID")
	public long getId() {
		return id;
	}

	public void setVersion(long version) {
		this.version = version;
	}

	/**
	 * JPA increments this on each update and checks it on write, which detects concurrent changes.
	 */
	@Version
	@Column(name = "version")
	public long getVersion() {
		return version;
	}

	private String localName;

	@Column(name = SQL_LOCAL_NAME)
	public String getLocalName() {
		return localName;
	}

	public void setLocalName(String localName) {
		this.localName = localName;
	}

	private Set<LanguageTranslation> forLanguages;

	/**
	 * Inverse side of LanguageTranslation.forLanguage; inLanguages below mirrors it for the
	 * inLanguage property, so one language can appear on both ends.
	 */
	@OneToMany(mappedBy = "forLanguage")
	public Set<LanguageTranslation> getForLanguages() {
		return forLanguages;
	}

	public void setForLanguages(Set<LanguageTranslation> forLanguages) {
		this.forLanguages = forLanguages;
	}

	private Set<LanguageTranslation> inLanguages;

	@OneToMany(mappedBy = "inLanguage")
	public Set<LanguageTranslation> getInLanguages() {
		return inLanguages;
	}

	public void setInLanguages(Set<LanguageTranslation> inLanguages) {
		this.inLanguages = inLanguages;
	}

	private Set<KeyTranslation> translationLanguages;

	/**
	 * Inverse side of KeyTranslation.translationLanguage; the key translations in this language.
	 */
	@OneToMany(mappedBy = "translationLanguage")
	public Set<KeyTranslation> getTranslationLanguages() {
		return translationLanguages;
	}

	public void setTranslationLanguages(Set<KeyTranslation> translationLanguages) {
		this.translationLanguages = translationLanguages;
	}

	private Set<ImageTranslation> languages;

	/**
	 * Inverse side of ImageTranslation.language; the image translations in this language.
	 */
	@OneToMany(mappedBy = "language")
	public Set<ImageTranslation> getLanguages() {
		return languages;
	}

	public void setLanguages(Set<ImageTranslation> languages) {
		this.languages = languages;
	}

}
