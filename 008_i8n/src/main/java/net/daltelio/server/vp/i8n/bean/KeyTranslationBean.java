/*
 * Carries a key translation to the client. Id, version, key and translationLanguage are set only
 * by the constructor, while the translation text and both vote counts have setters. Key and
 * language are referenced by numeric id.
 */
package net.daltelio.server.vp.i8n.bean;

import java.io.Serializable;

/**
 * UnObfuscated pojo for html client.
 */
public class KeyTranslationBean implements Serializable {

	private final long id;
	private final long version;
	private String translation;
	/**
	 * Integer rather than long, so a vote count may be null, unlike the id fields.
	 */
	private Integer upvotes;
	private Integer downvotes;
	private long key;
	private long translationLanguage;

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

	public Integer getUpvotes() {
		return upvotes;
	}

	public void setUpvotes(Integer upvotes) {
		this.upvotes = upvotes;
	}

	public Integer getDownvotes() {
		return downvotes;
	}

	public void setDownvotes(Integer downvotes) {
		this.downvotes = downvotes;
	}

	public long getKey() {
		return key;
	}

	public long getTranslationLanguage() {
		return translationLanguage;
	}

	public KeyTranslationBean(final long id, final long version, final String translation, final Integer upvotes, final Integer downvotes, final long key, final long translationLanguage) {
		this.id = id;
		this.version = version;
		this.translation = translation;
		this.upvotes = upvotes;
		this.downvotes = downvotes;
		this.key = key;
		this.translationLanguage = translationLanguage;
	}
}
