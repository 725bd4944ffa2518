/*
 * main runs the nested Run test under JUnitCore and exits with its outcome. Run serves a local
 * store directory through StoreServer as an HTTP proxy and builds the splash screen. It then
 * advances the main looper three virtual seconds so the splash starts its next activity, and
 * builds StylishStartActivity from that intent. Last, it lays the window out at 1080x1920, prints
 * the text of every visible TextView and draws the view tree into a PNG. The proxy properties are
 * cleared in finally, whether or not the run succeeds.
 */
package harry.keyboard.stylishkeyboard;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.*;
import android.os.Looper;
import android.view.*;
import android.widget.TextView;

import java.io.*;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.*;
import org.junit.runner.notification.Failure;
import org.robolectric.*;
import org.robolectric.annotation.*;

import store.StoreServer;

/** The README's start: launcher to start screen in Robolectric; prints its texts, saves target/start-screen.png. */
public class StartApp {

	public static void main(String[] args) {
		// The property is defaulted to false only when it is unset, so a value passed with -D on
		// the command line stands.
		if (System.getProperty("robolectric.usePreinstrumentedJars") == null)
			System.setProperty("robolectric.usePreinstrumentedJars", "false");
		// Each failure's trace is printed, and the exit code is 0 on success and 1 otherwise, so a
		// script can check the run.
		Result result = JUnitCore.runClasses(Run.class);
		for (Failure f : result.getFailures())
			System.out.println(f.getTrace());
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	/**
	 * NATIVE graphics mode lets draw fill the bitmap with real pixels. The qualifiers give 360x640
	 * dp at xxhdpi (3x), which is the same 1080x1920 px used below.
	 */
	@RunWith(RobolectricTestRunner.class)
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	@Config(qualifiers = "w360dp-h640dp-xxhdpi")
	public static class Run {
		@Test
		public void start() throws Exception {
			File store = new File("target/start-store");
			File folder = new File(store, AppConstants.packageName + "/OnlineThemes");
			folder.mkdirs();
			// An empty theme1.png is enough for the store to have one online theme file to serve.
			Files.write(new File(folder, "theme1.png").toPath(), new byte[0]);
			// Port 0 picks a free port. useAsProxy routes the app's HTTP requests to the server,
			// which is why finally clears http.proxyHost and http.proxyPort.
			StoreServer server = StoreServer.start(store, 0);
			server.useAsProxy();
			try {
				Activity splash = Robolectric.buildActivity(StylishSplashScreenActivity.class).setup().get();
				// Runs the main-thread tasks due within three seconds of virtual time, including
				// the splash screen's delayed start of its next activity.
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
				Activity start = Robolectric.buildActivity(StylishStartActivity.class,
						shadowOf(splash).getNextStartedActivity()).setup().get();
				View root = start.getWindow().getDecorView();
				int exactly = View.MeasureSpec.EXACTLY;
				// Measures and lays out the decor view at exactly 1080x1920, so the printed texts
				// and the drawing reflect the screen size the qualifiers set.
				root.measure(View.MeasureSpec.makeMeasureSpec(1080, exactly), View.MeasureSpec.makeMeasureSpec(1920, exactly));
				root.layout(0, 0, 1080, 1920);
				print(root);
				Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
				root.draw(new Canvas(bitmap));
				FileOutputStream out = new FileOutputStream("target/start-screen.png");
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
				out.close();
			} finally {
				server.stop();
				System.clearProperty("http.proxyHost");
				System.clearProperty("http.proxyPort");
			}
		}

		/**
		 * Walks the tree depth-first. An invisible view stops the walk for its whole subtree, so
		 * text inside hidden groups is never printed.
		 */
		void print(View v) {
			if (v.getVisibility() != View.VISIBLE)
				return;
			if (v instanceof TextView)
				System.out.println(((TextView) v).getText());
			if (v instanceof ViewGroup)
				for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
					print(((ViewGroup) v).getChildAt(i));
		}
	}
}
