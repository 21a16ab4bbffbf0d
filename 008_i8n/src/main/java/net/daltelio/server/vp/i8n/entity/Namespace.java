/*
 * JPA entity for a namespace: a name plus the inverse set of keys whose namespaceForKey points
 * here. The set is read-side only, so a key moves to another namespace through
 * Key.setNamespaceForKey and not by editing this set.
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
@Table(name = Tables.NAMESPACE)
public class Namespace implements Serializable {
	private long id;
	private long version;

	public void setId(long id) {
		this.id = id;
	}

	@Id
	@Column(name = "id")
	@GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "Translation namespace")
	@SequenceGenerator(name = "Translation namespace", sequenceName = "SEQ_NAMESPACE_ID")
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

	private Set<Key> namespaceForKeys;

	/**
	 * The tests filter through this collection as namespaceForKeys[name], which counts the
	 * namespaces holding a key with a given name.
	 */
	@OneToMany(mappedBy = "namespaceForKey")
	public Set<Key> getNamespaceForKeys() {
		return namespaceForKeys;
	}

	public void setNamespaceForKeys(Set<Key> namespaceForKeys) {
		this.namespaceForKeys = namespaceForKeys;
	}

}
