/*
 * Tests MIDI handling against the bundled exercise assets. It covers rewriting the tempo, writing
 * every file back unchanged, removing an event, rejecting a truncated file, a missing MIDI for
 * tips, and preparing the player again while it plays. It also checks that each exercise's JSON
 * config agrees with its MIDI and score pages. javax.sound.midi parses the same files on its own,
 * so lengths are checked by a second parser and not only by MidiFile. Exercises are numbered 1 to
 * 42, and folder n holds n.mid and n.json. Robolectric supplies the Context, the assets and
 * MediaPlayer.
 */
package cn.daldevik.pt.media.midi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import cn.daldevik.pt.media.MidiPlayer;
import cn.daldevik.pt.media.midi.event.MidiEvent;
import cn.daldevik.pt.media.midi.event.meta.Tempo;
import cn.daldevik.pt.media.midi.model.MidiArrayModel;
import cn.daldevik.pt.media.midi.model.MidiInfoModel;
import cn.daldevik.pt.media.midi.util.MidiFileUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import javax.sound.midi.MidiSystem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class MidiFileTest {

	/**
	 * The path is relative to the working directory, so the tests expect to run from the module
	 * root.
	 */
	private static final String ASSETS = "src/main/assets/";

	@Test
	public void tempoRewriteKeepsAllOtherEvents() throws Exception {
		File out = File.createTempFile("midi", "_new.mid");
		MidiFile original = new MidiFile(new File(ASSETS + "2/2.mid"));
		assertEquals(100f, MidiFileUtils.getSpeed(original), 0f);
		// Writes 2.mid with its tempo set to 90 into the temp file, leaving the asset untouched.
		MidiFileUtils.updataSpeed(ASSETS + "2/2.mid", 90, out.getPath());
		MidiFile changed = new MidiFile(out);
		assertEquals(90f, MidiFileUtils.getSpeed(changed), 0f);
		assertEquals(original.getTracks().size(), changed.getTracks().size());
		for (int t = 0; t < original.getTracks().size(); t++) {
			List<MidiEvent> a = original.getTracks().get(t).getEvents();
			List<MidiEvent> b = changed.getTracks().get(t).getEvents();
			assertEquals(a.size(), b.size());
			for (int i = 0; i < a.size(); i++) {
				assertEquals(a.get(i).getTick(), b.get(i).getTick());
				// Tempo events are compared by tick only, because their bodies hold the new tempo.
				if (!(a.get(i) instanceof Tempo)) {
					assertArrayEquals(a.get(i).getBody(), b.get(i).getBody());
				}
			}
		}
		// 播放端（javax 的独立解析）读到的时长按速度缩放
		long before = MidiSystem.getSequence(new File(ASSETS + "2/2.mid")).getMicrosecondLength();
		// A lower tempo stretches playing time by 100/90, so a 60 s piece becomes about 66.7 s.
		// The 1000 µs of slack covers integer rounding.
		assertEquals(before * 100 / 90, MidiSystem.getSequence(out).getMicrosecondLength(), 1000);
	}

	@Test
	public void everyAssetWritesBackByteForByte() throws Exception {
		File out = File.createTempFile("midi", ".mid");
		for (int n = 1; n <= 42; n++) {
			File in = new File(ASSETS + n + "/" + n + ".mid");
			// The same temp file is overwritten for each exercise.
			new MidiFile(in).writeToFile(out);
			assertArrayEquals("file " + n, Files.readAllBytes(in.toPath()), Files.readAllBytes(out.toPath()));
		}
	}

	@Test
	public void removedEventIsGoneAndTrackLengthKept() throws Exception {
		File out = File.createTempFile("midi", ".mid");
		MidiFile mf = new MidiFile(new File(ASSETS + "1/1.mid"));
		MidiTrack track = mf.getTracks().get(0);
		int size = track.getEvents().size();
		// Drops the last event of the first track.
		assertTrue(track.removeEvent(track.getEvents().get(size - 1)));
		mf.writeToFile(out);
		assertEquals(size - 1, new MidiFile(out).getTracks().get(0).getEvents().size());
		// javax takes the tick length from the written file itself, so equal lengths show that the
		// track still ends at the same tick.
		assertEquals(MidiSystem.getSequence(new File(ASSETS + "1/1.mid")).getTickLength(),
				MidiSystem.getSequence(out).getTickLength());
	}

	@Test
	public void damagedFileThrows() throws Exception {
		byte[] data = Files.readAllBytes(new File(ASSETS + "1/1.mid").toPath());
		try {
			// The file is cut to half its bytes, and parsing must fail with IOException rather
			// than return part of it.
			new MidiFile(new ByteArrayInputStream(Arrays.copyOf(data, data.length / 2)));
			fail();
		} catch (IOException expected) {
		}
	}

	/** 提醒配置对应的 MIDI 不在时得到 null，不抛出 */
	@Test
	public void tipsWithMissingMidiGiveNull() throws Exception {
		// 1.json exists but the MIDI path does not.
		assertNull(MidiFileUtils.getTipsInfo(ASSETS + "1/1.json", ASSETS + "1/missing.mid"));
	}

	/** 播放中对同一个播放器再次 prepare：轮询先停下，计时线程不碰已释放的播放器 */
	@Test
	public void prepareAgainWhilePlayingLeavesPollingQuiet() throws Exception {
		// 像真机一样，已释放的播放器被调用时抛 IllegalStateException
		ShadowMediaPlayer.setCreateListener((mp, shadow) -> shadow
				.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE));
		// Every data source reports 70000 ms with no preparation delay, so playback lasts long
		// enough for the polling to run.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(70000, 0));
		final List<Throwable> crashes = Collections.synchronizedList(new ArrayList<Throwable>());
		Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
		// Timer threads fail outside the test thread, so their uncaught exceptions are collected
		// here and checked at the end. The previous handler is restored in finally.
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> crashes.add(e));
		try {
			final AtomicInteger polls = new AtomicInteger();
			// Runs up to 50 rounds and stops as soon as any thread has crashed.
			for (int i = 0; i < 50 && crashes.isEmpty(); i++) {
				MidiPlayer player = new MidiPlayer(RuntimeEnvironment.getApplication(), ASSETS + "1/1.mid",
						position -> polls.incrementAndGet());
				polls.set(0);
				player.prepareAndStart();
				// Waits for 20 position callbacks so that polling is surely running before
				// prepare() is called again during play.
				while (polls.get() < 20) {
					Thread.sleep(1);
				}
				player.prepare();
				player.release();
			}
			// Gives any late timer thread time to touch the released player before the check.
			Thread.sleep(100);
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(handler);
		}
		// The assertion message lists any collected crashes.
		assertEquals(crashes.toString(), 0, crashes.size());
	}

	/** 每个练习：配置与 MIDI 时长一致，调逐小节升高再降回，跳转目标存在，每个小节都有曲谱页 */
	@Test
	public void everyConfigMatchesItsMidiAndScores() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		for (int n = 1; n <= 42; n++) {
			String msg = "exercise " + n;
			MidiInfoModel info = MidiFileUtils.getAssetsMidiInfo(context, n + "/" + n + ".json", n + "/" + n + ".mid");
			assertNotNull(msg, info);
			List<MidiArrayModel> bars = info.midiArrayModels;
			// Converts microseconds to milliseconds.
			long midiMs = MidiSystem.getSequence(new File(ASSETS + n + "/" + n + ".mid")).getMicrosecondLength() / 1000;
			MidiArrayModel last = bars.get(bars.size() - 1);
			// The last bar must end at the MIDI length or up to 99 ms after it. For a 30000 ms
			// MIDI that means 30000 to 30099.
			assertTrue(msg, last.getEnd_time() >= midiMs && last.getEnd_time() - midiMs < 100);
			int peak = 0;
			// peak becomes the index of the last bar in the rising run. Tonalities 40, 41, 42, 41,
			// 40 give peak 2.
			while (bars.get(peak + 1).getTonality() > bars.get(peak).getTonality()) {
				peak++;
			}
			// Exercises 2k−1 and 2k share the score pages of the odd one, so n = 4 reads
			// 3/scores/.
			String scores = (n % 2 == 0 ? n - 1 : n) + "/scores/";
			for (int i = 0; i < bars.size(); i++) {
				MidiArrayModel bar = bars.get(i);
				// The same 28..69 range as the keyboard notes.
				assertTrue(msg, bar.getTonality() >= 28 && bar.getTonality() <= 69);
				if (i > peak) {
					// After the peak, each bar is lower than the one before and has point_to 0, so
					// it jumps nowhere.
					assertTrue(msg, bar.getTonality() < bars.get(i - 1).getTonality() && bar.getPoint_to() == 0);
				} else {
					// 上行小节跳到下行中同调的小节，最高调跳到下一小节
					MidiArrayModel target = bars.get(bar.getPoint_to() - 1);
					assertEquals(msg, bar.getPoint_to(), target.getCursor());
					assertEquals(msg, i == peak ? bars.get(i - 1).getTonality() : bar.getTonality(), target.getTonality());
					assertTrue(msg, bars.indexOf(target) > peak);
				}
				// Opening throws if the page is missing. The page is closed at once because only
				// its presence matters.
				context.getAssets().open(scores + bar.getCursor() + ".png").close();
			}
		}
	}
}
