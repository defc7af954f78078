/*
 * Bean for a built-in album with six String fields, each with a getter and setter. It implements
 * Serializable, so an instance can travel in an Intent extra or Bundle, and its String fields
 * serialize with it.
 */
package cn.daldevik.pt.entity;

import java.io.Serializable;

/**
 * 内置专辑
 */
public class SongAlbumEntity implements Serializable {
	private String id;
	private String albumId;
	private String name;
	private String photoPath;
	private String description;
	private String typeId;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getAlbumId() {
		return albumId;
	}

	public void setAlbumId(String albumId) {
		this.albumId = albumId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPhotoPath() {
		return photoPath;
	}

	public void setPhotoPath(String photoPath) {
		this.photoPath = photoPath;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getTypeId() {
		return typeId;
	}

	public void setTypeId(String typeId) {
		this.typeId = typeId;
	}
}
