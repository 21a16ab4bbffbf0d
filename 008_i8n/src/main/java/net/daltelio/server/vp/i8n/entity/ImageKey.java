/*
 * JPA entity for an image key, with a sequence-generated id, an optimistic-lock version, a name,
 * and a many-to-one link to its namespace. The annotations sit on the getters, so JPA uses
 * property access and the persistence provider reaches the private fields only through the
 * accessors.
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
@Table(name = Tables.IMAGE_KEY)
public class ImageKey implements Serializable {
	private long id;
	private long version;

	public void setId(long id) {
		this.id = id;
	}

	@Id
	@Column(name = "id")
	@GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "Translation image key")
	@SequenceGenerator(name = "Translation image key", sequenceName = "SEQ_IMAGE_KEY_ID")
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

	private String name;

	@Column(name = "name")
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	private Namespace namespace;

	/**
	 * Many image keys can share one namespace. Namespace maps no inverse collection for this link,
	 * so the link can be followed only from the key side.
	 */
	@ManyToOne
	@JoinColumn(name = "namespace_id")
	public Namespace getNamespace() {
		return namespace;
	}

	public void setNamespace(Namespace namespace) {
		this.namespace = namespace;
	}

}
