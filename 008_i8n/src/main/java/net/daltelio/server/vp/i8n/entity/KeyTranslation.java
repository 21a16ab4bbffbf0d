/*
 * JPA entity for one text translation of a key into a language, with optional upvote and downvote
 * counts. It owns the key_id and language_id foreign keys, and Key.getKeys is the read-side view
 * of the key link.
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
@Table(name = Tables.KEY_TRANSLATION)
public class KeyTranslation implements Serializable {
	private long id;
	private long version;

	public void setId(long id) {
		this.id = id;
	}

	@Id
	@Column(name = "id")
	@GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "Translation key translation")
	@SequenceGenerator(name = "Translation key translation", sequenceName = "SEQ_KEY_TRANSLATION_ID")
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

	/**
	 * Integer rather than int lets these columns hold null, so callers of the getters must handle
	 * null for rows that have no vote counts.
	 */
	private Integer upvotes;

	@Column(name = "upvotes")
	public Integer getUpvotes() {
		return upvotes;
	}

	public void setUpvotes(Integer upvotes) {
		this.upvotes = upvotes;
	}

	private Integer downvotes;

	@Column(name = "downvotes")
	public Integer getDownvotes() {
		return downvotes;
	}

	public void setDownvotes(Integer downvotes) {
		this.downvotes = downvotes;
	}

	/**
	 * Key's mappedBy = "key" refers to this property by name, so the property cannot be renamed on
	 * its own.
	 */
	private Key key;

	@ManyToOne
	@JoinColumn(name = "key_id")
	public Key getKey() {
		return key;
	}

	public void setKey(Key key) {
		this.key = key;
	}

	/**
	 * The tests filter on this link as translationLanguage[localName], a path built from this
	 * property's name.
	 */
	private Language translationLanguage;

	@ManyToOne
	@JoinColumn(name = "language_id")
	public Language getTranslationLanguage() {
		return translationLanguage;
	}

	public void setTranslationLanguage(Language translationLanguage) {
		this.translationLanguage = translationLanguage;
	}

}
