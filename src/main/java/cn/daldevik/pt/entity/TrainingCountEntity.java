/*
 * Bean counting practice per mpId; trainingTimes is a double, so DBUtil reads it with getDouble
 * and always writes it.
 */
package cn.daldevik.pt.entity;

/**
 * 练习次数记录
 */
public class TrainingCountEntity {
	private String id;
	private String mpId;
	private double trainingTimes;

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

	public double getTrainingTimes() {
		return trainingTimes;
	}

	public void setTrainingTimes(double trainingTimes) {
		this.trainingTimes = trainingTimes;
	}
}
