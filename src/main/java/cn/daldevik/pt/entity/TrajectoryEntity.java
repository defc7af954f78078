/*
 * Bean for one trajectory message. The four-argument constructor fills every field but id, and
 * content and type have no setters, so after construction only reflection, as in DBUtil, changes
 * them.
 */
package cn.daldevik.pt.entity;

/**
 * 练声轨迹（提示消息）
 */
public class TrajectoryEntity {
	private String id;
	private String content;
	private String createdDate;
	private String type;
	private String status;

	/**
	 * Lets DBUtil.getObject create it through newInstance.
	 */
	public TrajectoryEntity() {
	}

	public TrajectoryEntity(String content, String createdDate, String type, String status) {
		this.content = content;
		this.createdDate = createdDate;
		this.type = type;
		this.status = status;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getContent() {
		return content;
	}

	public String getCreatedDate() {
		return createdDate;
	}

	public void setCreatedDate(String createdDate) {
		this.createdDate = createdDate;
	}

	public String getType() {
		return type;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}
}
