/*
 * Tests MainActivity's start and its tabs: the forum tab shows the forum's boards, its menu
 * refreshes and searches, and the account tab has only its own menu. browse() finds
 * ForumBrowseFragment, which sits in the child fragment manager of the fragment in main_frame. It
 * exists only after the activity's fragments are added, so the tests wait for it. Native graphics
 * mode makes drawing produce real pixels for the saved screen.
 */
package app.forum.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.Menu;
import android.view.View;
import android.widget.ListAdapter;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;

import com.appyet.activity.MainActivity;
import com.appyet.activity.forum.ForumSearchActivity;
import com.tally.erp.training.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/** The start and the Forum tab: the browse root with the forum's boards, and its menu. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest extends ForumTest {
	private static ForumBrowseFragment browse(MainActivity main) {
		Fragment root = main.getSupportFragmentManager().findFragmentById(R.id.main_frame);
		// Null until the browse fragment has been added under that tag.
		return (ForumBrowseFragment) root.getChildFragmentManager().findFragmentByTag("ForumBrowseFragment");
	}

	/** The README's start: shows the app and writes the screen into target/main-activity.png. */
	@Test
	public void start() throws Exception {
		MainActivity main = startMain(0);
		waitFor(() -> texts(main.findViewById(R.id.forum_browse_root_frame)).contains("General discussion"));
		// Once the boards show, only one child fragment sits under the main frame.
		assertEquals(1, main.getSupportFragmentManager().findFragmentById(R.id.main_frame).getChildFragmentManager().getFragments().size());

		View screen = main.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		// The path is relative to the working directory, and the target folder must already exist.
		File png = new File("target/main-activity.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			// PNG is lossless, so the quality argument of 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screen of MainActivity: " + png.getAbsolutePath());
	}

	@Test
	public void browseMenuRefreshesAndSearches() throws Exception {
		MainActivity main = startMain(0);
		waitFor(() -> browse(main) != null && browse(main).getListAdapter() != null);
		ListAdapter boards = browse(main).getListAdapter();
		assertTrue(shadowOf(main).clickMenuItem(R.id.menu_refresh));
		// Refresh replaces the adapter rather than changing it, so a new instance marks the
		// reload.
		waitFor(() -> browse(main).getListAdapter() != boards);
		assertEquals(3, browse(main).getListAdapter().getCount());

		waitFor(() -> menu(main).findItem(R.id.menu_search).isVisible());
		((SearchView) menu(main).findItem(R.id.menu_search).getActionView()).setQuery("post", true);
		// Submitting the query starts ForumSearchActivity, which is recorded on the application's
		// shadow; the test then builds it by hand.
		Intent search = shadowOf(app).getNextStartedActivity();
		assertEquals(ForumSearchActivity.class.getName(), search.getComponent().getClassName());
		ForumSearchActivity results = Robolectric.buildActivity(ForumSearchActivity.class, search).setup().get();
		waitFor(() -> results.listView.getAdapter() != null);
		// The server matches topic titles that contain the query, ignoring case, and only one
		// title matches "post".
		assertEquals("How to post a picture", results.listView.getAdapter().getItem(0));
		assertEquals(1, results.listView.getAdapter().getCount());
	}

	@Test
	public void accountTabHasOnlyItsOwnMenu() throws Exception {
		MainActivity main = startMain(1);
		waitFor(() -> menu(main).findItem(R.id.menu_search).isVisible());
		Menu menu = menu(main);
		// The account tab's menu has two items, and no menu callback from the forum tab remains.
		assertEquals(2, menu.size());
		assertNull(main.menuCallback);
	}
}
