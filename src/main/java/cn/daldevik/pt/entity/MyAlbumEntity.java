/*
 * Bean for one user album with an id, name, typeId and an int count; count starts at 0 and, being
 * primitive, is never null.
 */
package cn.daldevik.pt.entity;

/**
 * 我的专辑
 */
public class MyAlbumEntity {
	private String id;
	private String name;
	private int count;
	private String typeId;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public String getTypeId() {
		return typeId;
	}

	public void setTypeId(String typeId) {
		this.typeId = typeId;
	}
}
