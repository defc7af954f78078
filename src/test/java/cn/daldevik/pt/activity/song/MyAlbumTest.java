/*
 * Drives the personal album screens through their real activities and checks the results both on
 * screen and in the album and song tables. Each test starts the test server, gets past the launch
 * screen and opens the album list activity. A row click hands an intent to the detail activity,
 * and its result is fed back with receiveResult so the list rereads. The helpers read albums and
 * songs under type id "1000". confirm() acts on whatever dialog was shown last, so it must come
 * right after the click that opens a dialog.
 */
package cn.daldevik.pt.activity.song;

import static cn.daldevik.pt.activity.song.SongLibraryTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.daldevik.pt.AppTestCase;
import cn.daldevik.pt.R;
import cn.daldevik.pt.TestServer;
import cn.daldevik.pt.activity.login.QuickLoginActivity;
import cn.daldevik.pt.activity.sing.PracticeActivity;
import cn.daldevik.pt.db.MidiBaseManagerDB;
import cn.daldevik.pt.db.MyMidiAlbumManagerDB;
import cn.daldevik.pt.db.MyMidiManagerDB;
import cn.daldevik.pt.entity.MidiInfoEntity;
import cn.daldevik.pt.entity.MyAlbumEntity;
import cn.daldevik.pt.http.RequestParams;
import cn.daldevik.pt.http.common.RequestUrl;
import cn.daldevik.pt.utils.CommonUtils;
import cn.daldevik.pt.widget.HXListView;

import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** 我的专辑：新增、专辑内曲目的练唱/备注/删除、专辑改名与删除、上传与下载 */
public class MyAlbumTest extends AppTestCase {

	/**
	 * The album list and the album detail screens both use this id, so one helper serves either
	 * activity.
	 */
	private HXListView list(Activity a) {
		return (HXListView) a.findViewById(R.id.hListView_1);
	}

	/** 在最近的对话框中输入文字（可为null）并点确定 */
	private Dialog confirm(String input) {
		// Takes the dialog opened most recently, so it only works right after the click that shows
		// it; null input leaves the text field untouched, as the delete confirmations need.
		Dialog d = ShadowDialog.getLatestDialog();
		if (input != null) {
			((EditText) d.findViewById(R.id.et_content)).setText(input);
		}
		d.findViewById(R.id.btn_dialog_2).performClick();
		// Returned so a caller can check isShowing, since an empty name must leave the dialog
		// open.
		return d;
	}

	private MyAlbumEntity album(String id) {
		return MyMidiAlbumManagerDB.getInstance(app()).getById(id);
	}

	private List<MidiInfoEntity> songs(String albumId) {
		return MyMidiManagerDB.getInstance(app()).getByTypeIdAndAlbumId("1000", albumId);
	}

	/**
	 * The new row's id is taken from the last entry of the album's song list, so the query must
	 * return songs in insertion order; after adding "1" then "2", the second call returns the id
	 * of "2".
	 */
	private String addSong(String albumId, String mpId) {
		MyMidiManagerDB.getInstance(app()).insert(new MidiInfoEntity(mpId, null, "1000", albumId));
		List<MidiInfoEntity> list = songs(albumId);
		return list.get(list.size() - 1).getId();
	}

	@Test
	public void addAlbumAndManageItsSongs() throws Exception {
		TestServer.get();
		next(launch());
		Activity my = start(new Intent(app(), MySongActivity.class));
		assertEquals("共零首曲谱", text(rows(list(my)).get(0), R.id.vtv_count));

		// 名称为空不保存，对话框不关
		my.findViewById(R.id.tv_add).performClick();
		// An empty name must neither close the dialog nor add a row, so the table still holds only
		// the default album.
		assertTrue(confirm("").isShowing());
		assertEquals(1, MyMidiAlbumManagerDB.getInstance(app()).getByTypeId("1000").size());
		assertTrue(!confirm("晨练").isShowing());
		List<MyAlbumEntity> albums = MyMidiAlbumManagerDB.getInstance(app()).getByTypeId("1000");
		assertEquals(2, albums.size());
		assertEquals("【晨练】", text(rows(list(my)).get(1), R.id.vtv_name));
		// The new album is expected as the second entry, after the default album.
		String id = albums.get(1).getId();
		addSong(id, "1");
		String second = addSong(id, "2");

		// 打开专辑：点第二首展开按钮，备注后显示备注、名称在第二行
		rows(list(my)).get(1).performClick();
		Intent albumIntent = shadowOf(my).getNextStartedActivity();
		// The intent carries the album's list position, which is 1 for the second row.
		assertEquals(1, albumIntent.getIntExtra("P_ALBUM_POSITION", -1));
		Activity detail = start(albumIntent);
		assertEquals("【晨练】", text(detail, R.id.nav_tv_title));
		rows(list(detail)).get(1).performClick();
		View row = rows(list(detail)).get(1);
		assertEquals(View.VISIBLE, row.findViewById(R.id.ll_1).getVisibility());
		// 三个按钮的字在白色的行上看得见
		for (int button : new int[] { R.id.vtv_btn_practice, R.id.vtv_btn_remark, R.id.vtv_btn_delete }) {
			assertTrue(((TextView) row.findViewById(button)).getCurrentTextColor() != Color.WHITE);
		}
		row.findViewById(R.id.vtv_btn_remark).performClick();
		confirm("高音");
		row = rows(list(detail)).get(1);
		String name2 = MidiBaseManagerDB.getInstance(app()).getByMpId("2").getName();
		// After a remark is set, the first name line shows the remark and the second line shows
		// the score's name read from the base table.
		assertEquals("高音", text(row, R.id.vtv_name_1));
		assertEquals(name2, text(row, R.id.vtv_remark_1));
		assertEquals("高音", MyMidiManagerDB.getInstance(app()).getById(second).getRemark());
		assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
		// The result is reset to cancelled so that the later RESULT_OK check proves the deletion
		// set it again, rather than the earlier remark.
		detail.setResult(Activity.RESULT_CANCELED);

		// 删除第二首（确认后）：返回后列表重读，上传只有剩下的第一首；再练唱它
		row.findViewById(R.id.vtv_btn_delete).performClick();
		confirm(null);
		assertEquals(1, songs(id).size());
		assertEquals(1, rows(list(detail)).size());
		assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
		// Feeding the result back to the list activity makes it reread, so the album's count label
		// drops to one.
		shadowOf(my).receiveResult(albumIntent, Activity.RESULT_OK, null);
		assertEquals("共一首曲谱", text(rows(list(my)).get(1), R.id.vtv_count));
		login("13900000066", "pw6666");
		my.findViewById(R.id.tv_upload).performClick();
		waitForToast("上传成功");
		// Fetches the cloud copy straight from the download endpoint to prove that only the
		// remaining song, mpId 1, was uploaded.
		String cloud = sync("POST", RequestUrl.URL_MTP_DOWNLOAD, new RequestParams());
		assertTrue(cloud, cloud.contains("\"mpId\":\"1\"") && !cloud.contains("\"mpId\":\"2\""));
		// Practising the remaining song records type "1000", this album and position 0 as the
		// current choice, and it closes the detail screen.
		rows(list(detail)).get(0).findViewById(R.id.vtv_btn_practice).performClick();
		Intent practice = shadowOf(detail).getNextStartedActivity();
		assertEquals(PracticeActivity.class.getName(), practice.getComponent().getClassName());
		assertEquals("1000", CommonUtils.getSongType(app()));
		assertEquals(id, CommonUtils.getSongAlbum(app()));
		assertEquals(0, CommonUtils.getSongPosition(app()));
		assertTrue(detail.isFinishing());

		// 改名，再连同曲目一起删除专辑；返回后列表重读
		detail = start(albumIntent);
		detail.findViewById(R.id.tv_edit).performClick();
		confirm("晚练");
		assertEquals("晚练", album(id).getName());
		assertEquals("【晚练】", text(detail, R.id.nav_tv_title));
		detail.findViewById(R.id.tv_delete).performClick();
		confirm(null);
		// Deleting the album also removes its songs and finishes the detail screen with RESULT_OK,
		// after which the list holds only the default album.
		assertNull(album(id));
		assertEquals(0, songs(id).size());
		assertTrue(detail.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
		shadowOf(my).receiveResult(albumIntent, Activity.RESULT_OK, null);
		assertEquals(1, rows(list(my)).size());

		// 默认专辑不能改名或删除
		rows(list(my)).get(0).performClick();
		detail = start(shadowOf(my).getNextStartedActivity());
		assertEquals(View.INVISIBLE, detail.findViewById(R.id.tv_edit).getVisibility());
		assertEquals(View.INVISIBLE, detail.findViewById(R.id.tv_delete).getVisibility());
	}

	@Test
	public void uploadAndDownloadAlbumsNeedLogin() throws Exception {
		TestServer.get();
		next(launch());
		// insert returns the new row id as a long, which is converted to the string id that the
		// song table uses.
		long id = MyMidiAlbumManagerDB.getInstance(app()).insert(newAlbum("晨练"));
		addSong(String.valueOf(id), "3");
		// A second song is inserted directly with a remark, so the download can be checked to keep
		// remarks.
		MidiInfoEntity remarked = new MidiInfoEntity("5", null, "1000", String.valueOf(id));
		remarked.setRemark("高音");
		MyMidiManagerDB.getInstance(app()).insert(remarked);
		Activity my = start(new Intent(app(), MySongActivity.class));

		// 未登录：打开登录
		my.findViewById(R.id.tv_upload).performClick();
		// Without a login, upload opens the quick login screen instead of sending anything.
		assertEquals(QuickLoginActivity.class.getName(), shadowOf(my).getNextStartedActivity().getComponent().getClassName());

		login("13900000055", "pw5555");
		my.findViewById(R.id.tv_upload).performClick();
		waitForToast("上传成功");

		// 另一台设备：本地只有默认专辑，下载后得到云端的专辑和曲目
		MyMidiAlbumManagerDB.getInstance(app()).deleteAll();
		MyMidiManagerDB.getInstance(app()).deleteAll();
		MyMidiAlbumManagerDB.getInstance(app()).insert(newAlbum("默认专辑"));
		my.findViewById(R.id.tv_download).performClick();
		waitForToast("下载成功");
		List<MyAlbumEntity> albums = MyMidiAlbumManagerDB.getInstance(app()).getByTypeId("1000");
		assertEquals(2, albums.size());
		// Downloaded albums come after the local default album, and their songs keep the uploaded
		// order and remark.
		assertEquals("默认专辑", albums.get(0).getName());
		assertEquals("晨练", albums.get(1).getName());
		List<MidiInfoEntity> got = songs(albums.get(1).getId());
		assertEquals(2, got.size());
		assertEquals("3", got.get(0).getMpId());
		assertEquals("高音", got.get(1).getRemark());
		assertEquals("共二首曲谱", text(rows(list(my)).get(1), R.id.vtv_count));
	}

	/**
	 * Builds an album of type "1000" with only its name set, for direct insertion into the album
	 * table.
	 */
	private MyAlbumEntity newAlbum(String name) {
		MyAlbumEntity a = new MyAlbumEntity();
		a.setName(name);
		a.setTypeId("1000");
		return a;
	}
}
