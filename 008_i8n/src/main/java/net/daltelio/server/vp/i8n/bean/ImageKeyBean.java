/*
 * Serializable carrier of an image key. The id and version are fixed, the name can be changed, and
 * the namespace is held only as a numeric id that no setter changes after construction.
 */
package net.daltelio.server.vp.i8n.bean;

import java.io.Serializable;

public class ImageKeyBean implements Serializable {
	private final long id;
	private final long version;
	private String name;
	private long namespace;

	public long getId() {
		return id;
	}

	public long getVersion() {
		return version;
	}

	public String getName() {
		return name;
	}

	public void setName(final String name) {
		this.name = name;
	}

	public long getNamespace() {
		return namespace;
	}

	public ImageKeyBean(final long id, final long version, final String name, final long namespace) {
		this.id = id;
		this.version = version;
		this.name = name;
		this.namespace = namespace;
	}

}
