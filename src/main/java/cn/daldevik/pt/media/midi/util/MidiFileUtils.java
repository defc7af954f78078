/*
 * Loads MIDI files from filesystem paths or Android assets, rewrites their tempo, deletes events
 * in a tick range, and combines a JSON config with the file's tempo to produce per-bar time
 * windows and tip start times. getSpeed supplies the bpm that getMidiInfo and getTipsInfo use to
 * turn beats into milliseconds. The loaders print the exception and return null when a file can't
 * be read. getMidiInfo and the updataSpeed overload that takes a MidiFile check for that null.
 */
package cn.daldevik.pt.media.midi.util;

import android.content.Context;
import android.util.Log;

import cn.daldevik.pt.media.midi.MidiFile;
import cn.daldevik.pt.media.midi.MidiTrack;
import cn.daldevik.pt.media.midi.event.MidiEvent;
import cn.daldevik.pt.media.midi.event.meta.Tempo;
import cn.daldevik.pt.media.midi.model.MidiArrayModel;
import cn.daldevik.pt.media.midi.model.MidiBarsModel;
import cn.daldevik.pt.media.midi.model.MidiInfoModel;
import cn.daldevik.pt.media.midi.model.MidiTipModel;
import cn.daldevik.pt.utils.FileUtils;
import cn.daldevik.pt.utils.JsonUtil;
import cn.daldevik.pt.utils.Tools;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public class MidiFileUtils {

	public static final int DELAYTIME = 10;
	private static final String TAG = "star";

	/**
	 * Walks the tracks in order, and each track's events in order, and returns the bpm of the
	 * first event whose class is exactly Tempo. Subclasses don't match. Returns -1 when no track
	 * holds one.
	 */
	public static float getSpeed(MidiFile mf) {
		for (int i = 0; i < mf.getTracks().size(); i++) {
			MidiTrack track = mf.getTracks().get(i);
			for (MidiEvent midiEvent : track.getEvents()) {
				if (midiEvent.getClass().equals(Tempo.class)) {
					return ((Tempo) midiEvent).getBpm();
				}
			}
		}
		return -1;
	}

	/**
	 * A failed load leaves mf null, so the delegate writes nothing.
	 */
	public static void updataSpeed(String midPath, float speed, String outFile) {
		MidiFile mf = getMidiFile(midPath);
		updataSpeed(mf, speed, outFile);
	}

	public static void updataSpeedForAssets(Context context, String midPath,
			float speed, String outFile) {
		MidiFile mf = getAssetsMidi(context, midPath);
		updataSpeed(mf, speed, outFile);
	}

	/**
	 * In each track only the first Tempo event gets the new bpm, because of the break. Later tempo
	 * changes keep their values. An IOException from writing is printed, not thrown.
	 */
	public static void updataSpeed(MidiFile mf, float speed, String outFile) {
		if (mf != null) {
			File outPut = new File(outFile);
			// Creates missing parent directories first, so writeToFile has a directory to write
			// into.
			if (!outPut.getParentFile().exists()) {
				outPut.getParentFile().mkdirs();
			}
			for (int i = 0; i < mf.getTracks().size(); i++) {
				MidiTrack track = mf.getTracks().get(i);
				Iterator<MidiEvent> it = track.getEvents().iterator();
				while (it.hasNext()) {
					MidiEvent event = it.next();
					if (event.getClass().equals(Tempo.class)) {
						Tempo tempo = (Tempo) event;
						tempo.setBpm(speed);
						break;
					}
				}
			}
			try {
				mf.writeToFile(outPut);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * startTime and endTime are compared with event ticks, so they are tick values, and both ends
	 * are inclusive. Matching events are collected first and removed in a second loop, so the
	 * track's event collection isn't changed while it is being iterated. Returns outFile, or null
	 * on IOException.
	 */
	private static String regenerateMidiFile(String midPath, String outFile,
			long startTime, long endTime, Object o) {
		File input = new File(midPath);
		File outPut = new File(outFile);
		try {
			MidiFile mf = new MidiFile(input);
			for (int i = 0; i < mf.getTracks().size(); i++) {
				MidiTrack track = mf.getTracks().get(i);
				Iterator<MidiEvent> it = track.getEvents().iterator();
				List<MidiEvent> list = new ArrayList<MidiEvent>();
				while (it.hasNext()) {
					MidiEvent event = it.next();
					if (event.getTick() >= startTime
							&& event.getTick() <= endTime) {
						list.add(event);
					}
				}
				for (MidiEvent midiEvent : list) {
					Log.e(TAG, "remove event :" + midiEvent.getTick());
					track.removeEvent(midiEvent);
				}
			}
			mf.writeToFile(outPut);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		return outFile;
	}

	/**
	 * Logs the range and drops the returned path, so callers can't tell success from failure.
	 */
	public static void regenerateMidiFile(String midPath, String outFile,
			long startTime, long endTime) {
		Log.e(TAG, "startTime : " + startTime + "  endTime : " + endTime);
		regenerateMidiFile(midPath, outFile, startTime, endTime, null);
	}

	public static MidiFile getMidiFile(String path) {
		File input = new File(path);
		MidiFile mf = null;
		try {
			mf = new MidiFile(input);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return mf;
	}

	/**
	 * Any exception, including a missing asset, gives null.
	 */
	public static MidiFile getAssetsMidi(Context context, String path) {
		MidiFile mf = null;
		try {
			InputStream in = context.getAssets().open(path);
			mf = new MidiFile(in);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		return mf;
	}

	/**
	 * The MIDI file comes from a filesystem path, but the config is still read from assets.
	 */
	public static MidiInfoModel getMidiInfo(Context context, String path,
			String midiPath) {
		MidiFile f = getMidiFile(midiPath);
		return getMidiInfo(f, FileUtils.getFromAssets(context, path));
	}

	public static MidiInfoModel getAssetsMidiInfo(Context context,
			String path, String midiPath) {
		MidiFile f = getAssetsMidi(context, midiPath);
		return getMidiInfo(f, FileUtils.getFromAssets(context, path));
	}

	/**
	 * Example: at 120 bpm with beats_per_bar 4 and beats_first_offset 0.5, one beat is 500 ms,
	 * beatFirstTime is 250 and barTime is 2000. The bars then get the windows 250–2250, 2250–4250
	 * and so on, following list order rather than each bar's index.
	 */
	public static MidiInfoModel getMidiInfo(MidiFile f, String configJson) {
		if (f != null && !Tools.isEmpty(configJson)) {
			JsonUtil jsonUtil = new JsonUtil(configJson);
			MidiInfoModel midiInfo = new MidiInfoModel();
			List<MidiArrayModel> arrays = new ArrayList<MidiArrayModel>();
			int barTime = 0; // 每个小节时长
			int beatFirstTime;// 第1拍开始时间
			float speed = getSpeed(f);
			Log.e("midiFileUtils", "midiFileUtils>>speed:" + speed);
			try {
				int beats_per_bar = jsonUtil.getInt("beats_per_bar");
				double beats_first_offset = jsonUtil
						.getDouble("beats_first_offset");
				// 60000 divided by the bpm is the milliseconds per beat. speed is a float, so the
				// division is in float and the int cast truncates afterwards.
				beatFirstTime = (int) (60 * 1000 / speed * beats_first_offset);
				barTime = (int) (60 * 1000 / speed * beats_per_bar);
				int total_time = 0;
				List bars = jsonUtil.getList("bars",
						MidiBarsModel.class);
				// without bars an empty model is returned
				if (bars != null) {
					for (Object ob : bars) {
						MidiBarsModel bar = (MidiBarsModel) ob;
						MidiArrayModel ar = new MidiArrayModel();
						ar.setCursor(bar.getIndex());
						ar.setPoint_to(bar.getGoto_index());
						ar.setTonality(bar.getTonality());
						ar.setStart_time(beatFirstTime + total_time);
						// Each bar's end is the next bar's start, so the windows touch without
						// gaps.
						total_time += barTime;
						ar.setEnd_time(beatFirstTime + total_time);
						arrays.add(ar);
					}
					midiInfo.midiArrayModels = arrays;
					midiInfo.midiBarsModels = bars;
					// Truncated, e.g. 120.7 becomes 120.
					midiInfo.speed = (int) speed;
				}
			} catch (Exception e1) {
				e1.printStackTrace();
				return null;
			}
			return midiInfo;
		}
		return null;
	}

	/**
	 * midi 提醒
	 * 
	 * @param path
	 * @param midiPath
	 * @return
	 */
	public static List<MidiTipModel> getTipsInfo(String path, String midiPath) {
		MidiFile f = getMidiFile(midiPath);
		// Unlike getMidiInfo, the config is read from a filesystem path.
		JsonUtil jsonUtil = new JsonUtil(FileUtils.getFileByPath(path));
		try {
			// A missing or unreadable MIDI file gives null, like a bad config.
			float speed = getSpeed(f);
			// "signature" holds a JSON string that is parsed a second time.
			JSONObject jb = jsonUtil.getJsonObject(jsonUtil
					.getString("signature"));
			int beats_per_bar = jb.getInt("beats_per_bar");
			int note_value = jb.getInt("note_value");
			// Example: beats_per_bar 4, note_value 4 and 120 bpm give 16 / 120 * 60000 = 8000, and
			// the per-bar step used below is 8000 / 4 = 2000 ms in integer division.
			int beatTime = (int) (beats_per_bar * note_value / speed * 60.0F * 1000.0F);
			List<MidiTipModel> list = new ArrayList<MidiTipModel>();
			List<Object> objs = jsonUtil.getList("tips", MidiTipModel.class);
			for (int i = 0; i < objs.size(); i++) {
				MidiTipModel tipInfo = (MidiTipModel) objs.get(i);
				// startBar counts from 1, so bar 1 starts at 0 and bar 3 at 4000 ms in the example
				// above.
				tipInfo.setStartTime((tipInfo.getStartBar() - 1)
						* (beatTime / beats_per_bar));
				list.add(tipInfo);
			}
			return list;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
