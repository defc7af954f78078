/*
 * Tempo event storing microseconds per quarter note, converted to and from beats per minute.
 * getBody writes the low 24 bits of the value.
 */
package cn.daldevik.pt.media.midi.event.meta;

import cn.daldevik.pt.media.midi.event.MidiEvent;

/**
 * 速度 meta 事件（FF 51 03），文件里存的是每个四分音符的微秒数。
 */
public class Tempo extends MidiEvent {

	private static final float MICROS_PER_MINUTE = 60000000f;

	private int mMpqn;

	public Tempo(long tick, int mpqn) {
		super(tick);
		mMpqn = mpqn;
	}

	/** 每分钟拍数，保留两位小数，避免 90 读回成 89.99996 */
	public float getBpm() {
		// 500000 gives 60000000 / 500000 = 120, then 12000 / 100 = 120.0.
		return Math.round(MICROS_PER_MINUTE / mMpqn * 100) / 100f;
	}

	public void setBpm(float bpm) {
		// 90 BPM stores round(666666.67) = 666667.
		mMpqn = Math.round(MICROS_PER_MINUTE / bpm);
	}

	@Override
	public int getStatus() {
		return 0xFF;
	}

	@Override
	public byte[] getBody() {
		return new byte[] { 0x51, 3, (byte) (mMpqn >> 16), (byte) (mMpqn >> 8), (byte) mMpqn };
	}
}
