/*
 * Checks a JSON update description against the installed version code and, when it is newer, runs
 * the update flow: a dialog chosen by the flag field, a file download with a progress dialog, then
 * the package installer. Results reach the caller only through CheckUpdateListener codes: 0 and 1
 * from the dialog paths, 1 after a successful download and 2 after a failed one.
 */
package cn.daldevik.pt.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import cn.daldevik.pt.http.FileAsyncHttpResponseHandler;
import cn.daldevik.pt.http.common.AsynHttpClientHandler;
import cn.daldevik.pt.widget.dialog.RoundProgressBarDialog;

import java.io.File;

import org.apache.http.Header;
import org.json.JSONObject;

public class UpdataUtils {

	/**
	 * Download folder under the app's storage directory; each APK is named after the version
	 * string.
	 */
	private static final String APK_FILE_LOCATION = FileUtils.getAppSdcardDir()
			+ "/apk/";
	
	/**
	 * 检查更新
	 * 
	 * @param context
	 */
	public static boolean isUpdate(final Context context,
			final boolean isCanNotCancel,String updateRes,final CheckUpdateListener listener) {
		int versionCode = 0;
		boolean isUpdate = false;
		// Expects an "android" object whose versionCode, flag, version, description and url are
		// read with getString, the numbers parsed from strings; any missing key or bad number is
		// caught and logged.
		try {
			JSONObject jsonObj = new JSONObject(updateRes);
			JSONObject android = jsonObj.getJSONObject("android");
			versionCode = Integer.parseInt(android.getString("versionCode"));
			int appVerCode = CommonUtils.getAppVersionCode(context);
			SLog.e("common", "isUpdate versionCode : " + versionCode+"  appVerCode:"+appVerCode);
			if (versionCode > appVerCode) {
				// Set before the remaining fields are read, so a failure reading them still
				// returns true though no dialog appears.
				isUpdate=true;
				final int flag = Integer.parseInt(android.getString("flag"));
				final String version = android.getString("version");
				String description = android.getString("description");
				final String url = android.getString("url");
				SLog.e("loading", "checkAppUpdate version : " + version+"  flag:" + flag + "  url:" + url);
				showUpdateDialog(context,isCanNotCancel, flag, version, description,
						url,listener);
			}else{
				isUpdate=false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isUpdate;
	}

	/**
	 * 显示更新dialog
	 * 
	 * @param context
	 * @param flag
	 * @param version
	 * @param description
	 * @param url
	 */
	public static void showUpdateDialog(final Context context,final boolean isCanNotCancel,
			final int flag, final String version, String description,
			final String url,final CheckUpdateListener listener) {
		// Flag 1 passes a cancel label and its first listener reports 1; flag 0 passes null for
		// that label and its first listener reports 0. In both, the second listener starts the
		// download. Any other flag skips the dialog and reports 0.
		if (flag == 1) {
			CommonUtils.showAlertDialog(context, isCanNotCancel, "更新提示", description, "取消",
					"更新",new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							listener.onCheckUpdate(1);
						}
					},new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							download(context, url,  version,listener);
						}
					});
		} else if (flag == 0) {
			CommonUtils.showAlertDialog(context, isCanNotCancel, "更新提示", description, null,
					"更新",new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							listener.onCheckUpdate(0);
						}
					},new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							download(context, url,  version,listener);
						}
					});
		}else{
			listener.onCheckUpdate(0);
		}
	}

	
	public static void download(final Context context, String url,
			final String version,final CheckUpdateListener listener) {
		final String apkUrl = APK_FILE_LOCATION + "/" + version + ".apk";
		// The progress dialog is shown and reset to 0 before the request starts, because the
		// handler callbacks below update and dismiss it.
		RoundProgressBarDialog.show(context, true);
		RoundProgressBarDialog.setProgress(0);
		
		new AsynHttpClientHandler(context, false).get(url, getDownloadResponseHandler(context,FileUtils.getFile(apkUrl),listener));
	}
	
	
	public static FileAsyncHttpResponseHandler getDownloadResponseHandler(final Context context ,File file,final CheckUpdateListener listener){
		return new FileAsyncHttpResponseHandler(file){

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable,
					File file) {
				RoundProgressBarDialog.dismiss(context);
				Toast.makeText(context, "下载失败", Toast.LENGTH_SHORT).show();
				listener.onCheckUpdate(2);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, File file) {
				RoundProgressBarDialog.dismiss(context); 
				Intent i = new Intent(Intent.ACTION_VIEW);
				// Hands the saved file to the system installer through a file Uri, then reports 1.
				i.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
				context.startActivity(i);  
				listener.onCheckUpdate(1);
			}

			@Override
			public void onProgress(int now,int total) {
				// The 100L makes the product long so large files do not overflow int: now
				// 30,000,000 of total 40,000,000 gives 3,000,000,000 / 40,000,000 = 75, a product
				// that int arithmetic would wrap negative.
				RoundProgressBarDialog.setProgress((int) (now*100L/total));
			}
		};
	}

	public interface CheckUpdateListener{
		public void onCheckUpdate(int checkCode);
	}
	
}
