/*
 * Public-field result of MidiFileUtils.getMidiInfo: the bar entries, their millisecond windows,
 * and the tempo truncated to int.
 */
package cn.daldevik.pt.media.midi.model;

import java.util.List;

public class MidiInfoModel {

	public List<MidiBarsModel> midiBarsModels;
	public List<MidiArrayModel> midiArrayModels;
	public int speed;
	public String file_id;
	public String file_name;
	public String mp_id;
	public String mp_path;

}
