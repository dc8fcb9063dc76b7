package kr.fenlenor.samsungcardmall;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Starts the app under Robolectric, which runs no page script, and plays the host's part: starts
 * the manifest's launcher activity, starts each activity that the app asks for, destroys each that
 * finishes, and calls a bridge method as the page's script would. The tests drive the app through
 * it too.
 *
 * Each line of standard input is `<view> <method> [args…]` (view content, top or foot of the top
 * screen), `back`, `ok` or `cancel`; after each it prints the top screen, its web views' last URLs
 * and the shown dialog's message. End of input ends the process.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

	private final List<ActivityController<? extends Activity>> controllers = new ArrayList<ActivityController<? extends Activity>>();

	public static void main(String[] args) {
		Result result = JUnitCore.runClasses(AppLauncher.class);
		for (Failure failure : result.getFailures()) {
			System.out.println(failure.getTrace());
		}
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void run() throws Exception {
		start();
		print();
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
		for (String line; (line = in.readLine()) != null;) {
			String[] words = line.trim().split(" +");
			try {
				if (words[0].equals("back")) {
					top().onBackPressed();
					settle();
				} else if (words[0].equals("ok") || words[0].equals("cancel")) {
					press(words[0].equals("ok") ? AlertDialog.BUTTON_POSITIVE : AlertDialog.BUTTON_NEGATIVE);
				} else {
					call(words[0], words[1], Arrays.copyOfRange(words, 2, words.length));
				}
			} catch (Exception e) {
				System.out.println("! " + e);
			}
			print();
		}
	}

	private void print() {
		if (top() == null) {
			System.out.println("no screen open");
			return;
		}
		System.out.println(top().getClass().getSimpleName());
		for (String name : new String[] {"top", "content", "foot"}) {
			if (view(name) != null) {
				System.out.println("  " + name + ": " + shadowOf(view(name)).getLastLoadedUrl());
			}
		}
		if (dialogMessage() != null) {
			System.out.println("  dialog: " + dialogMessage());
		}
	}

	/** The shown dialog's message, or null when none shows. */
	public String dialogMessage() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		return dialog != null && dialog.isShowing() ? String.valueOf(shadowOf(dialog).getMessage()) : null;
	}

	/** Presses the shown dialog's button: AlertDialog.BUTTON_POSITIVE or BUTTON_NEGATIVE. */
	public void press(int button) throws Exception {
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		settle();
	}

	public void start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		startActivity(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
		settle();
	}

	private void startActivity(Intent intent) throws ClassNotFoundException {
		Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		controllers.add(Robolectric.buildActivity(cls, intent).setup());
	}

	/** Runs what the app posted to the main thread, then starts and destroys screens until none is asked for. */
	public void settle() throws Exception {
		boolean changed = true;
		while (changed) {
			shadowOf(Looper.getMainLooper()).idle();
			changed = false;
			Intent intent;
			while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
				startActivity(intent);
				changed = true;
			}
			for (Iterator<ActivityController<? extends Activity>> it = controllers.iterator(); it.hasNext();) {
				ActivityController<? extends Activity> controller = it.next();
				if (controller.get().isFinishing()) {
					controller.pause().stop().destroy();
					it.remove();
					changed = true;
				}
			}
		}
	}

	public Activity top() {
		return controllers.isEmpty() ? null : controllers.get(controllers.size() - 1).get();
	}

	/** The top screen's web view: content, top or foot. */
	public WebView view(String name) {
		return view(top(), name);
	}

	public WebView view(Activity screen, String name) {
		int id = name.equals("top") ? R.id.TopBar : name.equals("foot") ? R.id.FootBar : R.id.Content;
		return (WebView) screen.findViewById(id);
	}

	public void call(String view, String method, String... args) throws Exception {
		call(top(), view, method, args);
	}

	/** Calls the bridge method that the screen's named view's page reaches as android.method(args). */
	public void call(Activity screen, String view, String method, String... args) throws Exception {
		Object bridge = shadowOf(view(screen, view)).getJavascriptInterface("android");
		for (Method m : bridge.getClass().getMethods()) {
			if (m.getName().equals(method) && m.getParameterCount() == args.length && m.isAnnotationPresent(JavascriptInterface.class)) {
				Object[] values = new Object[args.length];
				for (int i = 0; i < args.length; i++) {
					values[i] = m.getParameterTypes()[i] == Boolean.class ? Boolean.valueOf(args[i]) : args[i];
				}
				m.setAccessible(true);
				m.invoke(bridge, values);
				settle();
				return;
			}
		}
		throw new NoSuchMethodException(view + " " + method);
	}
}
