package cn.daldevik.pt.media.midi.event;

/**
 * MIDI 事件基类：绝对时间（tick）加上写回文件所需的状态字节与其后的字节。
 */
public abstract class MidiEvent {

	protected long mTick;

	protected MidiEvent(long tick) {
		mTick = tick;
	}

	public long getTick() {
		return mTick;
	}

	/** 状态字节：通道事件 0x80..0xEF，sysex 0xF0/0xF7，meta 0xFF */
	public abstract int getStatus();

	/** 状态字节之后写入文件的全部字节（meta 含类型与长度，sysex 含长度） */
	public abstract byte[] getBody();
}
