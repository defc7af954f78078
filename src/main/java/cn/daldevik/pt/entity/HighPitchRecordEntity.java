/*
 * Bean recording a high-pitch skip per mpId; highPitchFlag is an int, so it reads 0 until set and
 * DBUtil always writes it.
 */
package cn.daldevik.pt.entity;

/**
 * 跳过高音的记录
 */
public class HighPitchRecordEntity {
	private String id;
	private String mpId;
	private int highPitchFlag;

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

	public int getHighPitchFlag() {
		return highPitchFlag;
	}

	public void setHighPitchFlag(int highPitchFlag) {
		this.highPitchFlag = highPitchFlag;
	}
}
