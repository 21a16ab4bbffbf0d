/*
 * Serializable carrier of an image row: id and version are fixed at construction, while setData
 * may replace the raw bytes.
 */
package net.daltelio.server.vp.i8n.bean;

import java.io.Serializable;

public class ImageBean implements Serializable {
	private final long id;
	private final long version;
	private byte[] data;

	public long getId() {
		return id;
	}

	public long getVersion() {
		return version;
	}

	public byte[] getData() {
		return data;
	}

	public void setData(final byte[] data) {
		this.data = data;
	}

	public ImageBean(final long id, final long version, final byte[] data) {
		this.id = id;
		this.version = version;
		this.data = data;
	}

}
