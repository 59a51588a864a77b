/*
 * Robolectric tests of ForumConversationActivity's conversation list, run against the ForumServer
 * that ForumTest starts for each test. open() can sign a user in through app.forumManager for
 * module 1, then builds the activity for that module. Pages arrive asynchronously, so each test
 * polls with waitFor before it asserts. titles() reads the loaded Conversation items past the
 * list's header row. newConversation() adds conversations straight through a forum call, so paging
 * can be tested with more than one page.
 */
package app.forum.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.appyet.activity.forum.ForumConversationActivity;
import com.appyet.activity.forum.ForumNewConversationActivity;
import com.appyet.activity.forum.ForumSignInActivity;
import com.facebook.drawee.view.SimpleDraweeView;
import com.tally.erp.training.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.core.data.forum.ForumManager;
import app.core.data.model.Conversation;

/** The conversation list that the account card's Conversations row opens. */
public class ForumConversationBoxFragmentTest extends ForumTest {
	/**
	 * Signs in before the activity is built, so its first load already has module 1's session.
	 * With a null user nothing is signed in, and the forum answers the list request with its
	 * not-signed-in error.
	 */
	private ForumConversationActivity open(String user) throws Exception {
		if (user != null) {
			app.forumManager.getSession(1);
			app.forumManager.signIn(user, user + "-pass");
			app.forumManager.loadUserInfo(1);
		}
		// Module 1 is the module whose session open() signs in and whose token newConversation()
		// uses.
		Intent intent = new Intent(app, ForumConversationActivity.class).putExtra("ARG_MODULE_ID", 1L);
		// setup() takes the activity through create, start and resume, which starts the first
		// load; no page has arrived yet when it returns.
		return Robolectric.buildActivity(ForumConversationActivity.class, intent).setup().get();
	}

	private static ListView list(ForumConversationActivity activity) {
		return activity.findViewById(R.id.list);
	}

	/** The titles listed, top to bottom. */
	private static List<String> titles(ForumConversationActivity activity) {
		List<String> titles = new ArrayList<String>();
		ListView list = list(activity);
		// The bound leaves out header and footer rows, and the adapter check covers the time
		// before the first page is set. With 20 items, one header and one footer, getCount() is 22
		// and i runs from 0 to 19.
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount(); i++) {
			// Position i + 1 steps over the single header row at position 0.
			titles.add(((Conversation) list.getItemAtPosition(i + 1)).title);
		}
		return titles;
	}

	private void newConversation(String to, String title) throws Exception {
		ForumManager forum = app.forumManager;
		// Calls the forum directly with the signed-in user's token. The server dates the new
		// conversation now, so it sorts to the top of the next load.
		forum.call("new_conversation", forum.token(1), ForumManager.bytes(to), title, "Hello");
	}

	@Test
	public void firstPageShowsNewestFirst() throws Exception {
		ForumConversationActivity activity = open("alice");
		waitFor(() -> list(activity).getVisibility() == View.VISIBLE);
		assertEquals(Arrays.asList("Board meeting notes", "Lunch on Friday"), titles(activity));
		// Child 0 is the header, so child 1 is the first conversation row.
		View row = list(activity).getChildAt(1);
		assertEquals("alice", ((TextView) row.findViewById(R.id.conversationauthor)).getText().toString());
		// An older conversation shows a full date, unlike the relative time checked in
		// newConversationIsSentThenListed.
		assertTrue(((TextView) row.findViewById(R.id.conversationtime)).getText().toString().contains("2026"));
		assertEquals(R.drawable.default_avatar_light, shadowOf(((SimpleDraweeView) row.findViewById(R.id.usericon)).getDrawable()).getCreatedFromResId());
		assertEquals("bob", ((TextView) list(activity).getChildAt(2).findViewById(R.id.conversationauthor)).getText().toString());
	}

	@Test
	public void emptyAndFailedLoadsShowTheEmptyView() throws Exception {
		ForumConversationActivity carol = open("carol");
		View empty = carol.findViewById(R.id.empty);
		waitFor(() -> empty.getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, list(carol).getVisibility());

		app.forumManager.refresh(1);
		// A guest has no token, so the server sends its not-signed-in answer instead of a page.
		// The app shows that text as a toast and keeps the empty view.
		ForumConversationActivity guest = open(null);
		waitFor(() -> "You are not signed in".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(View.VISIBLE, guest.findViewById(R.id.empty).getVisibility());
	}

	@Test
	public void scrollingToTheEndLoadsTheNextPageAndRefreshStartsOver() throws Exception {
		// Opening as alice signs her in for module 1, which newConversation() needs for its token;
		// the activity itself is not used.
		open("alice").finish();
		// 21 new conversations plus alice's 2 earlier ones make 23, more than one page of 20.
		for (int i = 1; i <= 21; i++) {
			newConversation("bob", "Topic " + i);
		}
		ForumConversationActivity activity = open("alice");
		ListView list = list(activity);
		waitFor(() -> titles(activity).size() == 20);
		assertEquals("Topic 21", titles(activity).get(0));
		assertEquals(1, list.getFooterViewsCount());

		// Reaching the footer at the end of the list asks for the next page.
		list.smoothScrollToPosition(list.getCount() - 1);
		// The second page brings the remaining 3 (20 + 3 = 23), ending with the oldest
		// conversation, and then the footer is removed.
		waitFor(() -> titles(activity).size() == 23);
		assertEquals("Lunch on Friday", titles(activity).get(22));
		assertEquals(0, list.getFooterViewsCount());

		newConversation("bob", "Topic 22");
		// Refresh reloads from the first page: there are now 24 conversations, 20 are shown, and
		// the newest, Topic 22, is on top.
		shadowOf(activity).clickMenuItem(R.id.menu_refresh);
		waitFor(() -> titles(activity).size() == 20);
		assertEquals("Topic 22", titles(activity).get(0));

		// Paging starts over after refresh; a failed later page keeps the list, and its footer takes no tap.
		app.forumManager.refresh(1);
		// After forumManager.refresh(1) the next page request gets the not-signed-in answer, as
		// the toast check shows.
		list.smoothScrollToPosition(list.getCount() - 1);
		waitFor(() -> "You are not signed in".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(View.VISIBLE, list.getVisibility());
		assertEquals(20, titles(activity).size());
		View footer = list.getChildAt(list.getChildCount() - 1);
		float x = footer.getLeft() + footer.getWidth() / 2f, y = footer.getTop() + footer.getHeight() / 2f;
		long now = SystemClock.uptimeMillis();
		// A real down-and-up touch, unlike performItemClick, lets the list's own tap handling
		// decide whether the footer reacts.
		list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
		// ListView runs a tap's click after a short delay, so the looper is advanced before the
		// test checks that nothing was selected.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertNull(app.selection.conversation);
	}

	@Test
	public void newConversationIsSentThenListed() throws Exception {
		ForumConversationActivity guest = open(null);
		shadowOf(guest).clickMenuItem(R.id.menu_new_conversation);
		// A guest who asks for a new conversation is sent to sign in instead.
		assertEquals(ForumSignInActivity.class.getName(), shadowOf(guest).getNextStartedActivity().getComponent().getClassName());

		// The app's clock runs from now, as the forum's does: today's conversation shows its time relative.
		SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
		ForumConversationActivity activity = open("alice");
		waitFor(() -> titles(activity).size() == 2);
		shadowOf(activity).clickMenuItem(R.id.menu_new_conversation);
		ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		// The form is started for a result. Robolectric does not run the started activity, so the
		// test builds it and passes the result back by hand below.
		assertEquals(8, started.requestCode);
		ForumNewConversationActivity form = Robolectric.buildActivity(ForumNewConversationActivity.class, started.intent).setup().get();
		// Field 0 is the recipient, 1 the title and 2 the text; the "No such user: zed" toast for
		// field 0 shows this.
		form.fields[1].setText("Picnic");
		form.fields[2].setText("Sunday?");
		form.fields[0].setText("zed");
		form.sendButton.performClick();
		waitFor(() -> "No such user: zed".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(form.isFinishing());
		form.fields[0].setText("bob");
		form.sendButton.performClick();
		waitFor(form::isFinishing);
		// Result code 1 is Activity.RESULT_FIRST_USER, the value the list activity then receives.
		assertEquals(1, shadowOf(form).getResultCode());

		// Passes the form's result to the list, which reloads: 2 + 1 = 3 conversations.
		shadowOf(activity).receiveResult(started.intent, 1, null);
		waitFor(() -> titles(activity).size() == 3);
		assertEquals("Picnic", titles(activity).get(0));
		// The server dated Picnic at send time, and the app clock was set to the real time above,
		// so it shows as minutes ago rather than as a full date.
		assertTrue(((TextView) list(activity).getChildAt(1).findViewById(R.id.conversationtime)).getText().toString().contains("minute"));
	}

	@Test
	public void tappingAConversationShowsItsMessages() throws Exception {
		ForumConversationActivity activity = open("bob");
		waitFor(() -> titles(activity).size() == 2);
		// Position 2 is bob's second conversation, because position 0 is the header.
		list(activity).performItemClick(list(activity).getChildAt(2), 2, 0);
		assertEquals("Lunch on Friday", app.selection.conversation.title);
		waitFor(() -> ShadowDialog.getLatestDialog() != null);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		// Each message is shown as username, a colon, then the text. The server sends the author's
		// name and the conversation's text as its single message.
		assertEquals("bob: Are you coming?", dialog.getListView().getAdapter().getItem(0));
	}
}
