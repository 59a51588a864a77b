/*
 * Base class for the forum tests. Robolectric runs each test inside the app. Before each test a
 * ForumServer is started on port 8642 from the lines of stubs/forum-data.txt, and it is stopped
 * after the test. The server keeps all its state in memory, so every test begins from the same
 * seeded forum. waitFor drives the main looper while background work and the server catch up, and
 * texts, click and menu find what a screen shows.
 */
package app.forum.account;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.appyet.activity.MainActivity;
import com.appyet.context.ApplicationContext;
import com.tally.erp.training.R;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.UnaryOperator;
import java.util.stream.Collectors;

import forum.ForumServer;

/** Runs the app against the forum stand-in, started afresh from stubs/forum-data.txt for each test. */
@RunWith(RobolectricTestRunner.class)
public abstract class ForumTest {
	/**
	 * The Robolectric application, cast so that tests can reach its forumManager and selection.
	 */
	protected ApplicationContext app;
	private ForumServer forum;

	@Before
	public void startForum() throws Exception {
		app = (ApplicationContext) RuntimeEnvironment.getApplication();
		startForum(UnaryOperator.identity());
	}

	/** Restarts the forum with its data file's lines changed by edit. */
	protected void startForum(UnaryOperator<String> edit) throws Exception {
		// Stopping first frees port 8642, so a test can restart the forum with edited data.
		stopForum();
		List<String> data = Files.readAllLines(Paths.get("stubs/forum-data.txt"));
		forum = new ForumServer(8642, data.stream().map(edit).collect(Collectors.toList()));
		forum.start();
	}

	/**
	 * Runs after a failed test too. The null check covers a failure before any forum was built.
	 */
	@After
	public void stopForum() throws Exception {
		if (forum != null) {
			forum.stop();
		}
	}

	/** Keeps the main looper running until the condition holds. */
	protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// Fails after 10 seconds of wall-clock time.
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			// idleFor moves the looper's clock on 50 ms and runs the tasks that are due. The short
			// real sleep gives network threads and the server time to work.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(5);
		}
	}

	protected static MainActivity startMain(int tab) throws InterruptedException {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.tabs.getTabAt(tab).select();
		return main;
	}

	/** The texts shown under the view, in order, but for empty ones. */
	protected static List<String> texts(View view) {
		List<String> texts = new ArrayList<String>();
		// isShown also needs every ancestor to be visible, so hidden parts of the screen are
		// skipped.
		if (view instanceof TextView && view.isShown() && ((TextView) view).length() > 0) {
			texts.add(((TextView) view).getText().toString());
		}
		// Depth-first, so texts come in child order.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
		}
		return texts;
	}

	/** Taps the row that shows the text. */
	protected static void click(View root, String text) {
		ArrayList<View> found = new ArrayList<View>();
		// Takes the first view whose text contains the given text, ignoring case; get(0) throws if
		// there is none.
		root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		View view = found.get(0);
		// Climbs to the nearest ancestor with a click listener, since the text view itself is
		// often not the clickable row.
		while (!view.hasOnClickListeners()) {
			view = (View) view.getParent();
		}
		view.performClick();
	}

	/** The options menu in the action bar. */
	protected static Menu menu(android.app.Activity activity) {
		return ((Toolbar) activity.findViewById(R.id.action_bar)).getMenu();
	}
}
