/*
 * Records stereo 16-bit PCM at 44100 Hz from the microphone on a worker thread and later encodes
 * it to ADTS AAC. startRecord creates an AudioRecord and a writer thread that appends to the pcm
 * file while the shared volatile flag mIsRecording is true. pauseRecord and releaseRecord clear
 * the flag, stop the recorder, wait for the thread and release it, so a later startRecord
 * continues the same file. stopRecord does the same and then encodes on a second thread, reporting
 * through mHandler.
 */
package cn.daldevik.pt.utils;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaRecorder;
import android.os.Handler;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;

/**
 * 录音工具：用AudioRecord从麦克风录音到pcm文件（44100Hz、双声道、16位，暂停后再开始接着写同一个文件），
 * 停止时在工作线程把pcm编码成带ADTS头的aac文件。
 * 结果通过Handler通知：what=0 完成，1 启动录音失败，2 录音失败
 */
public class AudioRecordUtils {
	private static final String TAG = "AudioRecordUtils";

	public static final int WHAT_DONE = 0;
	public static final int WHAT_START_FAILED = 1;
	public static final int WHAT_RECORD_FAILED = 2;

	private static final int SAMPLE_RATE = 44100;
	private static final int CHANNEL_COUNT = 2;
	private static final int BIT_RATE = 128000;
	private static final String AAC_MIME = "audio/mp4a-latm";
	// ADTS头里的采样率序号：44100Hz为4
	private static final int ADTS_FREQ_INDEX = 4;

	private Context mContext;
	private String mFileName;
	private Handler mHandler;
	private AudioRecord mAudioRecord;
	private Thread mRecordThread;
	/**
	 * Read by the writer thread's loop and written by the caller's thread and the writer, hence
	 * volatile.
	 */
	private volatile boolean mIsRecording = false;

	public AudioRecordUtils(Context context, String fileName, Handler handler) {
		mContext = context;
		mFileName = fileName;
		mHandler = handler;
	}

	/**
	 * 开始（或暂停后继续）录音，数据追加到pcm文件
	 */
	public void startRecord() {
		// A second start while recording is ignored, so only one writer thread exists at a time.
		if (mIsRecording) {
			return;
		}
		int minSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_STEREO,
				AudioFormat.ENCODING_PCM_16BIT);
		// At least 8192 bytes, rounded down to whole 4-byte stereo frames: a minimum of 10002
		// gives 10000.
		final int bufferSize = Math.max(minSize, 8192) / 4 * 4;
		try {
			mAudioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
					AudioFormat.CHANNEL_IN_STEREO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
			if (mAudioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
				throw new IllegalStateException("AudioRecord not initialized");
			}
			mAudioRecord.startRecording();
			if (mAudioRecord.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
				throw new IllegalStateException("AudioRecord not recording");
			}
		} catch (Exception e) {
			SLog.e(TAG, "启动录音失败: " + e);
			releaseAudioRecord();
			mHandler.sendEmptyMessage(WHAT_START_FAILED);
			return;
		}
		mIsRecording = true;
		// A local copy, so the thread keeps its own recorder after stopCapture sets the field to
		// null.
		final AudioRecord audioRecord = mAudioRecord;
		final String pcmPath = FileUtils.getPcmFilePath(mFileName);
		mRecordThread = new Thread(new Runnable() {
			@Override
			public void run() {
				writePcm(audioRecord, pcmPath, bufferSize);
			}
		}, "AudioRecordUtils");
		mRecordThread.start();
	}

	/**
	 * 录音线程：一直读麦克风写入pcm文件，直到暂停或停止
	 */
	private void writePcm(AudioRecord audioRecord, String pcmPath, int bufferSize) {
		byte[] buffer = new byte[bufferSize];
		OutputStream out = null;
		boolean failed = false;
		try {
			// Opened in append mode, so every start after a pause, and any earlier file with the
			// same name, adds to the same pcm file.
			out = new FileOutputStream(FileUtils.getFile(pcmPath), true);
			while (mIsRecording) {
				int read = audioRecord.read(buffer, 0, buffer.length);
				// A negative read is an error code from AudioRecord and ends the loop as a
				// failure.
				if (read < 0) {
					failed = true;
					break;
				}
				if (read > 0) {
					out.write(buffer, 0, read);
				}
			}
		} catch (IOException e) {
			SLog.e(TAG, "录音失败: " + e);
			failed = true;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					failed = true;
				}
			}
		}
		// Reported only while the flag is still set, so a read error caused by stopCapture
		// stopping the recorder sends no message.
		if (failed && mIsRecording) {
			mIsRecording = false;
			mHandler.sendEmptyMessage(WHAT_RECORD_FAILED);
		}
	}

	/**
	 * 暂停录音：停止采集，已录的pcm保留，再调用startRecord接着录
	 */
	public void pauseRecord() {
		stopCapture();
	}

	/**
	 * 停止录音并在工作线程把pcm编码成aac，完成后发what=0，失败发what=2
	 */
	public void stopRecord() {
		// Runs first so the writer thread is given up to 2 seconds to close the pcm file before
		// encoding reads it.
		stopCapture();
		final String pcmPath = FileUtils.getPcmFilePath(mFileName);
		final String aacPath = FileUtils.getAAcFilePath(mFileName);
		new Thread(new Runnable() {
			@Override
			public void run() {
				boolean ok;
				try {
					ok = encodePcmToAac(pcmPath, aacPath);
				} catch (Throwable e) {
					SLog.e(TAG, "aac编码失败: " + e);
					ok = false;
				}
				// Sent from the encoding thread; an exception from the encoder is reported the
				// same way as a false result.
				mHandler.sendEmptyMessage(ok ? WHAT_DONE : WHAT_RECORD_FAILED);
			}
		}, "AudioRecordUtils-aac").start();
	}

	/**
	 * 停止采集并释放，不发消息；之后仍可再startRecord
	 */
	public void releaseRecord() {
		stopCapture();
	}

	private void stopCapture() {
		// The flag is cleared before stop() so the writer loop exits once stop() makes its blocked
		// read return.
		mIsRecording = false;
		if (mAudioRecord != null) {
			try {
				mAudioRecord.stop();
			} catch (IllegalStateException e) {
				SLog.e(TAG, e.toString());
			}
		}
		if (mRecordThread != null) {
			try {
				mRecordThread.join(2000);
			} catch (InterruptedException e) {
				// Restores the interrupt status that the caught exception cleared.
				Thread.currentThread().interrupt();
			}
			mRecordThread = null;
		}
		// Released only after the join, so the writer is not left reading from a released
		// recorder.
		releaseAudioRecord();
	}

	private void releaseAudioRecord() {
		if (mAudioRecord != null) {
			mAudioRecord.release();
			mAudioRecord = null;
		}
	}

	/**
	 * 用MediaCodec的AAC-LC编码器把pcm编码，每帧前加7字节ADTS头写入aac文件
	 */
	@SuppressWarnings("deprecation")
	private static boolean encodePcmToAac(String pcmPath, String aacPath) throws IOException {
		File pcmFile = new File(pcmPath);
		// A missing or empty pcm file counts as failure, so stopRecord sends what=2.
		if (!pcmFile.exists() || pcmFile.length() == 0) {
			SLog.e(TAG, "没有录音数据: " + pcmPath);
			return false;
		}
		MediaFormat format = MediaFormat.createAudioFormat(AAC_MIME, SAMPLE_RATE, CHANNEL_COUNT);
		format.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
		format.setInteger(MediaFormat.KEY_BIT_RATE, BIT_RATE);
		// Matches the chunk size used below for each input buffer.
		format.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, 16384);
		MediaCodec codec = MediaCodec.createEncoderByType(AAC_MIME);
		InputStream in = null;
		OutputStream out = null;
		try {
			codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
			codec.start();
			ByteBuffer[] inputBuffers = codec.getInputBuffers();
			ByteBuffer[] outputBuffers = codec.getOutputBuffers();
			MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
			in = new FileInputStream(pcmFile);
			out = new FileOutputStream(FileUtils.getFile(aacPath));
			byte[] chunk = new byte[16384];
			long presentationUs = 0;
			boolean inputDone = false;
			boolean outputDone = false;
			// 输入结束后编码器迟迟不给出结尾帧时放弃，避免死循环
			int idleAfterInput = 0;
			while (!outputDone) {
				// Each loop without output waits up to 10 ms in dequeueOutputBuffer, so after
				// input ends the loop gives up after roughly 5 seconds of silence.
				if (inputDone && idleAfterInput++ > 500) {
					SLog.e(TAG, "aac编码器没有结束");
					return false;
				}
				if (!inputDone) {
					int inIndex = codec.dequeueInputBuffer(10000);
					if (inIndex >= 0) {
						ByteBuffer inBuf = inputBuffers[inIndex];
						inBuf.clear();
						// Capped at the input buffer's free space so put never overflows it.
						int read = in.read(chunk, 0, Math.min(chunk.length, inBuf.remaining()));
						if (read <= 0) {
							// End of file is signalled with an empty buffer carrying the
							// end-of-stream flag.
							codec.queueInputBuffer(inIndex, 0, 0, presentationUs, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
							inputDone = true;
						} else {
							inBuf.put(chunk, 0, read);
							codec.queueInputBuffer(inIndex, 0, read, presentationUs, 0);
							// 每个采样帧4字节（双声道16位）
							presentationUs += 1000000L * (read / (2 * CHANNEL_COUNT)) / SAMPLE_RATE;
						}
					}
				}
				int outIndex = codec.dequeueOutputBuffer(info, 10000);
				if (outIndex >= 0) {
					idleAfterInput = 0;
					ByteBuffer outBuf = outputBuffers[outIndex];
					// Codec-config buffers are not written, since each ADTS header carries the
					// format itself.
					if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0 && info.size > 0) {
						byte[] frame = new byte[info.size + 7];
						// The header fills bytes 0 to 6, and the encoded payload is copied in
						// after it at offset 7.
						addAdtsHeader(frame, frame.length);
						outBuf.position(info.offset);
						outBuf.limit(info.offset + info.size);
						outBuf.get(frame, 7, info.size);
						out.write(frame);
					}
					codec.releaseOutputBuffer(outIndex, false);
					if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
						outputDone = true;
					}
				} else if (outIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
					outputBuffers = codec.getOutputBuffers();
				}
			}
			return true;
		} finally {
			if (in != null) {
				in.close();
			}
			if (out != null) {
				out.close();
			}
			try {
				// stop can throw if the codec never started, for example when configure failed. It
				// is caught so that release still runs.
				codec.stop();
			} catch (IllegalStateException e) {
				SLog.e(TAG, e.toString());
			}
			codec.release();
		}
	}

	/**
	 * ADTS头：MPEG-4、AAC-LC、44100Hz、双声道，packetLen含7字节头
	 */
	private static void addAdtsHeader(byte[] packet, int packetLen) {
		int profile = MediaCodecInfo.CodecProfileLevel.AACObjectLC;
		packet[0] = (byte) 0xFF;
		packet[1] = (byte) 0xF1;
		// AACObjectLC is 2, so this is (1 << 6) + (4 << 2) + 0 = 0x50.
		packet[2] = (byte) (((profile - 1) << 6) + (ADTS_FREQ_INDEX << 2) + (CHANNEL_COUNT >> 2));
		// The 13-bit frame length is split over bytes 3 to 5: a length of 371 gives 0 here, 46 in
		// byte 4, and (3 << 5) + 0x1F in byte 5.
		packet[3] = (byte) (((CHANNEL_COUNT & 3) << 6) + (packetLen >> 11));
		packet[4] = (byte) ((packetLen & 0x7FF) >> 3);
		packet[5] = (byte) (((packetLen & 7) << 5) + 0x1F);
		packet[6] = (byte) 0xFC;
	}
}
