package net.daltelio.server.vp.i8n.bean;

import java.io.Serializable;

/**
 * Client-side copy of a language with a fixed id and version; only localName can be changed.
 */
public class LanguageBean implements Serializable {
	private final long id;
	private final long version;
	private String localName;

	public long getId() {
		return id;
	}

	public long getVersion() {
		return version;
	}

	public String getLocalName() {
		return localName;
	}

	public void setLocalName(final String localName) {
		this.localName = localName;
	}

	public LanguageBean(final long id, final long version, final String localName) {
		this.id = id;
		this.version = version;
		this.localName = localName;
	}

}
