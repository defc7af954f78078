/*
 * Plain bean for a classroom recording: nine String fields, each with a getter and setter and no
 * logic, so every value, including length and dates, is held as text.
 */
package cn.daldevik.pt.entity;

/**
 * 课堂录音
 */
public class ClassroomRecordEntity {
	private String id;
	private String audioName;
	private String fileName;
	/**
	 * Held as text, not a number, so any parsing of the length is up to the reader.
	 */
	private String audioLength;
	private String playUrl;
	/**
	 * The dates are plain strings; no format is checked here.
	 */
	private String createdDate;
	private String updatedDate;
	private String uid;
	/**
	 * Separate from playUrl; nothing here links the two.
	 */
	private String localUrl;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getAudioName() {
		return audioName;
	}

	public void setAudioName(String audioName) {
		this.audioName = audioName;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getAudioLength() {
		return audioLength;
	}

	public void setAudioLength(String audioLength) {
		this.audioLength = audioLength;
	}

	public String getPlayUrl() {
		return playUrl;
	}

	public void setPlayUrl(String playUrl) {
		this.playUrl = playUrl;
	}

	public String getCreatedDate() {
		return createdDate;
	}

	public void setCreatedDate(String createdDate) {
		this.createdDate = createdDate;
	}

	public String getUpdatedDate() {
		return updatedDate;
	}

	public void setUpdatedDate(String updatedDate) {
		this.updatedDate = updatedDate;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getLocalUrl() {
		return localUrl;
	}

	public void setLocalUrl(String localUrl) {
		this.localUrl = localUrl;
	}
}
