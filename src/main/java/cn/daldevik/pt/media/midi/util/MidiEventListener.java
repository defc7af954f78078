/*
 * Callbacks for a start notice, for a MidiEvent paired with a long value, and for a stop notice.
 */
package cn.daldevik.pt.media.midi.util;

import cn.daldevik.pt.media.midi.event.MidiEvent;

public interface MidiEventListener {

	public void onStart(boolean fromBeginning);

	public void onEvent(MidiEvent event, long ms);

	public void onStop(boolean finished);
}
