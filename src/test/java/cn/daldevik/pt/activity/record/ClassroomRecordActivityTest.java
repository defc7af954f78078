/*
 * Runs every test of RecordScreenTestCase against the classroom recording screen. Its local rows
 * live in ClassroomRecordManagerDB and its uploads go to CLASSAUDIO_UPLOAD. The extra test here
 * covers pausing and resuming a take. The screen records PCM to a temporary file, can play that
 * file back while paused, and on save encodes it to an .aac file under the chosen name.
 */
package cn.daldevik.pt.activity.record;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.TextView;

import cn.daldevik.pt.R;
import cn.daldevik.pt.db.ClassroomRecordManagerDB;
import cn.daldevik.pt.entity.ClassroomRecordEntity;
import cn.daldevik.pt.http.common.RequestUrl;
import cn.daldevik.pt.utils.FileUtils;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.util.ReflectionHelpers;

/**
 * 用户中心的"课堂录音"：本地录音（AudioRecordUtils录音，可暂停、继续和试听）与上传管理
 */
public class ClassroomRecordActivityTest extends RecordScreenTestCase {

	@Override
	Class<? extends Activity> screen() {
		return ClassroomRecordActivity.class;
	}

	@Override
	String title1() {
		return "课堂录音";
	}

	@Override
	String uploadUrl() {
		return RequestUrl.CLASSAUDIO_UPLOAD;
	}

	@Override
	void addLocal(String name, File file, long lengthMs) {
		// Builds a row from the arguments. The length is stored as a millisecond string, so 65000
		// becomes "65000".
		ClassroomRecordEntity e = new ClassroomRecordEntity();
		e.setAudioName(name);
		e.setFileName(file.getName());
		e.setAudioLength(String.valueOf(lengthMs));
		e.setCreatedDate(String.valueOf(System.currentTimeMillis()));
		e.setLocalUrl(file.getPath());
		ClassroomRecordManagerDB.getInstance(app()).insert(e);
	}

	@Override
	List<String[]> locals() {
		List<String[]> rows = new ArrayList<String[]>();
		for (ClassroomRecordEntity e : ClassroomRecordManagerDB.getInstance(app()).queryAll()) {
			// Maps each entity to the four-column row that locals() promises.
			rows.add(new String[] { e.getAudioName(), e.getUid(), e.getPlayUrl(), e.getLocalUrl() });
		}
		return rows;
	}

	@Test
	public void recordsPausesPreviewsAndSaves() throws Exception {
		// 麦克风替身给出静音；AAC编码器替身原样输出
		silentMicrophone();
		ShadowMediaCodec.addEncoder("audio/mp4a-latm", new ShadowMediaCodec.CodecConfig(16384, 16384,
				(in, out) -> out.put(in)));
		Activity a = open();
		Fragment f = local(a);
		TextView record = (TextView) f.getView().findViewById(R.id.tv_record);
		TextView ok = (TextView) f.getView().findViewById(R.id.tv_ok);
		TextView preview = (TextView) f.getView().findViewById(R.id.tv_preview);

		record.performClick();
		assertEquals("暂停录音", record.getText().toString());
		assertFalse(ok.isEnabled());
		// Each microphone read takes about 5 ms, so 100 ms lets the recording thread write some
		// PCM before the pause.
		Thread.sleep(100);
		record.performClick();
		assertTrue(preview.isEnabled() && ok.isEnabled());
		String pcm = ReflectionHelpers.getField(f, "mRecordAudioFileTmpUrl");
		long firstTake = new File(pcm).length();
		assertTrue(firstTake > 0);

		// 暂停时试听：播放这次录下的pcm
		preview.performClick();
		Object player = ReflectionHelpers.getField(f, "mAudioTrackPlayer");
		// The preview player holds the paused take in memory, so its data length must equal the
		// PCM file size at that moment.
		assertEquals(firstTake, ((byte[]) ReflectionHelpers.getField(player, "mData")).length);

		// 继续录音，接着写同一个文件
		record.performClick();
		assertEquals("暂停录音", record.getText().toString());
		Thread.sleep(100);
		record.performClick();
		assertTrue(new File(pcm).length() > firstTake);

		ok.performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		EditText name = (EditText) d.findViewById(R.id.et_content);
		assertEquals("录音1", name.getText().toString());
		name.setText("");
		d.findViewById(R.id.btn_dialog_2).performClick();
		// An empty name keeps the dialog open and saves nothing.
		assertTrue(d.isShowing());
		name.setText("课堂一");
		d.findViewById(R.id.btn_dialog_2).performClick();
		// The new row does not appear during the click, so the test waits for it.
		waitFor(() -> rows(f).size() == 1);

		assertEquals("课堂一", text(rows(f).get(0), R.id.vtv_name_1));
		File saved = new File(locals().get(0)[3]);
		assertEquals(FileUtils.getAppSdcardDir() + "/audio/classroom/classroom_audio_1.aac", saved.getPath());
		// Checks the first byte of the saved file.
		assertEquals((byte) 0xFF, Files.readAllBytes(saved.toPath())[0]);
		assertEquals("开始录音", record.getText().toString());
		assertFalse(ok.isEnabled());
		// After the save the temporary PCM file is gone and the recorder is back in its start
		// state.
		assertFalse(new File(pcm).exists());
	}
}
