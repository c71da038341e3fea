/*
 * Runs the post-picture and area-ad screens end to end under Robolectric. Each test logs in, seeds
 * the test server with posts, an ad and JPEG bytes, and opens the area's posts through
 * PostTestBase. It then follows the activities that each tap starts. picture() stores a small
 * generated JPEG in the server's upload map and returns the URL the app loads it from. A save is
 * proven by counting the files in PicManager.PIC_DIR_PATH before and after. saveWhenShown() waits
 * for the page's loading spinner to disappear before it opens the menu and taps btnFirst.
 */
package com.zenbetra.armeetin.home.post;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.zenbetra.armeetin.MeetInActivityNavigation;
import com.zenbetra.armeetin.MeetInSharedPreferences;
import com.zenbetra.armeetin.PicManager;
import com.zenbetra.armeetin.R;
import com.zenbetra.armeetin.home.AdActivity;
import com.zenbetra.armeetin.me.BigPicActivity;
import com.zenbetra.armeetin.me.MPicture;
import com.zenbetra.armeetin.me.MyPhotoEntity;
import com.zenbetra.armeetin.ui.Html5Activity;
import com.zenbetra.armeetin.ui.MeetInBaseActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import standin.server.PostCalls;

/** A post's pictures in the browser, a big picture saved, the photo pager; an area's ad. */
public class PicturesTest extends PostTestBase {

	@Test
	public void aPostsPicturesOpenInTheBrowserAndABigPictureIsSaved() throws Exception {
		login("Ann");
		// The post's imgURL is two picture URLs joined by a comma, and iv2 is the row's second
		// picture, so the browser reads "2/2".
		post(someone("Bob"), "look").imgURL = picture("post/a.jpg") + "," + picture("post/b.jpg");
		openPosts();
		waitForRows(1);
		tap(row(list(), 0).findViewById(R.id.iv2));
		// open() takes the activity that home started and settles the main looper so the screen is
		// laid out.
		Activity browser = open(home);
		assertEquals("2/2", text(browser, R.id.tvImageBrowserIndex));
		assertEquals(View.GONE, browser.findViewById(R.id.btnImageBrowserDelete).getVisibility());

		// The count is taken before any save, so the later asserts see only this test's files.
		int saved = saved();
		MeetInActivityNavigation.startBigPictureActivity(home, picture("message/c.jpg"), null); // as a chat picture
		Activity big = open(home);
		// The chat-picture screen opens its menu by a long press on ivPicture, and its loading
		// spinner is found in the decor view.
		saveWhenShown(big.findViewById(R.id.ivPicture), big.getWindow().getDecorView());
		assertEquals(saved + 1, saved());

		MyPhotoEntity photo = new MyPhotoEntity();
		photo.setPicture(new MPicture());
		photo.getPicture().setId("7");
		photo.getPicture().setUrl(picture("profile/d.jpg"));
		ArrayList<MyPhotoEntity> photos = new ArrayList<MyPhotoEntity>();
		photos.add(photo);
		// BigPicActivity is built directly with a one-photo list and a nickname, and cast to
		// MeetInBaseActivity to reach its right title button.
		MeetInBaseActivity pager = Robolectric.buildActivity(BigPicActivity.class, new Intent(home, BigPicActivity.class)
				.putParcelableArrayListExtra(BigPicActivity.KEY_LIST_PHOTO, photos)
				.putExtra(BigPicActivity.KEY_NICKNAME, "Bob")).setup().get();
		settle();
		// The pager's first page holds the spinner. When the right button is not long-clickable,
		// saveWhenShown() clicks it instead.
		saveWhenShown(pager.getButtonRight(), ((ViewGroup) pager.findViewById(R.id.pager)).getChildAt(0));
		// Two files in all: one from the big picture and one from the pager.
		assertEquals(saved + 2, saved());
	}

	@Test
	public void anAreasAdShowsOnceAndLeadsToItsPage() throws Exception {
		login("Ann");
		// The ad belongs to this test's area. Its id is the key under which the preferences record
		// that it was shown.
		final PostCalls.Activity ad = server.posts.addActivity(areaId, "Fair", "http://127.0.0.1:18080/fair", picture("image/ad.jpg"), true);
		openPosts();
		final AdActivity screen = open(home);
		// Polls until the app has recorded the ad as shown, which is what stops it from appearing
		// again.
		until(new Callable<Boolean>() {
			public Boolean call() {
				return MeetInSharedPreferences.hasShowedActivity(ad.id);
			}
		});
		assertEquals(View.VISIBLE, screen.findViewById(R.id.ivClose).getVisibility());
		// Tapping the ad image finishes the ad screen and starts Html5Activity for the ad's page.
		tap(screen.findViewById(R.id.ivMain));
		assertTrue(screen.isFinishing());
		assertEquals(Html5Activity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

		openPosts();
		// The sleep lets background answers arrive and settle runs their callbacks. A null next
		// activity then shows that the ad did not start again.
		Thread.sleep(500);
		settle();
		assertNull(shadowOf(home).getNextStartedActivity());
	}

	@Test
	public void anAdScreenOpenedWithoutItsAdCanBeLeft() throws Exception {
		// Built without an ad in its intent. The close button must still show and back must finish
		// the screen.
		AdActivity screen = Robolectric.buildActivity(AdActivity.class).setup().get();
		assertEquals(View.VISIBLE, screen.findViewById(R.id.ivClose).getVisibility());
		screen.onBackPressed();
		assertTrue(screen.isFinishing());
	}

	/** Press and hold the big picture, then lift the finger: the save menu stays with the picture. */
	@Test
	public void holdingTheBigPictureKeepsItOpenWithTheSaveMenu() throws Exception {
		login("Ann");
		openPosts();
		MeetInActivityNavigation.startBigPictureActivity(home, picture("message/e.jpg"), null); // as a chat picture
		Activity big = open(home);
		View picture = big.findViewById(R.id.ivPicture);
		picture.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		// Idling the main looper past the long-press timeout between DOWN and UP lets the
		// long-press callback run, as a real hold would.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
		picture.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
		settle();
		assertFalse(big.isFinishing());
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
	}

	/** Long press (or the menu button), then "save" once the picture has loaded. */
	private static void saveWhenShown(final View menu, final View page) throws Exception {
		// Settles and polls until the page's pbLoading is GONE, so the menu opens only once the
		// picture has loaded.
		until(new Callable<Boolean>() {
			public Boolean call() {
				return page.findViewById(R.id.pbLoading).getVisibility() == View.GONE;
			}
		});
		if (menu.isLongClickable()) {
			menu.performLongClick();
		} else {
			menu.performClick();
		}
		settle();
		// btnFirst in the latest popup is the entry the save is taken from.
		tap(popup(R.id.btnFirst));
	}

	private static int saved() {
		String[] files = new File(PicManager.PIC_DIR_PATH).list();
		// File.list() returns null when the directory does not exist yet, which counts as zero
		// files.
		return files == null ? 0 : files.length;
	}

	/** A picture on the server as if uploaded, by its address. */
	private String picture(String path) throws Exception {
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		// A black 40 by 30 RGB image encoded by ImageIO. Its bytes go into server.uploads.files
		// under path, and the returned URL points at the server's /files/ route on localhost.
		ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", jpeg);
		server.uploads.files.put(path, jpeg.toByteArray());
		return "http://127.0.0.1:" + server.httpPort() + "/files/" + path;
	}
}
