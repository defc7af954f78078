/*
 * Builds paths under an app folder on external storage and wraps basic file operations. The
 * recording path getters call mkdirs on every call, so the folders they return exist. The private
 * copy closes both streams itself, so callers pass fresh streams and do not close them. The read
 * helpers log an IOException and return null instead of throwing.
 */
package cn.daldevik.pt.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 文件工具：应用在SD卡上的目录、录音文件路径、文件读写及assets读取
 */
public class FileUtils {
	private static final String TAG = "FileUtils";
	private static final String APP_DIR = "/daldevik_pt";
	private static final String AUDIO_RECORD_DIR = "/audio/record/";

	/** 应用在SD卡上的根目录，不以"/"结尾 */
	public static String getAppSdcardDir() {
		return Environment.getExternalStorageDirectory().getAbsolutePath() + APP_DIR;
	}

	/** 录音过程中的临时文件目录 */
	public static String getAudioRecordFilePath() {
		File dir = new File(getAppSdcardDir() + AUDIO_RECORD_DIR);
		dir.mkdirs();
		return dir.getAbsolutePath() + "/";
	}

	/** 录音name的原始pcm文件 */
	public static String getPcmFilePath(String name) {
		// AudioRecordUtils pairs this pcm path with the aac path below under the same name.
		return getAudioRecordFilePath() + name + KeyConstants.PCM_SUFFIX;
	}

	/** 录音name编码后的aac文件 */
	public static String getAAcFilePath(String name) {
		return getAudioRecordFilePath() + name + KeyConstants.AAC_SUFFIX;
	}

	/** 在dir下新建一个不重名的临时文件路径 */
	public static String getClassroomRecordAudioTmpFileUrl(String dir) {
		new File(dir).mkdirs();
		return new File(dir, "tmp_" + System.currentTimeMillis() + KeyConstants.AAC_SUFFIX).getAbsolutePath();
	}

	/** 从start起第一个还没有dir+prefix+N+".aac"文件的N */
	public static int getRecordAudioFileUrlNum(String dir, String prefix, int start) {
		int num = start;
		// dir and prefix are joined directly, so dir needs a trailing separator. With a1.aac and
		// a2.aac present and start 1, the result is 3.
		while (new File(dir + prefix + num + KeyConstants.AAC_SUFFIX).exists()) {
			num++;
		}
		return num;
	}

	/** 路径对应的文件，并创建其上级目录 */
	public static File getFile(String path) {
		File file = new File(path);
		if (file.getParentFile() != null) {
			file.getParentFile().mkdirs();
		}
		return file;
	}

	/** 移动文件，成功时返回true */
	public static boolean moveFile(String from, String to) {
		if (from == null || to == null) {
			return false;
		}
		File source = new File(from);
		File target = getFile(to);
		// renameTo can fail, for example across storage volumes. The fallback copies the file and
		// then deletes the source, and it returns false if that delete fails even though the copy
		// exists.
		if (source.renameTo(target)) {
			return true;
		}
		try {
			copy(new FileInputStream(source), new FileOutputStream(target));
			return source.delete();
		} catch (IOException e) {
			SLog.e(TAG, e.toString());
			return false;
		}
	}

	public static boolean deleteFile(String path) {
		return path != null && new File(path).delete();
	}

	/** 删除目录下的所有文件 */
	public static void deleteChildDirFile(String dir) {
		File[] files = new File(dir).listFiles();
		if (files != null) {
			// Only plain files directly inside are deleted; subfolders stay. listFiles returns
			// null when dir is not a readable folder.
			for (File file : files) {
				if (file.isFile()) {
					file.delete();
				}
			}
		}
	}

	/** 读取整个文件，失败时返回null */
	public static byte[] getFileBytes(String path) {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			copy(new FileInputStream(path), out);
			return out.toByteArray();
		} catch (IOException e) {
			SLog.e(TAG, e.toString());
			return null;
		}
	}

	/** 读取文件文本，失败时返回null */
	public static String getFileByPath(String path) {
		byte[] data = getFileBytes(path);
		// Decoded with the platform default charset, unlike getFromAssets, which uses UTF-8.
		return data == null ? null : new String(data);
	}

	/** 读取assets中的文本，失败时返回null */
	public static String getFromAssets(Context context, String path) {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			copy(context.getAssets().open(path), out);
			return out.toString("UTF-8");
		} catch (IOException e) {
			SLog.e(TAG, e.toString());
			return null;
		}
	}

	/** 读取assets中的图片，不存在时返回null */
	public static Bitmap getAssetsBitmap(Context context, String path) {
		if (path == null) {
			return null;
		}
		try {
			InputStream in = context.getAssets().open(path);
			try {
				// decodeStream returns null for data it cannot decode, and that null is passed on.
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			SLog.e(TAG, e.toString());
			return null;
		}
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		try {
			byte[] buffer = new byte[4096];
			int l;
			while ((l = in.read(buffer)) != -1) {
				out.write(buffer, 0, l);
			}
		} finally {
			in.close();
			out.close();
		}
	}
}
