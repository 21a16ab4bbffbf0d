/*
 * JPA entity named Key for a text key: a name inside a namespace, joined by namespace_id, plus the
 * set of its translations. That set is the inverse side of KeyTranslation.key, so changing getKeys
 * alone does not move a translation to another key; the key_id column is written from the
 * KeyTranslation side.
 */
package net.daltelio.server.vp.i8n.entity;

import java.io.Serializable;
import java.util.Set;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;
import javax.persistence.Version;

import net.daltelio.server.vp.i8n.Tables;

@Entity(name = "Key")
@Table(name = Tables.KEY)
public class Key implements Serializable {
	private long id;
	private long version;

	public void setId(long id) {
		this.id = id;
	}

	@Id
	@Column(name = "id")
	@GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "Translation key")
	@SequenceGenerator(name = "Translation key", sequenceName = "SEQ_KEY_ID")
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

	private Namespace namespaceForKey;

	/**
	 * Namespace.namespaceForKeys names this property in its mappedBy, so renaming the property
	 * means changing that mapping too.
	 */
	@ManyToOne
	@JoinColumn(name = "namespace_id")
	public Namespace getNamespaceForKey() {
		return namespaceForKey;
	}

	public void setNamespaceForKey(Namespace namespaceForKey) {
		this.namespaceForKey = namespaceForKey;
	}

	private Set<KeyTranslation> keys;

	@OneToMany(mappedBy = "key")
	public Set<KeyTranslation> getKeys() {
		return keys;
	}

	public void setKeys(Set<KeyTranslation> keys) {
		this.keys = keys;
	}

}
