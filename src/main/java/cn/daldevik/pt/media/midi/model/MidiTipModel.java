package cn.daldevik.pt.media.midi.model;

/**
 * 配置里 "tips" 的一条提醒：从第 startBar 小节（从 1 起）开始，startTime 由 getTipsInfo 算出（毫秒）。
 */
public class MidiTipModel {

	private int startBar;
	private int startTime;

	public int getStartBar() {
		return startBar;
	}

	public void setStartTime(int startTime) {
		this.startTime = startTime;
	}
}
