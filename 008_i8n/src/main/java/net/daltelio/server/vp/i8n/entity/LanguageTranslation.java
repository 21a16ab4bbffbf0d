/*
 * JPA entity that gives the name of one language written in another. forLanguage is the language
 * being named, inLanguage is the language the text is written in, and translation is the text. The
 * tests store "Englisch" with forLanguage set to en and inLanguage set to de, which shows the
 * direction.
 */
package net.daltelio.server.vp.i8n.entity;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;
import javax.persistence.Version;

import net.daltelio.server.vp.i8n.Tables;

@Entity
@Table(name = Tables.LANGUAGE_TRANSLATION)
public class LanguageTranslation implements Serializable {
	private long id;
	private long version;

	public void setId(long id) {
		this.id = id;
	}

	@Id
	@Column(name = "id")
	@GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "Translation language translation")
	@SequenceGenerator(name = "Translation language translation", sequenceName = "SEQ_LANGUAGE_TRANSLATION_ID")
	public long getId() {
		return id;
	}

	public void setVersion(long version) {
		this.version = version;
	}

	@Version
	@Column(name = "version")
	public long getVersion() {
		return version;
	}

	private String translation;

	@Column(name = "translation")
	public String getTranslation() {
		return translation;
	}

	public void setTranslation(String translation) {
		this.translation = translation;
	}

	private Language forLanguage;

	/**
	 * Two many-to-one links to the same entity need distinct join columns, so each side has its
	 * own column.
	 */
	@ManyToOne
	@JoinColumn(name = "for_language_id")
	public Language getForLanguage() {
		return forLanguage;
	}

	public void setForLanguage(Language forLanguage) {
		this.forLanguage = forLanguage;
	}

	private Language inLanguage;

	@ManyToOne
	@JoinColumn(name = "in_language_id")
	public Language getInLanguage() {
		return inLanguage;
	}

	public void setInLanguage(Language inLanguage) {
		this.inLanguage = inLanguage;
	}

}
