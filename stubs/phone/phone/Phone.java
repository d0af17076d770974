// Stand-in for the phone: runs the app's activities on Robolectric, plays the user's input lines and prints the screen.
package phone;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.opengl.GLSurfaceView;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;

/**
 * The app's packages are instrumented so that System.currentTimeMillis reads Robolectric's clock:
 * "frames N" and "wait MS" move it forward, and the game sees 33 ms pass per frame as on a phone.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, qualifiers = "w800dp-h480dp-land", instrumentedPackages = { "com.belvira.", "com.qualeren.", "game.", "app." })
public class Phone {
	private static final int WIDTH = 800, HEIGHT = 480;
	private static final Object MISSING = new Object();
	private static volatile boolean done;

	/** One activity on the back stack. */
	private static final class Entry {
		ActivityController<? extends Activity> controller;
		Activity activity;
		boolean resumed = true, stopped, surfaced;
	}

	private final List<Entry> stack = new ArrayList<>();
	// Unlike a device's GL driver, this GL draws nothing and answers with plain values, so the
	// game's rendering code runs without producing any picture.
	private final GL10 gl = NullGl.create();
	private Application app;
	private AccountServer accountServer;
	private final File storage = System.getenv("PHONE_FILES") == null ? null : new File(System.getenv("PHONE_FILES"));
	/** The phone's Wi-Fi address ($PHONE_WIFI, an IPv4 address of this machine): a joiner's typed host number completes its /24. */
	private final String wifi = System.getenv("PHONE_WIFI");
	private int toastsSeen;
	private long downTime;

	/** Arguments: an optional activity name and an optional input file (otherwise standard input). */
	public static void main(String[] args) {
		for (String a : args)
			System.setProperty(new File(a).isFile() ? "phone.input" : "phone.start", a);
		Runtime.getRuntime().addShutdownHook(new Thread(() -> {
			if (!done)
				System.out.println("process ended by the app");
		}));
		Result result = new JUnitCore().run(Phone.class);
		done = true;
		for (Failure f : result.getFailures()) {
			System.out.println("phone stopped: " + f.getMessage());
			f.getException().printStackTrace(System.out);
		}
		System.out.flush();
		// The app leaves its own threads running (render pacing, network), so end them here.
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void session() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// The account server stand-in, reached as the HTTP proxy; its white-list gateway knows this phone's
		// mobile unless PHONE_WHITELIST=0.
		accountServer = new AccountServer();
		accountServer.useAsProxy();
		if (!"0".equals(System.getenv("PHONE_WHITELIST")))
			accountServer.gatewayMobile = Radio.MOBILE;
		Radio.chinaSim(app);
		// The phone's storage: files of the app kept in $PHONE_FILES between runs, when it is set.
		if (storage != null) {
			storage.mkdirs();
			copyFiles(storage, app.getFilesDir());
		}
		// The phone's media player plays the app's raw sounds. Each is a day long: Robolectric's player posts a
		// looping track's restart twice at its end, so short loops double the looper's messages each time round.
		for (Field f : Class.forName(app.getPackageName() + ".R$raw").getFields())
			if (java.lang.reflect.Modifier.isStatic(f.getModifiers()))
				ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + app.getPackageName() + "/" + f.getInt(null)),
						new ShadowMediaPlayer.MediaInfo(86400000, 0));
		// The phone's media volume stands at two thirds.
		android.media.AudioManager audio = (android.media.AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
		audio.setStreamVolume(android.media.AudioManager.STREAM_MUSIC, audio.getStreamMaxVolume(android.media.AudioManager.STREAM_MUSIC) * 2 / 3, 0);
		String file = System.getProperty("phone.input");
		BufferedReader in = new BufferedReader(file == null ? new InputStreamReader(System.in) : new FileReader(file));
		play("start " + System.getProperty("phone.start", "MainActivity"));
		for (String line; (line = in.readLine()) != null; ) {
			line = line.trim();
			if (!line.isEmpty() && !line.startsWith("#"))
				play(line);
		}
	}

	private void play(String line) {
		System.out.println("> " + line);
		try {
			perform(line);
		} catch (Throwable t) {
			crash(t);
		}
		try {
			settle();
		} catch (Throwable t) {
			crash(t);
		}
		show();
		System.out.println();
		keepFiles();
	}

	private void keepFiles() {
		if (storage != null)
			copyFiles(app.getFilesDir(), storage);
	}

	private void perform(String line) throws Exception {
		String[] w = line.split("\\s+", 2);
		String rest = w.length > 1 ? w[1] : "";
		String[] p = rest.split("\\s+");
		switch (w[0]) {
			case "start":
				launch(new Intent(Intent.ACTION_MAIN).setClassName(app.getPackageName(), activityClass(rest)));
				break;
			case "frames":
				for (int i = Integer.parseInt(p[0]); i > 0; i--)
					frame();
				break;
			case "tap":
				touch(MotionEvent.ACTION_DOWN, p);
				shadowMainLooper().idle();
				touch(MotionEvent.ACTION_UP, p);
				break;
			case "press":
				touch(MotionEvent.ACTION_DOWN, p);
				break;
			case "move":
				touch(MotionEvent.ACTION_MOVE, p);
				break;
			case "release":
				touch(MotionEvent.ACTION_UP, p);
				break;
			case "key":
				key(rest);
				break;
			case "click":
				// A finger on the middle of the view: its touch listener, or its click listener through onTouchEvent.
				View v = view(rest);
				touch(v, MotionEvent.ACTION_DOWN, v.getWidth() / 2f, v.getHeight() / 2f);
				shadowMainLooper().idle();
				touch(v, MotionEvent.ACTION_UP, v.getWidth() / 2f, v.getHeight() / 2f);
				break;
			case "type":
				String[] t = rest.split("\\s+", 2);
				((EditText) view(t[0])).setText(t.length > 1 ? t[1] : "");
				break;
			case "dialog":
				dialogButton(rest).performClick();
				break;
			case "wait":
				// Real time passes too, so work on other threads (network, server) can answer.
				for (long left = Long.parseLong(p[0]); left > 0; left -= 20) {
					Thread.sleep(Math.min(20, left));
					shadowMainLooper().idleFor(Duration.ofMillis(Math.min(20, left)));
					Radio.passSms(app, accountServer);
				}
				break;
			case "show":
				break;
			case "leave":
				// The user goes to the home screen: the front activity pauses and stops.
				pause(top());
				top().controller.stop();
				top().stopped = true;
				break;
			case "return":
				top().controller.restart().resume();
				top().stopped = false;
				top().resumed = true;
				break;
			default:
				System.out.println("unknown input: " + line);
		}
	}

	private String activityClass(String name) throws ClassNotFoundException {
		if (name.contains("."))
			return name;
		for (String pkg : new String[] { "com.belvira.", "com.qualeren.lib_v1." }) {
			try {
				return Class.forName(pkg + name).getName();
			} catch (ClassNotFoundException e) {
				// try the next package
			}
		}
		throw new ClassNotFoundException(name);
	}

	// ---- activities ----

	private Entry top() {
		return stack.isEmpty() ? null : stack.get(stack.size() - 1);
	}

	/** Starts an activity of this app as the system would, honouring singleTop/singleTask and CLEAR_TOP. */
	private void launch(Intent intent) throws Exception {
		ComponentName cn = intent.getComponent();
		ActivityInfo info;
		try {
			info = app.getPackageManager().getActivityInfo(cn, 0);
		} catch (PackageManager.NameNotFoundException e) {
			System.out.println("not started, not in the manifest: " + cn.getClassName());
			return;
		}
		Class<? extends Activity> cls = Class.forName(cn.getClassName()).asSubclass(Activity.class);
		boolean clearTop = (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0 || info.launchMode >= ActivityInfo.LAUNCH_SINGLE_TASK;
		// All activities share this one stack: launch modes from singleTask up clear the
		// activities above a found instance, and every mode but standard reuses an instance on
		// top, unlike Android, which gives a singleInstance activity a task of its own.
		boolean singleTop = (intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0 || info.launchMode != ActivityInfo.LAUNCH_MULTIPLE;
		int found = -1;
		for (int i = 0; i < stack.size(); i++)
			if (stack.get(i).activity.getClass() == cls)
				found = i;
		// found holds the highest matching entry, so with several instances of one class only the
		// top-most is brought forward.
		if (found >= 0 && (clearTop || (singleTop && found == stack.size() - 1))) {
			while (stack.size() - 1 > found)
				close(top(), false);
			Entry e = top();
			pause(e);
			if (e.stopped)
				e.controller.restart();
			e.stopped = false;
			e.controller.newIntent(intent).resume();
			e.resumed = true;
			System.out.println("brought to front: " + cls.getName());
			return;
		}
		Entry prev = top();
		if (prev != null)
			pause(prev);
		Entry e = new Entry();
		try {
			e.controller = Robolectric.buildActivity(cls, intent).setup();
		} catch (RuntimeException x) {
			// The new activity crashed while starting: the previous one stays in front.
			if (prev != null) {
				prev.controller.resume();
				prev.resumed = true;
			}
			throw x;
		}
		e.activity = e.controller.get();
		if (wifi != null) {
			WifiInfo address = ShadowWifiInfo.newInstance();
			Shadows.shadowOf(address).setInetAddress(InetAddress.getByName(wifi));
			Shadows.shadowOf((WifiManager) e.activity.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(address);
		}
		stack.add(e);
		if (prev != null) {
			prev.controller.stop();
			prev.stopped = true;
		}
	}

	private void pause(Entry e) {
		if (e.resumed)
			e.controller.pause();
		e.resumed = false;
		// The GL surface goes with the pause and is created again on the next resume.
		e.surfaced = false;
	}

	/** Removes a finished activity; the one below comes back to the front when asked. */
	private void close(Entry e, boolean resumeBelow) {
		boolean wasTop = e == top();
		pause(e);
		stack.remove(e);
		Entry below = top();
		if (resumeBelow && wasTop && below != null) {
			if (below.stopped)
				below.controller.restart();
			below.stopped = false;
			below.controller.resume();
			below.resumed = true;
		}
		if (!e.stopped)
			e.controller.stop();
		System.out.println("finished: " + e.activity.getClass().getName());
		// Destroying may end the process (the game does), so the storage is kept first.
		keepFiles();
		e.controller.destroy();
	}

	/** Runs what is due on the main thread, then follows started intents and finished activities. */
	private void settle() throws Exception {
		// At most 10 rounds: a chain of started or finished activities longer than that waits for
		// the next input line, where a phone would keep going.
		for (int round = 0; round < 10; round++) {
			shadowMainLooper().idle();
			boolean changed = Radio.passSms(app, accountServer);
			for (Intent intent; (intent = Shadows.shadowOf(app).getNextStartedActivity()) != null; changed = true) {
				ComponentName cn = intent.getComponent();
				System.out.println("intent:" + (intent.getAction() == null ? "" : " " + intent.getAction())
						+ (intent.getData() == null ? "" : " " + intent.getDataString()) + (cn == null ? "" : " -> " + cn.getClassName()));
				// An intent for another package is only printed and nothing opens it, unlike a
				// phone, which would start that app.
				if (cn != null && cn.getPackageName().equals(app.getPackageName()))
					launch(intent);
			}
			for (int i = stack.size() - 1; i >= 0; i--) {
				if (i < stack.size() && stack.get(i).activity.isFinishing()) {
					close(stack.get(i), true);
					changed = true;
				}
			}
			if (!changed)
				break;
		}
		// The renderer is called here on the main thread at a fixed 800x480, once after each
		// resume, while a real GLSurfaceView calls it on its own GL thread with the surface's real
		// size.
		Entry e = top();
		if (e != null && e.resumed && !e.surfaced) {
			e.surfaced = true;
			GLSurfaceView v = glView(e.activity);
			if (v != null) {
				GLSurfaceView.Renderer r = renderer(v);
				r.onSurfaceCreated(gl, null);
				r.onSurfaceChanged(gl, WIDTH, HEIGHT);
				shadowMainLooper().idle();
			}
		}
	}

	// ---- input ----

	private void frame() throws Exception {
		Entry e = top();
		GLSurfaceView v = e == null ? null : glView(e.activity);
		if (v != null && e.surfaced)
			renderer(v).onDrawFrame(gl);
		Object delay = MISSING;
		try {
			delay = get(Class.forName("game.Sprite"), "frameDelay");
		} catch (ClassNotFoundException x) {
			// a phone frame is 33 ms
		}
		shadowMainLooper().idleFor(Duration.ofMillis(delay instanceof Integer ? (Integer) delay : 33));
		settle();
	}

	/** Screen coordinates go to the game's view, or to the window when the activity has none. */
	private void touch(int action, String[] p) {
		Entry e = top();
		View target = glView(e.activity);
		touch(target != null ? target : e.activity.getWindow().getDecorView(), action, Float.parseFloat(p[0]), Float.parseFloat(p[1]));
	}

	private void touch(View target, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		if (action == MotionEvent.ACTION_DOWN)
			downTime = now;
		// A single-pointer event with no meta state, so gestures with more than one finger cannot
		// be played.
		MotionEvent ev = MotionEvent.obtain(downTime, now, action, x, y, 0);
		target.dispatchTouchEvent(ev);
		ev.recycle();
	}

	private void key(String name) {
		int code = name.equals("BACK") ? KeyEvent.KEYCODE_BACK
				: name.equals("MENU") ? KeyEvent.KEYCODE_MENU : KeyEvent.keyCodeFromString("KEYCODE_" + name);
		KeyEvent down = new KeyEvent(KeyEvent.ACTION_DOWN, code), up = new KeyEvent(KeyEvent.ACTION_UP, code);
		Dialog d = openDialog();
		if (d != null) {
			d.dispatchKeyEvent(down);
			d.dispatchKeyEvent(up);
		} else {
			top().activity.dispatchKeyEvent(down);
			top().activity.dispatchKeyEvent(up);
		}
	}

	/** The visible view with that id name, in the open dialog if there is one (it keeps the activity from the finger). */
	private View view(String id) {
		Dialog d = openDialog();
		View v = find(d != null ? d.getWindow().getDecorView() : top().activity.getWindow().getDecorView(), id, null);
		if (v == null)
			throw new IllegalArgumentException("no view " + id + " on the screen");
		if (!v.isEnabled())
			throw new IllegalStateException("view " + id + " is disabled");
		return v;
	}

	private View dialogButton(String text) {
		Dialog d = openDialog();
		View b = d == null ? null : find(d.getWindow().getDecorView(), null, text);
		if (b == null)
			throw new IllegalArgumentException("no dialog button " + text);
		return b;
	}

	private static View find(View v, String id, String buttonText) {
		if (!shown(v))
			return null;
		if (id != null && id.equals(idName(v) == null && v instanceof EditText ? "-" : idName(v)))
			return v;
		if (buttonText != null && v instanceof Button && ((Button) v).getText().toString().equalsIgnoreCase(buttonText))
			return v;
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = find(((ViewGroup) v).getChildAt(i), id, buttonText);
				if (f != null)
					return f;
			}
		}
		return null;
	}

	// ---- what the screen shows ----

	private void show() {
		Entry e = top();
		if (e == null) {
			System.out.println("activity: none (home screen)");
			return;
		}
		System.out.println("activity: " + e.activity.getClass().getName() + (e.activity.isFinishing() ? " (finishing)" : ""));
		GLSurfaceView gv = glView(e.activity);
		if (gv != null && get(gv, "gameState") != MISSING)
			showGame(gv);
		Dialog d = openDialog();
		if (d != null) {
			System.out.println("dialog:");
			texts(d.getWindow().getDecorView(), "  ");
		}
		List<Toast> toasts = Shadows.shadowOf(app).getShownToasts();
		for (; toastsSeen < toasts.size(); toastsSeen++)
			System.out.println("toast: " + text(get(Shadow.extract(toasts.get(toastsSeen)), "text")));
		texts(e.activity.getWindow().getDecorView(), "");
	}

	private void showGame(GLSurfaceView gv) {
		Object gm = get(gv, "gameState");
		Object logic = get(gm, "playerInfo");
		Object state = call(gm, "getState");
		if (state == MISSING)
			state = get(gm, "currentState");
		Object outcome = get(logic, "gameOutcome");
		int o = outcome instanceof Number ? ((Number) outcome).intValue() : -2;
		String result = text(outcome) + (o == -1 ? " (none)" : o == 0 ? " (loss)" : o == 1 ? " (win)" : "");
		Object timer = get(logic, "incomeTimer");
		System.out.println("game: state " + text(state) + ", level " + text(get(logic, "currentLevel"))
				+ ", mode " + text(get(logic, "mode")) + ", stage type " + text(get(logic, "stageType"))
				+ ", battle " + text(get(logic, "active")) + ", running " + text(get(logic, "running")) + ", popup " + text(call(get(gm, "dialogPanel"), "isVisible")));
		System.out.println("hud: money " + text(get(logic, "playerResource1")) + ", energy " + text(get(logic, "playerResource2"))
				+ ", supply " + text(get(logic, "playerResource3")) + ", timer "
				+ (timer instanceof Number ? ((Number) timer).intValue() / 1000 + "s" : "?")
				+ ", gold " + text(get(gm, "gold")) + ", our base " + health(get(logic, "playerBase"))
				+ ", enemy base " + health(get(logic, "enemyBase")) + ", boss " + health(get(logic, "specialUnit"))
				+ ", outcome " + result);
		int s = state instanceof Integer ? (Integer) state : -1;
		if (s == 1 || s == 6 || s == 17 || s == 18 || s == 24 || s == 25) {
			Object sel = call(get(gv, "unitList"), "getSelectedIndex"), units = get(logic, "slotUnits");
			Object players = get(gm, "musicPlayers");
			String music = "off";
			for (int i = 0; players instanceof Object[] && i < ((Object[]) players).length; i++)
				if (Boolean.TRUE.equals(call(get(((Object[]) players)[i], "player"), "isPlaying")))
					music = "track " + i + " at volume "
							+ ((ShadowMediaPlayer) Shadow.extract(get(((Object[]) players)[i], "player"))).getLeftVolume();
			Object ring = get(get(gv, "menuRing"), "bounceAmount");
			System.out.println("menus: ring item " + text(call(get(gv, "menuRing"), "getSelectedIndex"))
					+ (ring instanceof Float && (Float) ring > 0.01f ? " (shown)" : " (folded)") + ", stage "
					+ text(call(get(gv, "stageList"), "getSelectedIndex")) + " page " + text(get(gv, "detailPage"))
					+ ", levels " + Arrays.toString((byte[]) get(gm, "levelStates"))
					+ ", upgrade unit " + (units instanceof int[] && sel instanceof Integer ? ((int[]) units)[(Integer) sel] : "-")
					+ ", ranks " + Arrays.toString((byte[]) get(gm, "unitRanks")) + ", stars " + text(get(gm, "spareStars"))
					+ ", settings " + Arrays.toString((boolean[]) get(gm, "settings")) + ", music " + music);
		}
		// Soldiers on the field, x,y/health each, and the camera's x (screen x = x - camera).
		StringBuilder ours = new StringBuilder(), theirs = new StringBuilder();
		Object list = get(gm, "entities");
		for (Object e : list instanceof List ? (List<?>) list : new ArrayList<>())
			if (e.getClass().getSimpleName().equals("GunnerUnit") && !Boolean.TRUE.equals(call(e, "isDead")))
				(Boolean.TRUE.equals(get(e, "active")) ? theirs : ours).append(' ').append(Math.round((Float) get(e, "posX")))
						.append(',').append(Math.round((Float) get(e, "posY"))).append('/').append(get(e, "health"));
		if (ours.length() + theirs.length() > 0)
			System.out.println("soldiers: camera " + text(get(get(get(gm, "gameView"), "camera"), "viewX")) + ", ours" + ours + "; theirs" + theirs);
		Object hero = get(logic, "floatingLabel");
		if (hero != null && hero != MISSING)
			System.out.println("hero: at " + text(get(hero, "posX")) + "," + text(get(hero, "posY")) + ", camera x "
					+ text(get(get(gv, "camera"), "viewX")) + ", units " + text(call(get(gm, "entities"), "size")));
		showLan(gm, state);
	}

	/** The LAN lobby's numbers, and in battle the units on each side (host left, joiner right). */
	private static void showLan(Object gm, Object state) {
		try {
			Class<?> server = Class.forName("app.net.GameServer");
			Object suffix = get(server, "localHostSuffix");
			if (Integer.valueOf(27).equals(state))
				System.out.println(Integer.valueOf(0).equals(suffix) ? "lan: join, typed " + text(get(Class.forName("app.net.ClientSocket"), "clientIdBase"))
						: "lan: host number " + text(suffix) + ", joined " + text(get(server, "clientCount")));
		} catch (ClassNotFoundException e) {
			return;
		}
		Object entities = get(gm, "entities");
		if (!Integer.valueOf(9).equals(state) || !(entities instanceof List))
			return;
		int left = 0, right = 0;
		for (Object u : ((List<?>) entities).toArray())
			if (u.getClass().getName().equals("game.GunnerUnit") && !Boolean.TRUE.equals(call(u, "isDead"))) {
				if (Boolean.TRUE.equals(call(u, "isActive")))
					right++;
				else
					left++;
			}
		System.out.println("units: left " + left + ", right " + right);
	}

	private static String health(Object unit) {
		return unit == null ? "-" : text(get(unit, "health")) + "/" + text(get(unit, "maxHealth"));
	}

	/** Every visible text view under v (kind, id name, text) and every other button with an id. */
	private static void texts(View v, String indent) {
		if (v.getVisibility() != View.VISIBLE)
			return;
		if (v instanceof TextView) {
			String kind = v instanceof EditText ? "EditText" : v instanceof Button ? "Button" : "TextView";
			String id = idName(v);
			CharSequence s = ((TextView) v).getText();
			if (id != null || s.length() > 0 || v instanceof EditText)
				System.out.println(indent + kind + " " + (id == null ? "-" : id) + ": \"" + s + "\"");
		} else if ((v instanceof ImageButton || v instanceof ImageView && v.getId() >>> 24 == 0x7f || v.hasOnClickListeners()) && idName(v) != null)
			System.out.println(indent + (v instanceof ImageButton ? "ImageButton " : v instanceof ImageView ? "ImageView " : "View ") + idName(v));
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				texts(((ViewGroup) v).getChildAt(i), indent);
	}

	// ---- helpers ----

	/** The dialog on top of the front activity, if one is showing. */
	private Dialog openDialog() {
		Entry e = top();
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		for (int i = shown.size() - 1; i >= 0; i--) {
			Dialog d = shown.get(i);
			Context c = d.getContext();
			while (c instanceof ContextWrapper && !(c instanceof Activity))
				c = ((ContextWrapper) c).getBaseContext();
			if (d.isShowing() && e != null && c == e.activity)
				return d;
		}
		return null;
	}

	private static GLSurfaceView glView(Activity a) {
		return findGl(a.getWindow().getDecorView());
	}

	private static GLSurfaceView findGl(View v) {
		if (v instanceof GLSurfaceView)
			return (GLSurfaceView) v;
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				GLSurfaceView g = findGl(((ViewGroup) v).getChildAt(i));
				if (g != null)
					return g;
			}
		}
		return null;
	}

	private static GLSurfaceView.Renderer renderer(GLSurfaceView v) {
		for (Class<?> c = v.getClass(); c != null; c = c.getSuperclass()) {
			for (Field f : c.getDeclaredFields()) {
				if (GLSurfaceView.Renderer.class.isAssignableFrom(f.getType())) {
					Object r = get(v, f.getName());
					if (r instanceof GLSurfaceView.Renderer)
						return (GLSurfaceView.Renderer) r;
				}
			}
		}
		throw new IllegalStateException("no renderer set on " + v.getClass().getName());
	}

	private static boolean shown(View v) {
		for (Object p = v; p instanceof View; p = ((View) p).getParent())
			if (((View) p).getVisibility() != View.VISIBLE)
				return false;
		return true;
	}

	private static String idName(View v) {
		if (v.getId() == View.NO_ID)
			return null;
		try {
			return v.getResources().getResourceEntryName(v.getId());
		} catch (RuntimeException e) {
			return null;
		}
	}

	/** Field by name (own, inherited or static; o may be a Class); MISSING when there is none. */
	private static Object get(Object o, String name) {
		if (o == null || o == MISSING)
			return MISSING;
		for (Class<?> c = o instanceof Class ? (Class<?>) o : o.getClass(); c != null; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f.get(o instanceof Class ? null : o);
			} catch (NoSuchFieldException e) {
				// look in the superclass
			} catch (ReflectiveOperationException | RuntimeException e) {
				return MISSING;
			}
		}
		return MISSING;
	}

	private static Object call(Object o, String name) {
		if (o == null || o == MISSING)
			return MISSING;
		for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
			try {
				Method m = c.getDeclaredMethod(name);
				m.setAccessible(true);
				return m.invoke(o);
			} catch (NoSuchMethodException e) {
				// look in the superclass
			} catch (ReflectiveOperationException | RuntimeException e) {
				return MISSING;
			}
		}
		return MISSING;
	}

	private static void copyFiles(File from, File to) {
		File[] files = from.listFiles();
		for (int i = 0; files != null && i < files.length; i++) {
			try {
				// Only plain files directly in the folder are copied; subfolders are not kept
				// between runs, where a phone's storage keeps them too.
				if (files[i].isFile())
					Files.copy(files[i].toPath(), new File(to, files[i].getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
			} catch (IOException e) {
				System.out.println("phone storage: " + e);
			}
		}
	}

	private static String text(Object v) {
		return v == MISSING ? "?" : v == null ? "-" : v.toString();
	}

	private static void crash(Throwable t) {
		System.out.println("crash: " + t);
		StackTraceElement[] st = t.getStackTrace();
		for (int i = 0; i < st.length && i < 12; i++)
			System.out.println("    at " + st[i]);
		for (Throwable c = t.getCause(); c != null && c != c.getCause(); c = c.getCause())
			System.out.println("  caused by: " + c + (c.getStackTrace().length > 0 ? " at " + c.getStackTrace()[0] : ""));
	}
}
