/*
 * Response handler that saves the HTTP body to a fixed file. getResponseData writes the entity to
 * that file, and the final byte-array callbacks ignore their bytes and call the abstract File
 * variants, so subclasses only ever receive the target file.
 */
package cn.daldevik.pt.http;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.http.Header;
import org.apache.http.HttpEntity;

/**
 * 把响应内容写入文件的处理
 */
public abstract class FileAsyncHttpResponseHandler extends AsyncHttpResponseHandler {
	protected final File file;

	public FileAsyncHttpResponseHandler(File file) {
		this.file = file;
	}

	public File getTargetFile() {
		return file;
	}

	public abstract void onSuccess(int statusCode, Header[] headers, File file);

	public abstract void onFailure(int statusCode, Header[] headers, Throwable throwable, File file);

	@Override
	public final void onSuccess(int statusCode, Header[] headers, byte[] responseBytes) {
		onSuccess(statusCode, headers, file);
	}

	@Override
	public final void onFailure(int statusCode, Header[] headers, byte[] responseBytes, Throwable throwable) {
		onFailure(statusCode, headers, throwable, file);
	}

	@Override
	public byte[] getResponseData(HttpEntity entity) throws IOException {
		// Parent folders are created first so the output stream can be opened in a new directory.
		// Returning null means no body bytes are kept in memory.
		if (file.getParentFile() != null) {
			file.getParentFile().mkdirs();
		}
		copy(entity, new FileOutputStream(file));
		return null;
	}
}
