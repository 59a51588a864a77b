/*
 * Drives MainActivity on the Account tab for module 1 against the forum that ForumTest sets up. It
 * checks the rows each state shows, the search item, the refresh guard, and the sign-in, sign-up
 * and sign-out flows. Form and list screens are built by hand from the intents the app records,
 * because Robolectric does not launch them. Loads run on AsyncLoadTask, so each step waits for a
 * visible result before asserting.
 */
package app.forum.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;

import com.appyet.activity.MainActivity;
import com.appyet.activity.forum.ForumConversationActivity;
import com.appyet.activity.forum.ForumFormActivity;
import com.appyet.activity.forum.ForumListActivity;
import com.appyet.activity.forum.ForumSearchActivity;
import com.appyet.activity.forum.ForumSignInActivity;
import com.appyet.activity.forum.ForumSignUpActivity;
import com.tally.erp.training.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import app.core.data.forum.ForumSession;
import app.core.ui.AsyncLoadTask.TaskStatus;

/** The Account tab: the account and forum cards, their rows, the menu, sign in, sign up and sign out. */
public class ForumAccountFragmentTest extends ForumTest {
	/**
	 * The texts the Account screen shows a guest, in order; ALICE is the matching list for the
	 * signed-in alice.
	 */
	private static final List<String> GUEST = Arrays.asList("Account", "Sign in", "Sign up", "Forum", "People", "Statistics");
	private static final List<String> ALICE = Arrays.asList("alice", "Messages", "Conversations", "Profile", "Sign out", "Forum",
			"People", "Statistics");

	private static ForumAccountFragment account(MainActivity main) {
		// The Account fragment is whatever MainActivity last put in main_frame.
		return (ForumAccountFragment) main.getSupportFragmentManager().findFragmentById(R.id.main_frame);
	}

	/** Opens the Account tab and waits for its cards. */
	private MainActivity openAccount(List<String> shown) throws Exception {
		MainActivity main = startMain(1);
		// The whole row list is compared, so the wait passes only once the load has filled every
		// row.
		waitFor(() -> texts(account(main).getView()).equals(shown));
		return main;
	}

	private void storeUser(String name, String password) {
		// Fetching session 1 also makes it ForumManager's current one; the preference keys include
		// its module id.
		ForumSession session = app.forumManager.getSession(1);
		app.preferences.setForumUserName(session, name);
		app.preferences.setForumPassword(session, password);
	}

	/** Fills the form, sends it and waits for the answer. */
	private static void send(ForumFormActivity form, String... values) throws Exception {
		for (int i = 0; i < values.length; i++) {
			form.fields[i].setText(values[i]);
		}
		// Reset first, so that a toast from an earlier send cannot end this wait.
		ShadowToast.reset();
		form.sendButton.performClick();
		// Ends when the form finishes on success or shows an error toast.
		waitFor(() -> form.isFinishing() || ShadowToast.getLatestToast() != null);
	}

	private static <T extends Activity> T run(Class<T> type, Intent intent) {
		// Checks that the intent targets the expected screen and carries module 1 before the
		// screen is built.
		assertEquals(type.getName(), intent.getComponent().getClassName());
		assertEquals(1, intent.getLongExtra("ARG_MODULE_ID", 0));
		// setup takes the activity through create, start and resume, which queues its load.
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	@Test
	public void guestSeesSignInRowsAndProgressFades() throws Exception {
		MainActivity main = openAccount(GUEST);
		View progress = account(main).getView().findViewById(R.id.progress);
		waitFor(() -> progress.getVisibility() == View.GONE);
		assertTrue(menu(main).findItem(R.id.menu_search).isVisible());
	}

	@Test
	public void storedUserIsSignedInOnOpen() throws Exception {
		storeUser("alice", "alice-pass");
		openAccount(ALICE);
	}

	@Test
	public void searchFollowsSignInWhereGuestsMayNotSearch() throws Exception {
		// Removes "guest_search " from the forum's lines, so the search item must stay hidden for
		// the guest below.
		startForum(line -> line.replace("guest_search ", ""));
		MainActivity guest = openAccount(GUEST);
		assertFalse(menu(guest).findItem(R.id.menu_search).isVisible());

		storeUser("alice", "alice-pass");
		MainActivity main = openAccount(ALICE);
		// Visibility is read only when the menu is rebuilt, so this waits for that instead of
		// asserting at once.
		waitFor(() -> menu(main).findItem(R.id.menu_search).isVisible());
		((SearchView) menu(main).findItem(R.id.menu_search).getActionView()).setQuery("RULES", true);
		ForumListActivity results = run(ForumSearchActivity.class, shadowOf(app).getNextStartedActivity());
		waitFor(() -> results.listView.getAdapter() != null);
		// The first row is the first title that search returned for RULES.
		assertEquals("Forum rules", results.listView.getAdapter().getItem(0));
	}

	@Test
	public void refreshReloadsUnlessALoadIsRunning() throws Exception {
		MainActivity main = openAccount(GUEST);
		ForumAccountFragment account = account(main);
		// loadTask is the fragment's current task; refresh must replace it only when it is not
		// running.
		ForumAccountFragment.LoadAccountTask first = account.loadTask;
		shadowOf(main).clickMenuItem(R.id.menu_refresh);
		ForumAccountFragment.LoadAccountTask second = account.loadTask;
		// The first load finished during openAccount, so refresh started a new task.
		assertNotSame(first, second);
		shadowOf(main).clickMenuItem(R.id.menu_refresh);
		// second is still running, so this refresh keeps it.
		assertSame(second, account.loadTask);
		waitFor(() -> second.getStatus() == TaskStatus.FINISHED);
		assertEquals(GUEST, texts(account.getView()));
	}

	@Test
	public void signInStoresTheUserAndReloads() throws Exception {
		MainActivity main = openAccount(GUEST);
		click(account(main).getView(), "Sign in");
		ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
		// 3 is one of the two request codes on which MainActivity reloads.
		assertEquals(3, started.requestCode);
		ForumSignInActivity signIn = run(ForumSignInActivity.class, started.intent);

		// A wrong password shows the forum's message and leaves the form open.
		send(signIn, "alice", "wrong");
		assertEquals("Wrong user name or password", ShadowToast.getTextOfLatestToast());
		assertFalse(signIn.isFinishing());
		send(signIn, "", "");
		assertEquals("Wrong user name or password", ShadowToast.getTextOfLatestToast());

		send(signIn, "alice", "alice-pass");
		assertEquals(Activity.RESULT_OK, shadowOf(signIn).getResultCode());
		assertEquals("alice", app.preferences.getForumUserName(app.forumManager.getSession(1)));
		assertEquals("alice-pass", app.preferences.getForumPassword(app.forumManager.getSession(1)));
		// The result is fed back by hand, and that makes MainActivity rebuild the Account screen.
		shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK, null);
		waitFor(() -> texts(account(main).getView()).equals(ALICE));
	}

	@Test
	public void signUpRegistersThenSignsIn() throws Exception {
		MainActivity main = openAccount(GUEST);
		click(account(main).getView(), "Sign up");
		ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
		// 7 is the sign-up request code.
		assertEquals(7, started.requestCode);
		ForumSignUpActivity signUp = run(ForumSignUpActivity.class, started.intent);

		// bob already exists, so registration fails before any sign-in.
		send(signUp, "bob", "secret");
		assertEquals("That user name is taken", ShadowToast.getTextOfLatestToast());
		send(signUp, "dave", "");
		assertEquals("A user name and a password are needed", ShadowToast.getTextOfLatestToast());

		send(signUp, "dave", "dave-pass");
		assertEquals(Activity.RESULT_OK, shadowOf(signUp).getResultCode());
		shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK, null);
		// Only the first row, the new user's name, is checked here.
		waitFor(() -> texts(account(main).getView()).indexOf("dave") == 0);
		assertEquals("dave-pass", app.preferences.getForumPassword(app.forumManager.getSession(1)));
	}

	@Test
	public void rowsOpenTheirScreens() throws Exception {
		storeUser("alice", "alice-pass");
		MainActivity main = openAccount(ALICE);
		View cards = account(main).getView();
		// Each entry is the row to click, the screen's class name, then the rows that screen
		// should show.
		String[][] screens = { { "Messages", "ForumMessageActivity", "bob: Welcome aboard" },
				{ "Profile", "ForumProfileActivity", "alice", "Posts: 12" },
				{ "People", "ForumPeopleActivity", "alice", "bob", "carol" },
				{ "Statistics", "ForumStatisticsActivity", "Members: 3", "Topics: 3", "Posts: 17" } };
		for (String[] screen : screens) {
			click(cards, screen[0]);
			Intent intent = shadowOf(app).getNextStartedActivity();
			// The screen class is looked up by name in the forum activities' package.
			ForumListActivity list = run((Class<ForumListActivity>) Class.forName("com.appyet.activity.forum." + screen[1]), intent);
			waitFor(() -> list.listView.getAdapter() != null);
			assertEquals(Arrays.asList(screen).subList(2, screen.length), texts(list.listView));
		}
		click(cards, "Profile");
		Intent profile = shadowOf(app).getNextStartedActivity();
		assertEquals("alice", profile.getStringExtra("ARG_USER_NAME"));
		// The profile extras carry alice's name and her user id as a string.
		assertEquals("1", profile.getStringExtra("ARG_USER_ID"));
		click(cards, "Conversations");
		// The conversation screen is only built here, not checked further.
		run(ForumConversationActivity.class, shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void signOutAsksFirst() throws Exception {
		storeUser("alice", "alice-pass");
		MainActivity main = openAccount(ALICE);
		click(account(main).getView(), "Sign out");
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// Cancelling closes the dialog and leaves the user signed in with the stored values kept.
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals(ALICE, texts(account(main).getView()));
		assertEquals("alice", app.preferences.getForumUserName(app.forumManager.getSession(1)));

		click(account(main).getView(), "Sign out");
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Confirming signs out: the guest rows come back and both stored values become null.
		waitFor(() -> texts(account(main).getView()).equals(GUEST));
		assertNull(app.preferences.getForumUserName(app.forumManager.getSession(1)));
		assertNull(app.preferences.getForumPassword(app.forumManager.getSession(1)));
	}
}
