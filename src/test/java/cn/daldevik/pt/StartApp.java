package cn.daldevik.pt;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * 启动应用（README中的启动命令）：启动后台替代服务，按启动图标的intent打开应用，
 * 让它真实的启动过程运行，打印到达的每个界面，并把界面保存为target/screens/下的PNG；
 * 启动停在提示框（如更新提示）时打印并保存该提示框。端口上已有单独启动的服务时就用它。
 * 用 mvn test -Dtest=StartApp 运行。
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTestCase {

	@Test
	public void start() throws Exception {
		try {
			TestServer.get();
		} catch (IllegalStateException e) {
			System.out.println("backend: using the server already on port " + Integer.getInteger("http.proxyPort"));
		}
		Activity activity = launch();
		int index = 1;
		save(activity.getWindow(), activity.getClass().getSimpleName(), index++);
		while (!activity.getClass().getName().endsWith("SingModeChooseActivity")
				&& !activity.getClass().getName().endsWith("PracticeActivity")) {
			Activity current = activity;
			Object reached = waitFor(() -> {
				Dialog dialog = ShadowDialog.getLatestDialog();
				if (dialog != null && dialog.isShowing() && dialog.findViewById(R.id.tv_message) != null) {
					return dialog;
				}
				return shadowOf(current).peekNextStartedActivity();
			});
			if (reached instanceof Dialog) {
				save(((Dialog) reached).getWindow(), "Prompt", index++);
				System.out.println("prompt: " + ((TextView) ((Dialog) reached).findViewById(R.id.tv_message)).getText());
				return;
			}
			activity = next(activity);
			save(activity.getWindow(), activity.getClass().getSimpleName(), index++);
		}
	}

	private void save(Window window, String label, int index) throws Exception {
		View view = window.getDecorView();
		waitFor(() -> view.getWidth() > 0);
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		File file = new File("target/screens/" + index + "-" + label + ".png");
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screen: " + label + " -> " + file.getPath());
	}
}
