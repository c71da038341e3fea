/*
 * Drives the multi-image selector against four listed pictures: three real files with distinct
 * times and one row whose file does not exist. Each test starts the picker from a bare host
 * activity, taps grid cells by position and reads the result the picker finishes with. For the
 * preview, the browser is built by hand from the intent the picker launched, and its result is
 * handed back to the picker. The assertions show the grid holds only existing files, newest first:
 * position 0 is newest, 1 is old, 2 is older.
 */
package me.nereo.multi_image_selector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.GridView;
import android.widget.TextView;

import com.zenbetra.armeetin.AppTestBase;
import com.zenbetra.armeetin.PicManager;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

import me.nereo.multi_image_selector.bean.MISImageBean;

/** Pick pictures of the device, one at a time or several with a preview. */
public class PickImagesTest extends AppTestBase {

	private String older;
	private String old;
	private String newest;
	private Activity host;

	@Before
	public void picturesOnTheDevice() throws Exception {
		DeviceImages device = DeviceImages.install();
		// Added out of time order, so the grid's order comes from DATE_ADDED and not from
		// insertion.
		old = device.add("old", 200);
		older = device.add("older", 100);
		newest = device.add("newest", 300);
		// Newest of all by time, yet the grid has three cells, so a row whose file is missing is
		// left out.
		device.list("/gone/deleted.jpg", 400); // listed, but the file is gone
		host = Robolectric.buildActivity(Activity.class).setup().get();
	}

	private MultiImageSelectorActivity startMulti(int max) throws Exception {
		// As PublishPostActivity asks for post pictures
		Intent intent = new Intent(host, MultiImageSelectorActivity.class);
		intent.putExtra("show_camera", false);
		intent.putExtra("max_select_count", max);
		// Mode 1 is multiple selection up to max_select_count; without the camera cell, grid
		// positions match pictures directly.
		intent.putExtra("select_count_mode", 1);
		host.startActivityForResult(intent, 1);
		return next(host);
	}

	private static void tap(MultiImageSelectorActivity picker, int position) {
		GridView grid = (GridView) picker.findViewById(R.id.mis_selector_grid);
		// With a null view the click reaches the grid's item listener by position and id alone.
		grid.performItemClick(null, position, position);
	}

	private static ArrayList<String> picked(Activity picker) {
		assertTrue(picker.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
		return shadowOf(picker).getResultIntent().getStringArrayListExtra("select_result");
	}

	@Test
	public void singlePickReturnsAtOnceAndMultiPickAfterPreview() throws Exception {
		PicManager.pickImage_from_Album_New(host, PicManager.REQUEST_CODE_ALBUM);
		MultiImageSelectorActivity single = next(host);
		assertEquals(3, ((GridView) single.findViewById(R.id.mis_selector_grid)).getAdapter().getCount());
		tap(single, 1);
		// Single mode finishes on the first tap, and position 1 is old, the second newest.
		assertEquals(Arrays.asList(old), picked(single));

		MultiImageSelectorActivity multi = startMulti(9);
		tap(multi, 0);
		tap(multi, 2);
		tap(multi, 1);
		// After these taps newest and older stay checked, in that order.
		tap(multi, 1); // a second tap unchecks
		multi.findViewById(R.id.mis_selector_preview).performClick();
		Intent preview = shadowOf(multi).getNextStartedActivity();
		MISImageBrowserActivity browser = Robolectric.buildActivity(MISImageBrowserActivity.class, preview).setup().get();
		browser.findViewById(R.id.mis_select).performClick(); // drops the first one, shown first
		browser.findViewById(R.id.bottom_blur_background).performClick();
		// Robolectric does not carry results between activities by itself, so the browser's result
		// code and intent are fed to the picker's onActivityResult; the picker then finishes with
		// what the browser left checked.
		shadowOf(multi).receiveResult(preview, shadowOf(browser).getResultCode(), shadowOf(browser).getResultIntent());
		assertEquals(Arrays.asList(older), picked(multi));
	}

	@Test
	public void pickerRefusesPicturesPastTheMaximum() throws Exception {
		MultiImageSelectorActivity multi = startMulti(2);
		tap(multi, 0);
		tap(multi, 1);
		tap(multi, 2);
		// The third tap goes past the maximum of 2, so it is refused with the limit toast and the
		// pick stays newest and old.
		assertEquals(multi.getString(R.string.msg_amount_limit), ShadowToast.getTextOfLatestToast());
		multi.findViewById(R.id.mis_selector_done).performClick();
		assertEquals(Arrays.asList(newest, old), picked(multi));
	}

	@Test
	public void browserStartedPastTheLastPictureShowsTheLast() throws Exception {
		ArrayList<MISImageBean> beans = new ArrayList<MISImageBean>(Arrays.asList(
				new MISImageBean(newest, false), new MISImageBean(old, false), new MISImageBean(older, true)));
		Intent intent = new Intent(host, MISImageBrowserActivity.class);
		intent.putExtra(MISImageBrowserActivity.IMAGES, beans);
		// POSITION equals the list's size, one past the last index; the browser still opens and
		// shows the last picture, older.
		intent.putExtra(MISImageBrowserActivity.POSITION, beans.size());
		MISImageBrowserActivity browser = Robolectric.buildActivity(MISImageBrowserActivity.class, intent).setup().get();
		browser.findViewById(R.id.mis_select).performClick(); // unchecks the last one, the one shown
		browser.onBackPressed();
		// Back also sets a result: M_LIST holds the paths still checked, here none, as older was
		// the only checked one.
		assertEquals(new ArrayList<String>(), shadowOf(browser).getResultIntent().getStringArrayListExtra("M_LIST"));
	}

	@Test
	public void previewOfOnePickedPictureShowsItPicked() throws Exception {
		MultiImageSelectorActivity multi = startMulti(9);
		tap(multi, 0);
		multi.findViewById(R.id.mis_selector_preview).performClick();
		MISImageBrowserActivity browser = next(multi);
		// The count reads 1 for the single picture checked in the picker and passed on to the
		// preview.
		assertEquals("1", ((TextView) browser.findViewById(R.id.mis_select_count)).getText().toString());
	}
}
