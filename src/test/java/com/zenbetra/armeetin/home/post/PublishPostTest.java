/*
 * Drives PublishPostActivity from the posts panel through to the test server. It covers text, a
 * tag, anonymity, a place from the geocoder screen, and pictures from the album picker and the
 * image browser. Uploads start as services, and the tests run them by hand with uploadAll(), so
 * each test decides when and in what order they finish. Results between screens are passed with
 * the shadow's receiveResult via giveResult(). FedGeocoder shadows Geocoder for the test that
 * picks a place. The checks read the last post in server.posts.posts and the first row of the
 * area's list.
 */
package com.zenbetra.armeetin.home.post;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Address;
import android.location.Geocoder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.zenbetra.armeetin.R;
import com.zenbetra.armeetin.uploadservice.UploadRequest;
import com.zenbetra.armeetin.uploadservice.UploadService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.Callable;

import standin.server.PostCalls;

/** Publishing a post with text, pictures (in the picked order), a tag, anonymity and a place. */
public class PublishPostTest extends PostTestBase {

	/** The system geocoder, answering with one address and a place near it. */
	@Implements(Geocoder.class)
	public static class FedGeocoder {
		/**
		 * Reports a geocoder as present, so the app takes its geocoder path under Robolectric.
		 */
		@Implementation
		protected static boolean isPresent() {
			return true;
		}

		@Implementation
		protected List<Address> getFromLocation(double lat, double lng, int max) {
			// Ignores its arguments and returns two addresses. The first has every part set; the
			// second has only a feature name.
			Address a = new Address(Locale.CHINA), b = new Address(Locale.CHINA);
			a.setAddressLine(0, "广东省深圳市南山区科技园");
			a.setAdminArea("广东省");
			a.setLocality("深圳市");
			a.setSubLocality("南山区");
			a.setFeatureName("科技园");
			b.setFeatureName("大学城");
			return Arrays.asList(a, b);
		}
	}

	@Test
	@Config(shadows = FedGeocoder.class)
	public void aPostWithPicturesTagAnonymityAndPlaceIsPublishedAndListed() throws Exception {
		PublishPostActivity publish = openPublish();
		((EditText) publish.findViewById(R.id.edtContent)).setText("hello");
		// The tag strip's first child holds the tags, and its second tag is the one whose id
		// reaches the server as "2".
		View food = ((ViewGroup) ((ViewGroup) publish.findViewById(R.id.hvTag)).getChildAt(0)).getChildAt(1);
		tap(food);
		tap(food);
		tap(food); // chosen, dropped, chosen again
		tap(publish.findViewById(R.id.tvAnony));

		tap(publish.findViewById(R.id.tvPosition));
		Activity geocoder = open(publish);
		final ListView places = (ListView) geocoder.findViewById(R.id.lvMain);
		until(new Callable<Boolean>() {
			public Boolean call() {
				// Two places, one per address the geocoder returned.
				return places.getAdapter().getCount() == 2;
			}
		});
		// The place picked is the second address. Its feature name is joined to the first
		// address's admin area, locality and sub-locality: 广东省 + 深圳市 + 南山区 + 大学城 gives the addr
		// asserted below.
		places.performItemClick(row(places, 1), 1, 0);
		giveResult(publish, geocoder);
		assertEquals("大学城", text(publish, R.id.tvPosition));

		pickPictures(publish, picture("a"), picture("b"));
		GridView grid = (GridView) publish.findViewById(R.id.gvPicture);
		// Tile 0 opens the browser at "1/2". Deleting there and handing the result back leaves one
		// picture.
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		Activity browser = open(publish);
		assertEquals("1/2", text(browser, R.id.tvImageBrowserIndex));
		tap(browser.findViewById(R.id.btnImageBrowserDelete));
		browser.finish();
		giveResult(publish, browser);
		assertEquals(2, grid.getAdapter().getCount()); // one picture and the "+" tile

		tap(publish.getButtonRight());
		// The single remaining picture means one upload service to run before the send completes.
		uploadAll(1);
		until(new Callable<Boolean>() {
			public Boolean call() {
				return publish.isFinishing(); // sent, and the server took it
			}
		});
		// The newest post is last in the server's list.
		PostCalls.Post p = server.posts.posts.get(server.posts.posts.size() - 1);
		assertEquals("hello", p.content);
		assertEquals("2", p.tagID);
		assertTrue(p.anms);
		assertEquals("广东省深圳市南山区大学城", p.addr);
		// The stored path is the part of the URL after "/files/"; the 7 skips that text itself.
		assertTrue(server.uploads.files.containsKey(p.imgURL.substring(p.imgURL.indexOf("/files/") + 7)));
		assertEquals(areaId, p.areaID);
		waitForRows(1);
		// An anonymous post's row shows the anonymity label with the picked place.
		assertTrue(text(row(list(), 0), R.id.tvTimeAndAdr).contains("匿名发布于 广东省深圳市南山区大学城"));
		assertEquals(View.VISIBLE, row(list(), 0).findViewById(R.id.pvMain).getVisibility());
	}

	@Test
	public void picturesKeepThePickedOrder() throws Exception {
		PublishPostActivity publish = openPublish();
		((EditText) publish.findViewById(R.id.edtContent)).setText("four");
		pickPictures(publish, picture("a"), picture("b"), picture("c"), picture("d"));
		tap(publish.getButtonRight());
		// uploadAll() returns the URLs in the order the uploads ran. The post's imgURL must equal
		// them joined by commas.
		String picked = String.join(",", uploadAll(4));
		until(new Callable<Boolean>() {
			public Boolean call() {
				return publish.isFinishing();
			}
		});
		assertEquals(picked, server.posts.posts.get(server.posts.posts.size() - 1).imgURL);
	}

	/** One upload fails and a picture is added while the other still runs: the next send takes all three. */
	@Test
	@SuppressWarnings("unchecked")
	public void aPictureAddedAfterAFailedUploadIsSentWithTheOthers() throws Exception {
		PublishPostActivity publish = openPublish();
		((EditText) publish.findViewById(R.id.edtContent)).setText("three");
		pickPictures(publish, picture("a"), picture("b"));
		tap(publish.getButtonRight());
		// The two upload services, one per picture, are taken off in the order they were started.
		Intent upload = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		Intent second = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		// getFiles is private, so reflection reads the path of the first file the request carries.
		Method files = UploadRequest.class.getDeclaredMethod("getFiles");
		files.setAccessible(true);
		File file = new File(((List<UploadRequest.FileToUpload>) files.invoke(upload.getSerializableExtra("request"))).get(0).path);
		File away = new File(file.getPath() + ".away");
		// With its file moved away the upload fails. The file is restored before any other upload
		// runs.
		assertTrue(file.renameTo(away)); // so its upload fails
		Robolectric.buildIntentService(UploadService.class, upload).create().handleIntent();
		assertTrue(away.renameTo(file));
		settle();
		// The failed upload is reported with the upload_fail toast.
		assertEquals(publish.getString(R.string.upload_fail), ShadowToast.getTextOfLatestToast());

		pickPictures(publish, picture("c"));
		Robolectric.buildIntentService(UploadService.class, second).create().handleIntent(); // after the change
		settle();
		// Three uploads are started by this send, and the post ends up with three URLs.
		tap(publish.getButtonRight());
		uploadAll(3);
		until(new Callable<Boolean>() {
			public Boolean call() {
				return publish.isFinishing();
			}
		});
		assertEquals(3, server.posts.posts.get(server.posts.posts.size() - 1).imgURL.split(",").length);
	}

	@Test
	public void anEmptyPostIsRefusedAndNothingIsSent() throws Exception {
		PublishPostActivity publish = openPublish();
		int before = server.posts.posts.size();
		// Sent empty, and then with spaces only: both get the saySomething toast.
		tap(publish.getButtonRight());
		assertEquals(publish.getString(R.string.saySomething), ShadowToast.getTextOfLatestToast());
		ShadowToast.reset();
		((EditText) publish.findViewById(R.id.edtContent)).setText("   ");
		tap(publish.getButtonRight());
		assertEquals(publish.getString(R.string.saySomething), ShadowToast.getTextOfLatestToast());
		// The sleep gives any background send time to reach the server before the post count is
		// compared.
		Thread.sleep(300);
		settle();
		assertEquals(before, server.posts.posts.size());
		assertFalse(publish.isFinishing());
	}

	/** Signed in, the area's posts open, and the publish screen opened from its button. */
	private PublishPostActivity openPublish() throws Exception {
		login("Ann");
		openPosts();
		tap(home.findViewById(R.id.btnPublish));
		return open(home);
	}

	/** Pictures chosen in the album picker, which the grid's "+" tile opens through the album button. */
	private void pickPictures(PublishPostActivity publish, String... paths) throws Exception {
		GridView grid = (GridView) publish.findViewById(R.id.gvPicture);
		// The "+" tile is the grid's last item.
		int plus = grid.getAdapter().getCount() - 1;
		grid.performItemClick(grid.getChildAt(plus), plus, 0);
		tap(popup(R.id.btnAlbum));
		// btnAlbum starts the picker for a result. The test answers it with the paths under
		// "select_result".
		Intent picker = shadowOf(publish).getNextStartedActivityForResult().intent;
		shadowOf(publish).receiveResult(picker, Activity.RESULT_OK,
				new Intent().putStringArrayListExtra("select_result", new ArrayList<String>(Arrays.asList(paths))));
		settle();
	}

	/** The screen's result handed back to the one that started it. */
	private static void giveResult(Activity to, Activity from) {
		// Passes the finished screen's own intent, result code and data to the screen that started
		// it.
		shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
		settle();
	}

	/** Runs the upload service for each upload the screen started; the addresses of the stored pictures, in turn. */
	private List<String> uploadAll(int n) {
		List<String> stored = new ArrayList<String>();
		for (int i = 0; i < n; i++) {
			// A snapshot of the keys before each run. Any key added by the run is a newly stored
			// picture, and its URL is appended in run order.
			Set<String> before = new HashSet<String>(server.uploads.files.keySet());
			Intent upload = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
			Robolectric.buildIntentService(UploadService.class, upload).create().handleIntent();
			for (String path : server.uploads.files.keySet()) {
				if (!before.contains(path)) {
					stored.add("http://" + server.host() + ":" + server.httpPort() + "/files/" + path);
				}
			}
		}
		settle();
		return stored;
	}

	private static String picture(String name) throws Exception {
		File f = new File(app().getCacheDir(), name + ".jpg");
		FileOutputStream out = new FileOutputStream(f);
		// A blank 64 by 48 bitmap written as a JPEG at quality 90 into the cache directory; the
		// file's path is returned.
		Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		return f.getPath();
	}
}
