/*
 * Walks the vocal-range settings screens in Robolectric. First it plays a new user who goes from
 * the sing-mode choice through the low and high notes, the start note and a song pick into
 * practice. Then it edits each value from the practice screen. Notes are numbers on one scale, as
 * the key comments show: c1 = 40, e1 = 44 and g1 = 47, so each octave adds 12 and c2 = 52. Every
 * step works on the screen that the previous tap opened, and the chosen values are read back
 * through CommonUtils.
 */
package cn.daldevik.pt.activity.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;

import cn.daldevik.pt.R;
import cn.daldevik.pt.TestServer;
import cn.daldevik.pt.activity.sing.PracticeActivity;
import cn.daldevik.pt.activity.song.SingSongActivity;
import cn.daldevik.pt.utils.CommonUtils;

import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class VocalRangeTest extends UserTestCase {

	/** 初次使用：唱法 → 最低/最高音 → 起始音 → 曲库选练习 → 练声，唱法和三个音都已保存 */
	@Test
	public void firstRunChoosesModeRangeStartAndExercise() throws Exception {
		// The launched app talks to the test backend while it loads, so the backend is obtained
		// before launch().
		TestServer.get();
		Activity mode = next(launch());
		assertTrue(mode instanceof SingModeChooseActivity);
		assertEquals("请选择您的唱法", text(mode, R.id.tv_top_tip));
		assertEquals(View.GONE, mode.findViewById(R.id.ll_voice_choose_1).getVisibility());

		Activity lowHigt = next(tap(mode, R.id.rl_sing_folk));
		assertTrue(lowHigt instanceof VocalRangeLowHigtActivity);
		// 琴键的音：28到69每个音一段，都已载入
		assertEquals(42, ((Map<?, ?>) ReflectionHelpers.getField(lowHigt, "soundIdMap")).size());
		tap(lowHigt, R.id.nav_right);
		assertEquals("请选择最低音", ShadowToast.getTextOfLatestToast());
		tap(lowHigt, R.id.rl_white_key8); // c1=40，之后自动转为选最高音
		assertEquals("c1", lowNote(lowHigt));
		tap(lowHigt, R.id.rl_white_key3); // 低于最低音：无效
		// The high note stays empty because white key 3 lies below the low note c1 = 40, so that
		// pick is dropped.
		assertEquals("", higtNote(lowHigt));
		// Confirming needs both notes. With only the low note set, the screen stays open and shows
		// the toast below.
		tap(lowHigt, R.id.nav_right);
		assertEquals("请选择最高音", ShadowToast.getTextOfLatestToast());
		tap(lowHigt, R.id.ll_black_key16); // ♭e2=55
		// The chosen range now runs from 40 to 55, fifteen semitones.
		assertEquals("♭e2", higtNote(lowHigt));

		Activity start = next(tap(lowHigt, R.id.nav_right));
		assertTrue(start instanceof VocalRangeStartActivity);
		// The start note is filled in after the screen opens, so the test polls for it instead of
		// reading it at once.
		waitFor(() -> "c1".equals(startNote(start))); // 未保存过起始音：选中最低音
		// 键盘只留音域内的键
		assertEquals(View.GONE, start.findViewById(R.id.rl_white_key7).getVisibility());
		// White key 7 sits just below c1 (white key 8), and white key 17 is e2, above ♭e2 = 55, so
		// both are hidden. Black key 16 is ♭e2 itself and stays, so both ends of the range are
		// kept.
		assertEquals(View.GONE, start.findViewById(R.id.rl_white_key17).getVisibility());
		assertEquals(View.VISIBLE, start.findViewById(R.id.ll_black_key16).getVisibility());
		// e1 = 44 lies inside 40..55, so it is accepted.
		tap(start, R.id.rl_white_key10); // e1=44
		assertEquals("e1", startNote(start));

		Activity song = next(tap(start, R.id.nav_right));
		assertTrue(song instanceof SingSongActivity);
		// Picking the first entry on the song screen opens a list screen, and its first entry is
		// picked as well.
		pickFirst(song);
		Activity songList = next(song);
		pickFirst(songList);
		// Each returnTo hands the finishing screen's result back to the screen that opened it.
		// This unwinds the list, song, start and range screens in reverse order, and only once the
		// result reaches the mode screen does that screen start PracticeActivity.
		returnTo(song, songList);
		returnTo(start, song);
		returnTo(lowHigt, start);
		returnTo(mode, lowHigt);
		assertTrue(next(mode) instanceof PracticeActivity);
		// "02" is what tapping rl_sing_folk stores. The second test stores "03" for
		// rl_sing_popular.
		assertEquals("02", CommonUtils.getSingMode(app()));
		// 40, 55 and 44 are the c1, ♭e2 and e1 picked above.
		assertEquals(40, CommonUtils.getLowTonality(app()));
		assertEquals(55, CommonUtils.getHigtTonality(app()));
		assertEquals(44, CommonUtils.getStartTonality(app()));
		assertTrue(CommonUtils.getSongType(app()) != null);
	}

	/** 唱法音域：显示并逐项修改，返回后显示新值；再打开时恢复已保存的音 */
	@Test
	public void viewAndEditModeAndRange() throws Exception {
		Activity range = next(tap(openPractice(), R.id.nav_right_1));
		assertTrue(range instanceof VocalRangeActivity);
		// The range screen shows the saved start note e1 = 44 and the range c1 = 40 to c2 = 52.
		assertEquals("e1", startNote(range));
		assertEquals("c1", lowNote(range));
		assertEquals("c2", higtNote(range));
		assertEquals("美声", text(range, R.id.vtv_sing_mode_value));

		// 起始音：只能在音域内，取消选择后确定会提示
		Activity start = next(tap(range, R.id.rl_vocal_range_start));
		waitFor(() -> "e1".equals(startNote(start)));
		// White key 16 is d2, one step above the high note c2, so the start keyboard hides it.
		assertEquals(View.GONE, start.findViewById(R.id.rl_white_key16).getVisibility());
		// White key 10 is the current e1, so tapping it again clears the selection.
		tap(start, R.id.rl_white_key10);
		assertEquals("", startNote(start));
		tap(start, R.id.nav_right);
		// Confirming with no start note only shows a toast, and the screen stays open.
		assertEquals("请选择起始音", ShadowToast.getTextOfLatestToast());
		tap(start, R.id.rl_white_key12); // g1=47
		// Confirming finishes the start screen, and the range screen then shows the new saved
		// value.
		returnTo(range, tap(start, R.id.nav_right));
		assertEquals("g1", startNote(range));
		// g1 = 47, which lies inside 40..52.
		assertEquals(47, CommonUtils.getStartTonality(app()));

		// 音域：恢复已保存的最低/最高音，超出范围的键无效
		Activity lowHigt = next(tap(range, R.id.rl_vtv_vocal_range));
		// Polls until the saved notes are restored, which happens after the screen opens.
		waitFor(() -> "c2".equals(higtNote(lowHigt)));
		assertEquals("c1", lowNote(lowHigt));
		// White key 20 is a2, above the high note c2 = 52, so it cannot become the low note and c1
		// stays.
		tap(lowHigt, R.id.rl_white_key20); // 最低音不能高于最高音
		assertEquals("c1", lowNote(lowHigt));
		tap(lowHigt, R.id.rl_white_key9); // d1=42
		// Switches the selection to the high note before the next key press.
		tap(lowHigt, R.id.ll_vocal_higt_text);
		tap(lowHigt, R.id.rl_white_key18); // f2=57
		// Confirming a new range leads on to the start screen, as it does on the first run.
		Activity start2 = next(tap(lowHigt, R.id.nav_right));
		// g1 = 47 still lies inside the new range 42..57, so the saved start note is kept.
		waitFor(() -> "g1".equals(startNote(start2)));
		returnTo(lowHigt, tap(start2, R.id.nav_right));
		returnTo(range, lowHigt);
		assertEquals("d1", lowNote(range));
		assertEquals("f2", higtNote(range));
		// 57 is f2, from white key 18.
		assertEquals(57, CommonUtils.getHigtTonality(app()));

		// 唱法
		Activity mode = next(tap(range, R.id.rl_vtv_sing_mode));
		// Choosing a mode runs through the range and start screens again, and each of them
		// restores the saved notes.
		Activity lowHigt2 = next(tap(mode, R.id.rl_sing_popular));
		waitFor(() -> "f2".equals(higtNote(lowHigt2)));
		Activity start3 = next(tap(lowHigt2, R.id.nav_right));
		waitFor(() -> "g1".equals(startNote(start3)));
		returnTo(lowHigt2, tap(start3, R.id.nav_right));
		returnTo(mode, lowHigt2);
		returnTo(range, mode);
		assertEquals("流行", text(range, R.id.vtv_sing_mode_value));
		assertEquals("03", CommonUtils.getSingMode(app()));
		// The low note d1 = 42 from the range edit survives the change of mode.
		assertEquals(42, CommonUtils.getLowTonality(app()));
	}
}
