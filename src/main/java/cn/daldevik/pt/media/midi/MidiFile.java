/*
 * Reads a Standard MIDI File fully into memory, parses the MThd header and each MTrk chunk into
 * MidiTrack objects holding absolute-tick events, then drops the raw buffer. Parsing runs once in
 * the constructor through a cursor mPos over mData that all read helpers share, and each helper
 * throws IOException on overrun. Tempo meta events become Tempo objects and all other events keep
 * their raw bytes, so writeToFile can rebuild the file from the tracks after they are edited.
 */
package cn.daldevik.pt.media.midi;

import cn.daldevik.pt.media.midi.event.GenericEvent;
import cn.daldevik.pt.media.midi.event.meta.Tempo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 标准 MIDI 文件（SMF 格式 0/1）的读写。速度事件解析为 Tempo，其余事件原样保存。
 */
public class MidiFile {

	private int mType;
	private int mResolution;
	private List<MidiTrack> mTracks = new ArrayList<MidiTrack>();

	private byte[] mData;
	private int mPos;

	public MidiFile(File file) throws IOException {
		this(new FileInputStream(file));
	}

	/** 读完后关闭输入流 */
	public MidiFile(InputStream in) throws IOException {
		// The whole stream is buffered so parse can step mPos back. The close in finally runs even
		// if a read throws.
		try {
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			byte[] b = new byte[4096];
			int n;
			while ((n = in.read(b)) != -1) {
				buf.write(b, 0, n);
			}
			mData = buf.toByteArray();
		} finally {
			in.close();
		}
		parse();
		// Each event holds its own copy of its bytes, so the buffer can be dropped once parsing is
		// done.
		mData = null;
	}

	public List<MidiTrack> getTracks() {
		return mTracks;
	}

	public void writeToFile(File file) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// The header length is always written as 6, even if the source header was longer.
		out.write(new byte[] { 'M', 'T', 'h', 'd', 0, 0, 0, 6 });
		writeShort(out, mType);
		writeShort(out, mTracks.size());
		writeShort(out, mResolution);
		for (MidiTrack track : mTracks) {
			byte[] body = track.toBytes();
			out.write(new byte[] { 'M', 'T', 'r', 'k' });
			// The 32-bit chunk length goes out as two 16-bit halves, because writeShort keeps only
			// the low 16 bits: 70000 (0x11170) becomes 00 01 11 70.
			writeShort(out, body.length >>> 16);
			writeShort(out, body.length);
			out.write(body);
		}
		OutputStream os = new FileOutputStream(file);
		try {
			out.writeTo(os);
		} finally {
			os.close();
		}
	}

	private void parse() throws IOException {
		if (!"MThd".equals(readId())) {
			throw new IOException("不是 MIDI 文件");
		}
		int headLen = readInt(4);
		// Kept so that a header longer than 6 bytes is skipped by jumping to headEnd.
		int headEnd = mPos + headLen;
		mType = readInt(2);
		int count = readInt(2);
		mResolution = readInt(2);
		mPos = headEnd;
		// Stops at the declared track count, or when fewer than 8 bytes remain for a chunk header.
		// Any trailing bytes are ignored.
		while (mTracks.size() < count && mPos + 8 <= mData.length) {
			String id = readId();
			int len = readInt(4);
			int end = mPos + len;
			if (len < 0 || end > mData.length) {
				throw new IOException("MIDI 块长度错误");
			}
			// 不认识的块按规范跳过
			if ("MTrk".equals(id)) {
				mTracks.add(parseTrack(end));
			}
			mPos = end;
		}
	}

	private MidiTrack parseTrack(int end) throws IOException {
		MidiTrack track = new MidiTrack();
		long tick = 0;
		int running = 0;
		while (mPos < end) {
			tick += readVarLen();
			int status = readByte();
			if (status < 0x80) {
				// running status：沿用上一个通道状态字节，本字节已是数据
				if (running == 0) {
					throw new IOException("MIDI 事件缺少状态字节");
				}
				// Steps back so that this byte is read again as the first data byte.
				mPos--;
				status = running;
			}
			if (status == 0xFF) {
				// start is just past 0xFF, so the saved body holds the type, length and data,
				// which is the layout getBody must return.
				int start = mPos;
				int type = readByte();
				int len = (int) readVarLen();
				skip(len);
				// End of track is not stored as an event. Its tick becomes the end tick, and parse
				// skips any bytes after it by setting mPos to end.
				if (type == 0x2F) {
					track.setEndTick(tick);
					break;
				}
				if (type == 0x51 && len == 3) {
					// After skip, the three data bytes end at mPos and are read big-endian: 07 A1
					// 20 gives 500000.
					track.addEvent(new Tempo(tick, ((mData[mPos - 3] & 0xFF) << 16)
							| ((mData[mPos - 2] & 0xFF) << 8) | (mData[mPos - 1] & 0xFF)));
				} else {
					track.addEvent(new GenericEvent(tick, status, Arrays.copyOfRange(mData, start, mPos)));
				}
			} else if (status == 0xF0 || status == 0xF7) {
				int start = mPos;
				skip((int) readVarLen());
				track.addEvent(new GenericEvent(tick, status, Arrays.copyOfRange(mData, start, mPos)));
			} else if (status > 0xF0) {
				throw new IOException("MIDI 文件中不应有的状态字节 " + status);
			} else {
				running = status;
				int start = mPos;
				int type = status & 0xF0;
				// Program change (0xC0) and channel pressure (0xD0) carry one data byte; other
				// channel messages carry two.
				skip(type == 0xC0 || type == 0xD0 ? 1 : 2);
				track.addEvent(new GenericEvent(tick, status, Arrays.copyOfRange(mData, start, mPos)));
			}
		}
		// Reached when the last event ran past the end of the chunk.
		if (mPos > end) {
			throw new IOException("MIDI 音轨数据越界");
		}
		// Without an end-of-track event, the end tick is the tick of the last event.
		track.setEndTick(tick);
		return track;
	}

	private int readByte() throws IOException {
		if (mPos >= mData.length) {
			throw new IOException("MIDI 文件不完整");
		}
		return mData[mPos++] & 0xFF;
	}

	private void skip(int n) throws IOException {
		if (n < 0 || mPos + n > mData.length) {
			throw new IOException("MIDI 文件不完整");
		}
		mPos += n;
	}

	private int readInt(int n) throws IOException {
		int v = 0;
		for (int i = 0; i < n; i++) {
			v = (v << 8) | readByte();
		}
		return v;
	}

	private String readId() throws IOException {
		skip(4);
		return new String(mData, mPos - 4, 4, "US-ASCII");
	}

	/**
	 * Seven bits per byte, with the high bit meaning more bytes follow, at most four bytes: 81 48
	 * gives (1 << 7) | 0x48 = 200.
	 */
	private long readVarLen() throws IOException {
		long v = 0;
		for (int i = 0; i < 4; i++) {
			int b = readByte();
			v = (v << 7) | (b & 0x7F);
			if (b < 0x80) {
				return v;
			}
		}
		throw new IOException("MIDI 变长数值过长");
	}

	private static void writeShort(OutputStream out, int v) throws IOException {
		out.write(v >> 8);
		out.write(v);
	}
}
