/*
 * Keeps any non-tempo event as its status and raw body. The array is stored and returned without
 * copying, so changes to it change what gets written.
 */
package cn.daldevik.pt.media.midi.event;

/**
 * 不需要单独解析的事件（音符、控制器、sysex、其他 meta），原样保存字节，写回时不变。
 */
public class GenericEvent extends MidiEvent {

	private int mStatus;
	private byte[] mBody;

	public GenericEvent(long tick, int status, byte[] body) {
		super(tick);
		mStatus = status;
		mBody = body;
	}

	@Override
	public int getStatus() {
		return mStatus;
	}

	@Override
	public byte[] getBody() {
		return mBody;
	}
}
