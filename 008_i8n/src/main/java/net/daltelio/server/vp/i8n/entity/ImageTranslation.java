/*
 * JPA entity that ties one image key and one language to an Image and a SmallImage row, each
 * through its own many-to-one foreign key. It holds no bytes itself; the picture data lives in the
 * referenced rows, so several translations may point at the same image. The id comes from its own
 * sequence, and the version column guards updates.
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
@Table(name = Tables.IMAGE_TRANSLATION)
public class ImageTranslation implements Serializable {
	private long id;
	private long version;

	public void setId(long id) {
		this.id = id;
	}

	@Id
	@Column(name = "id")
	@GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "Translation image translation")
	@SequenceGenerator(name = "Translation image translation", sequenceName = "SEQ_IMAGE_TRANSLATION_ID")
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

	private Image image;

	@ManyToOne
	@JoinColumn(name = "image_id")
	public Image getImage() {
		return image;
	}

	public void setImage(Image image) {
		this.image = image;
	}

	private Language language;

	/**
	 * The property names language and key are the ones the tests' filters use, as
	 * language[localName] and key[name], so renaming a property changes those filter paths.
	 */
	@ManyToOne
	@JoinColumn(name = "language_id")
	public Language getLanguage() {
		return language;
	}

	public void setLanguage(Language language) {
		this.language = language;
	}

	private ImageKey key;

	/**
	 * The property is named key although its column is image_key_id.
	 */
	@ManyToOne
	@JoinColumn(name = "image_key_id")
	public ImageKey getKey() {
		return key;
	}

	public void setKey(ImageKey key) {
		this.key = key;
	}

	private SmallImage smallImage;

	@ManyToOne
	@JoinColumn(name = "small_image_id")
	public SmallImage getSmallImage() {
		return smallImage;
	}

	public void setSmallImage(SmallImage smallImage) {
		this.smallImage = smallImage;
	}

}
