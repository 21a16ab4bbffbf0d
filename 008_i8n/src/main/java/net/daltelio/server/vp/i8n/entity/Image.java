/*
 * JPA entity for a stored image, with a sequence-generated id, an optimistic-lock version and a
 * byte-array data column. Because the mapping annotations sit on the getters, JPA uses property
 * access and reads and writes the fields only through these accessors.
 */
package net.daltelio.server.vp.i8n.entity;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;
import javax.persistence.Version;

import net.daltelio.server.vp.i8n.Tables;

@Entity
@Table(name = Tables.IMAGE)
public class Image implements Serializable {
	private long id;
	private long version;

	public void setId(long id) {
		this.id = id;
	}

	@Id
	@Column(name = "id")
	@GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "Translation image")
	@SequenceGenerator(name = "Translation image", sequenceName = "SEQ_IMAGE_ID")
	public long getId() {
		return id;
	}

	public void setVersion(long version) {
		this.version = version;
	}

	/**
	 * The provider checks this column on each update, and the tests see a stale version as a 409.
	 */
	@Version
	@Column(name = "version")
	public long getVersion() {
		return version;
	}

	private byte[] data;

	@Column(name = "data")
	public byte[] getData() {
		return data;
	}

	public void setData(byte[] data) {
		this.data = data;
	}

}
