/*
 * Holds one MIDI record as a serializable bean that also carries the paging data inherited from
 * BasePagingEntity. Each field has a matching string constant holding its property name. An
 * instance is filled by one of three constructors or field by field through the setters. The
 * no-argument and partial constructors leave the unset fields at null or zero.
 */
package cn.daldevik.pt.entity;

import java.io.Serializable;

public class MidiEntity extends BasePagingEntity implements Serializable {
	/**
	 * Each constant's value is exactly the name of the field it stands for. When a field is
	 * renamed, keep its constant's value in step with it.
	 */
	public static final String _ID = "id";
	public static final String _MP_ID = "mpId";
	public static final String _NAME = "name";
	public static final String _FILE_NAME = "fileName";
	public static final String _LOCAL_URL = "localUrl";
	public static final String _CONFIG_PATH = "configPath";
	public static final String _EXAMPLE_URL = "exampleUrl";
	public static final String _PHOTO_PATH = "photoPath";
	public static final String _TRAINING_COUNT = "trainingCount";
	public static final String _TRAINING_TIMES = "trainingTimes";

	/**
	 * Speed is an int that every constructor either sets or leaves at 0. No range is enforced
	 * here.
	 */
	public static final String _SPEED = "speed";

	private String id;
	private String mpId;
	private String name;
	private String fileName;
	private String localUrl;
	private String configPath;
	private String photoPath;
	private String exampleUrl;
	/**
	 * trainingCount is a whole-number int, while trainingTimes below is a double. A caller moving
	 * values between the two must convert explicitly.
	 */
	private int trainingCount;
	private double trainingTimes;
	private int speed;

	/**
	 * Assigns all eleven fields positionally. photoPath comes before exampleUrl here, the reverse
	 * of the constant order above, so swapping those two arguments compiles silently because both
	 * are Strings.
	 */
	public MidiEntity(String id, String mpId, String name, String fileName, String localUrl, String configPath,
			String photoPath, String exampleUrl, int trainingCount, double trainingTimes, int speed) {
		this.id = id;
		this.mpId = mpId;
		this.name = name;
		this.fileName = fileName;
		this.localUrl = localUrl;
		this.configPath = configPath;
		this.photoPath = photoPath;
		this.exampleUrl = exampleUrl;
		this.trainingCount = trainingCount;
		this.trainingTimes = trainingTimes;
		this.speed = speed;
	}

	/**
	 * Leaves id null and trainingCount, trainingTimes and speed at 0. A record built this way has
	 * no id until setId is called.
	 */
	public MidiEntity(String mpId, String name, String fileName, String localUrl, String configPath, String photoPath,
			String exampleUrl) {
		super();
		this.mpId = mpId;
		this.name = name;
		this.fileName = fileName;
		this.localUrl = localUrl;
		this.configPath = configPath;
		this.photoPath = photoPath;
		this.exampleUrl = exampleUrl;
	}

	/**
	 * Every String field starts null and every numeric field starts at 0 until a setter is called.
	 */
	public MidiEntity() {
		super();
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getMpId() {
		return mpId;
	}

	public void setMpId(String mpId) {
		this.mpId = mpId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getLocalUrl() {
		return localUrl;
	}

	public void setLocalUrl(String localUrl) {
		this.localUrl = localUrl;
	}

	public String getConfigPath() {
		return configPath;
	}

	public void setConfigPath(String configPath) {
		this.configPath = configPath;
	}

	public String getPhotoPath() {
		return photoPath;
	}

	public void setPhotoPath(String photoPath) {
		this.photoPath = photoPath;
	}

	public int getTrainingCount() {
		return trainingCount;
	}

	public void setTrainingCount(int trainingCount) {
		this.trainingCount = trainingCount;
	}

	public double getTrainingTimes() {
		return trainingTimes;
	}

	public void setTrainingTimes(double trainingTimes) {
		this.trainingTimes = trainingTimes;
	}

	public int getSpeed() {
		return speed;
	}

	public void setSpeed(int speed) {
		this.speed = speed;
	}

	public String getExampleUrl() {
		return exampleUrl;
	}

	public void setExampleUrl(String exampleUrl) {
		this.exampleUrl = exampleUrl;
	}
}
