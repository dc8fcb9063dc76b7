package kr.fenlenor.samsungcardmall;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Plays the host's part for the app under Robolectric: starts the manifest's launcher activity,
 * starts each activity that the app asks for, destroys each that finishes, and calls a bridge
 * method as the page's script would.
 */
public class AppLauncher {

	private final List<ActivityController<? extends Activity>> controllers = new ArrayList<ActivityController<? extends Activity>>();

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
		int id = name.equals("top") ? R.id.TopBar : name.equals("foot") ? R.id.FootBar : R.id.Content;
		return (WebView) top().findViewById(id);
	}

	/** Calls the bridge method that the named view's page reaches as android.method(args). */
	public void call(String view, String method, String... args) throws Exception {
		Object bridge = shadowOf(view(view)).getJavascriptInterface("android");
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
