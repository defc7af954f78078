package cn.daldevik.pt;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

/**
 * 启动应用（README中的启动命令）：启动后台替代服务，按启动图标的intent打开应用，
 * 让它真实的启动过程运行，打印到达的每个界面，并把界面保存为target/screens/下的PNG。
 * 用 mvn test -Dtest=StartApp 运行。
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTestCase {

	@Test
	public void start() throws Exception {
		TestServer.get();
		Activity activity = launch();
		int index = 1;
		save(activity, index++);
		while (!activity.getClass().getName().endsWith("SingModeChooseActivity")
				&& !activity.getClass().getName().endsWith("PracticeActivity")) {
			activity = next(activity);
			save(activity, index++);
		}
	}

	private void save(Activity activity, int index) throws Exception {
		View view = activity.getWindow().getDecorView();
		waitFor(() -> view.getWidth() > 0);
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		File file = new File("target/screens/" + index + "-" + activity.getClass().getSimpleName() + ".png");
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screen: " + activity.getClass().getName() + " -> " + file.getPath());
	}
}
