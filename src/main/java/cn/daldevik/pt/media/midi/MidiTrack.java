/*
 * Holds one track's events in file order plus an end tick, filled by MidiFile through the
 * package-private methods. toBytes rebuilds the chunk body from the absolute ticks and always
 * appends end of track.
 */
package cn.daldevik.pt.media.midi;

import cn.daldevik.pt.media.midi.event.MidiEvent;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 一个 MTrk 块：按 tick 顺序排列的事件，音轨结束（FF 2F 00）不作为事件保存，写回时补上。
 */
public class MidiTrack {

	private List<MidiEvent> mEvents = new ArrayList<MidiEvent>();
	private long mEndTick;

	MidiTrack() {
	}

	void addEvent(MidiEvent event) {
		mEvents.add(event);
	}

	void setEndTick(long endTick) {
		mEndTick = endTick;
	}

	public List<MidiEvent> getEvents() {
		return mEvents;
	}

	public boolean removeEvent(MidiEvent event) {
		return mEvents.remove(event);
	}

	/** 生成 MTrk 块的内容；delta 由前后事件的 tick 重新计算，按规范 meta/sysex 之后不沿用 running status */
	byte[] toBytes() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		long last = 0;
		int running = 0;
		for (MidiEvent event : mEvents) {
			// The delta is the gap to the previous event: ticks 0, 96, 96 give deltas 0, 96, 0.
			writeVarLen(out, event.getTick() - last);
			last = event.getTick();
			int status = event.getStatus();
			// A channel status equal to the previous one is left out. Meta and sysex reset running
			// to 0, so the event after them writes its status.
			if (status != running) {
				out.write(status);
			}
			running = status < 0xF0 ? status : 0;
			byte[] body = event.getBody();
			out.write(body, 0, body.length);
		}
		// If the end tick lies before the last event, the delta is 0.
		writeVarLen(out, Math.max(mEndTick, last) - last);
		out.write(0xFF);
		out.write(0x2F);
		out.write(0);
		return out.toByteArray();
	}

	/**
	 * Writes big-endian groups of 7 bits, with the high bit set on all but the last. For 200 the
	 * first nonzero group is at shift 7, so it writes 0x81 and then 0x48.
	 */
	static void writeVarLen(ByteArrayOutputStream out, long value) {
		int shift = 28;
		while (shift > 0 && (value >> shift) == 0) {
			shift -= 7;
		}
		for (; shift > 0; shift -= 7) {
			out.write((int) ((value >> shift) & 0x7F) | 0x80);
		}
		out.write((int) (value & 0x7F));
	}
}
