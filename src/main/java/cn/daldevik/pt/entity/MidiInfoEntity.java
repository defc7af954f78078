/*
 * Holds the descriptive data for one MIDI item as a serializable, paged bean. The string constants
 * name the properties. Only mpId, name, typeId and albumId can be set at construction. The other
 * fields come from setters.
 */
package cn.daldevik.pt.entity;

import java.io.Serializable;

public class MidiInfoEntity extends BasePagingEntity implements Serializable {
	/**
	 * The constant values equal the field names exactly, and there is no constant for a field that
	 * lacks one here. Keep them matched when renaming.
	 */
	public static final String _ID = "id";
	public static final String _NAME = "name";
	public static final String _MP_ID = "mpId";
	public static final String _TYPE_ID = "typeId";
	public static final String _ALBUM_ID = "albumId";
	public static final String _REMARK = "remark";
	public static final String _TRAINING_COUNT = "trainingCount";

	private String id;
	private String name;
	private String mpId;
	private String typeId;
	private String albumId;
	private String remark;
	/**
	 * trainingCount defaults to 0 when built through either constructor.
	 */
	private int trainingCount;

	public MidiInfoEntity() {
		super();
	}

	/**
	 * Arguments run mpId, then name, which is not the field order. Swapping these two String
	 * arguments compiles without error. id and remark stay null, and trainingCount stays 0.
	 */
	public MidiInfoEntity(String mpId, String name, String typeId, String albumId) {
		super();
		this.mpId = mpId;
		this.name = name;
		this.typeId = typeId;
		this.albumId = albumId;
	}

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

	public String getMpId() {
		return mpId;
	}

	public void setMpId(String mpId) {
		this.mpId = mpId;
	}

	public String getTypeId() {
		return typeId;
	}

	public void setTypeId(String typeId) {
		this.typeId = typeId;
	}

	public String getAlbumId() {
		return albumId;
	}

	public void setAlbumId(String albumId) {
		this.albumId = albumId;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public int getTrainingCount() {
		return trainingCount;
	}

	public void setTrainingCount(int trainingCount) {
		this.trainingCount = trainingCount;
	}
}
