/*
 * Plain holder for one bar entry of a MIDI config. MidiFileUtils.getMidiInfo builds a list of
 * these from the config's "bars" array through JsonUtil, then copies index, goto_index and
 * tonality into a MidiArrayModel for each entry.
 */
package cn.daldevik.pt.media.midi.model;

public class MidiBarsModel {

	private int index;
	private int start_bar;
	private int start_beat;
	private int end_bar;
	private int end_beat;
	/**
	 * getMidiInfo copies this into the MidiArrayModel's point_to, while index becomes its cursor.
	 */
	private int goto_index;
	private int tonality;

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public int getStart_bar() {
		return start_bar;
	}

	public void setStart_bar(int start_bar) {
		this.start_bar = start_bar;
	}

	public int getStart_beat() {
		return start_beat;
	}

	public void setStart_beat(int start_beat) {
		this.start_beat = start_beat;
	}

	public int getEnd_bar() {
		return end_bar;
	}

	public void setEnd_bar(int end_bar) {
		this.end_bar = end_bar;
	}

	public int getEnd_beat() {
		return end_beat;
	}

	public void setEnd_beat(int end_beat) {
		this.end_beat = end_beat;
	}

	public int getGoto_index() {
		return goto_index;
	}

	public void setGoto_index(int goto_index) {
		this.goto_index = goto_index;
	}

	public int getTonality() {
		return tonality;
	}

	public void setTonality(int tonality) {
		this.tonality = tonality;
	}

	@Override
	public String toString() {
		// Prints every field except tonality.
		return "MidiBarsModel   index : " + index + "; start_bar :" + start_bar
				+ "; start_beat :" + start_beat + "; end_bar :" + end_bar
				+ " end_beat :" + end_beat + "; goto_index :" + goto_index;
	}

}
