package com.sybetro;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.orm.SugarContext;
import com.sybetro.stubs.SyncServer;
import com.sybetro.web.RemoteSync;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Runs the app under Robolectric against the sync stand-in; background tasks run inline.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	protected SyncServer server;
	private String install = "first";

	@Before
	public void startServer() throws Exception {
		server = new SyncServer();
		RemoteSync.BASE_URL = server.url();
		ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
	}

	@After
	public void stopServer() {
		server.stop();
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static <T extends Activity> T start(Class<T> type, Intent intent) {
		T activity = Robolectric.buildActivity(type, intent).setup().get();
		idle();
		return activity;
	}

	/** Opens the screen that activity last started, as Android would. */
	protected static Activity follow(Activity activity) {
		Intent next = shadowOf(activity).getNextStartedActivity();
		try {
			return start(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	protected static SweetAlertDialog sweet() {
		return (SweetAlertDialog) ShadowDialog.getLatestDialog();
	}

	/** Presses the first (cancel side) or second (confirm side) button of the latest sweet alert. */
	protected static void press(boolean second) {
		sweet().findViewById(second ? cn.pedant.SweetAlert.R.id.confirm_button : cn.pedant.SweetAlert.R.id.cancel_button).performClick();
		idle();
	}

	/** Types into the latest text prompt and presses its button. */
	protected static void type(String text) {
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(prompt).getView()).setText(text);
		prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
	}

	/** Moves to another phone's storage (a fresh install the first time) and starts the app there. */
	protected void install(String name) {
		android.app.Application app = RuntimeEnvironment.getApplication();
		SugarContext.terminate();
		File db = app.getDatabasePath("sybetro.db");
		db.renameTo(new File(db.getParent(), install));
		new File(db.getParent(), name).renameTo(db);
		install = name;
		app.onCreate();
	}
}
