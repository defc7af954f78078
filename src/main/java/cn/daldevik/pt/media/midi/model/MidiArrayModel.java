/*
 * Plain bean for one playback segment, with getters and setters only. When it is filled through
 * JsonUtil's toBean, each field is read from the JSON key with exactly its name, so renaming a
 * field changes which key is read.
 */
package cn.daldevik.pt.media.midi.model;

/**
 * 播放时的一段（对应配置里的一个小节）：曲谱页号 cursor、跳转目标 point_to、调 tonality、
 * 起止时间（毫秒），show 记录本段曲谱是否已显示。
 */
public class MidiArrayModel {

	private int cursor;
	private int point_to;
	private int tonality;
	private int start_time;
	private int end_time;
	private boolean show;

	public int getCursor() {
		return cursor;
	}

	public void setCursor(int cursor) {
		this.cursor = cursor;
	}

	public int getPoint_to() {
		return point_to;
	}

	public void setPoint_to(int point_to) {
		this.point_to = point_to;
	}

	public int getTonality() {
		return tonality;
	}

	public void setTonality(int tonality) {
		this.tonality = tonality;
	}

	public int getStart_time() {
		return start_time;
	}

	public void setStart_time(int start_time) {
		this.start_time = start_time;
	}

	public int getEnd_time() {
		return end_time;
	}

	public void setEnd_time(int end_time) {
		this.end_time = end_time;
	}

	public boolean isShow() {
		return show;
	}

	public void setShow(boolean show) {
		this.show = show;
	}
}
