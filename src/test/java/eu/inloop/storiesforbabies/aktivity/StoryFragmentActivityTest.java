/*
 * Robolectric tests that start StoryFragmentActivity through its controller with the
 * animals_and_babies1 book and four leaf drawables. Frames are paused and the clock is moved on in
 * 10 ms steps, so timed effects such as falling leaves, the long press and panel animations happen
 * only when a test calls wait. The tests check the page counter and arrows, the panel's slide and
 * drag, the back dialog and its preference, how preferences and extras change the screen, the leaf
 * timing, and sound playback.
 */
package eu.inloop.storiesforbabies.aktivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Transformation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import eu.inloop.storiesforbabies.R;

import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class StoryFragmentActivityTest {

	private static final int[] LEAVES = {R.drawable.leaf_1, R.drawable.leaf_2, R.drawable.leaf_3, R.drawable.leaf_4};

	private ActivityController<StoryFragmentActivity> controller;
	private StoryFragmentActivity activity;

	@Before
	public void pauseFrames() {
		// Without this the leaves' animators run frames without the clock moving (see NOTES).
		ShadowChoreographer.setPaused(true);
		// The sound pool is static on the activity, so its played list would carry over from
		// earlier tests unless it is cleared here.
		shadowOf(StoryFragmentActivity.sndPool).clearPlayed();
	}

	/** Starts the reader as the host does and lets the first layout run. */
	private void start(Intent intent) {
		intent.setClass(RuntimeEnvironment.getApplication(), StoryFragmentActivity.class);
		// "book" is the raw story resource and "obrazky" the drawables a falling leaf is picked
		// from.
		intent.putExtra("book", R.raw.animals_and_babies1).putExtra("obrazky", LEAVES);
		controller = Robolectric.buildActivity(StoryFragmentActivity.class, intent).setup();
		activity = controller.get();
		// Ten 10 ms steps, enough for the first layout and the first leaf to appear.
		wait(100);
	}

	/** Moves the clock on in frame-sized steps, so that animations run frame by frame. */
	private static void wait(int millis) {
		// Steps are whole 10 ms, so a value that is not a multiple rounds up; wait(5) still moves
		// the clock 10 ms.
		for (int i = 0; i < millis; i += 10) {
			ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
		}
	}

	private View view(int id) {
		return activity.findViewById(id);
	}

	private View currentPage() {
		ViewPager pager = (ViewPager) view(R.id.pager);
		// Asks the pager's adapter for the item at the current position and takes that fragment's
		// view, which holds the page's own picture and text.
		return ((Fragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem())).getView();
	}

	private String counter() {
		return ((TextView) view(R.id.strana)).getText().toString();
	}

	private static int resId(Drawable drawable) {
		// The shadow keeps the resource id a drawable was loaded from, so tests compare drawables
		// by id.
		return shadowOf(drawable).getCreatedFromResId();
	}

	@Test
	public void opensTheStoryOnItsCover() {
		start(new Intent());

		// The book has five pages, and the page number is padded to two digits.
		assertEquals("01/5", counter());
		assertEquals("Animals and Babies", ((TextView) currentPage().findViewById(R.id.popis)).getText().toString());
		assertEquals(R.drawable.animals_and_babies_intro, resId(((ImageView) currentPage().findViewById(R.id.obrazok)).getDrawable()));
	}

	@Test
	public void arrowsTurnPagesAndTheLastOneCloses() {
		start(new Intent());
		View lava = view(R.id.sipka_lava);
		View prava = view(R.id.sipka_prava);
		assertFalse(lava.isEnabled());

		prava.performClick();
		assertEquals("02/5", counter());
		assertTrue(lava.isEnabled());
		lava.performClick();
		assertEquals("01/5", counter());
		assertFalse(lava.isEnabled());

		// From page 1, four clicks reach page 5, the last one.
		for (int i = 0; i < 4; i++) {
			prava.performClick();
		}
		assertEquals("05/5", counter());
		// Only on the last page does the right arrow get its back background; stepping left
		// restores the plain one.
		assertEquals(R.drawable.sipkabtn_prava_back, resId(prava.getBackground()));
		lava.performClick();
		assertEquals(R.drawable.sipkabtn_prava, resId(prava.getBackground()));
		// This click goes from page 4 back to the last page. Only a further click on the last page
		// finishes the activity.
		prava.performClick();
		assertFalse(activity.isFinishing());
		prava.performClick();
		assertTrue(activity.isFinishing());
	}

	/** Where the panel's slide animation ends, in px down. */
	private static float slideEnd(View panel) {
		// Zero sizes are enough, since only the vertical translation is read. Sampling at 0 and
		// then at 1000 ms reads the transform the animation ends in, provided it runs no longer
		// than that.
		Transformation t = new Transformation();
		panel.getAnimation().initialize(0, 0, 0, 0);
		panel.getAnimation().getTransformation(0, t);
		panel.getAnimation().getTransformation(1000, t);
		float[] values = new float[9];
		t.getMatrix().getValues(values);
		return values[android.graphics.Matrix.MTRANS_Y];
	}

	private static void touch(View v, int action, float x) {
		v.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, 10, 0));
	}

	@Test
	public void panelSlidesOnTapAndIsDraggedAfterLongPress() {
		start(new Intent());
		View panel = view(R.id.panel);
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) panel.getLayoutParams();

		panel.performClick();
		// The tap slides the panel down until a third of its height is left showing. For example,
		// a height of 300 gives 200 px, with a tolerance of 0.5.
		assertEquals(panel.getHeight() - panel.getHeight() / 3, slideEnd(panel), 0.5f);
		// A long click made this way is not consumed and does not lift the panel.
		assertFalse(panel.performLongClick());
		assertEquals(0, params.bottomMargin);
		panel.performClick();
		assertEquals(0, slideEnd(panel), 0.5f);

		touch(panel, MotionEvent.ACTION_DOWN, 10);
		// Holding the touch for 1000 ms counts as a long press. It lifts the panel by a 40 px
		// bottom margin.
		wait(1000);
		assertEquals(40, params.bottomMargin);
		// Moving from x 10 to x 60 moves the left margin by the 50 px difference.
		touch(panel, MotionEvent.ACTION_MOVE, 60);
		assertEquals(50, params.leftMargin);
		// Moving left to x 5 leaves the left margin at 50.
		touch(panel, MotionEvent.ACTION_MOVE, 5);
		assertEquals(50, params.leftMargin);
		// Letting go drops the panel back down but keeps its horizontal position.
		touch(panel, MotionEvent.ACTION_UP, 60);
		assertEquals(0, params.bottomMargin);
		assertEquals(50, params.leftMargin);
	}

	@Test
	public void backAsksFirstByDefault() {
		start(new Intent());

		activity.onBackPressed();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		// The negative button only closes the dialog, while the positive button finishes the
		// activity.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		wait(100);
		assertFalse(activity.isFinishing());

		activity.onBackPressed();
		dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		wait(100);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void backClosesAtOnceWhenThePreferenceIsOff() {
		// With "back_button" false in the app's preferences file, back finishes without any
		// dialog.
		RuntimeEnvironment.getApplication().getSharedPreferences("stories_for_babies_nastavenia", Context.MODE_PRIVATE).edit()
				.putBoolean("back_button", false).commit();
		start(new Intent());

		activity.onBackPressed();
		assertNull(ShadowAlertDialog.getLatestDialog());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void preferencesAndExtrasShapeTheReader() {
		// With "info_panel" and "animations" both true, the test expects the panel to be hidden
		// and no leaf to exist even after 6 s. The "winter" extra selects the panelzima
		// background, and "farba_pasiku" colours pasikDole.
		RuntimeEnvironment.getApplication().getSharedPreferences("stories_for_babies_nastavenia", Context.MODE_PRIVATE).edit()
				.putBoolean("info_panel", true).putBoolean("animations", true).commit();
		start(new Intent().putExtra("winter", true).putExtra("farba_pasiku", 0xFF2196F3));

		assertEquals(View.GONE, view(R.id.panel).getVisibility());
		assertEquals(R.drawable.panelzima, resId(view(R.id.panelObrazok).getBackground()));
		assertEquals(0xFF2196F3, ((ColorDrawable) view(R.id.pasikDole).getBackground()).getColor());
		wait(6000);
		assertEquals(0, ((ViewGroup) view(R.id.leavesLayout)).getChildCount());
	}

	@Test
	public void leavesFallEveryFiveSecondsAndGoWhenDown() {
		start(new Intent());
		ViewGroup leaves = (ViewGroup) view(R.id.leavesLayout);

		// One leaf is there right after start, and a second one comes 5 s later. About 10.1 s
		// after it appeared, the first has left the layout.
		assertEquals(1, leaves.getChildCount());
		View first = leaves.getChildAt(0);
		int leaf = resId(((ImageView) first).getDrawable());
		assertTrue(leaf == LEAVES[0] || leaf == LEAVES[1] || leaf == LEAVES[2] || leaf == LEAVES[3]);
		wait(5000);
		assertEquals(2, leaves.getChildCount());
		wait(5100);
		assertNull(first.getParent());

		// Once the reader is closed, no new leaf comes and those still falling go.
		controller.pause().stop().destroy();
		// After destroy, 10.1 s is enough for every leaf still falling to be removed, and none are
		// added.
		wait(10100);
		assertEquals(0, leaves.getChildCount());
	}

	@Test
	public void tappingAPicturePlaysItsSound() {
		start(new Intent());

		currentPage().findViewById(R.id.obrazok).performClick();
		// Tapping the cover's picture plays zvierata.
		assertTrue(shadowOf(StoryFragmentActivity.sndPool).wasResourcePlayed(R.raw.zvierata));

		shadowOf(StoryFragmentActivity.sndPool).clearPlayed();
		((ViewPager) view(R.id.pager)).setCurrentItem(4);
		// Lets the pager settle on index 4, the fifth and last page, before its picture is tapped.
		wait(100);
		currentPage().findViewById(R.id.obrazok).performClick();
		// The last page's picture plays none of these sounds.
		for (int sound : new int[] {R.raw.zvierata, R.raw.ovca, R.raw.kacka, R.raw.cow}) {
			assertFalse(shadowOf(StoryFragmentActivity.sndPool).wasResourcePlayed(sound));
		}
	}
}
