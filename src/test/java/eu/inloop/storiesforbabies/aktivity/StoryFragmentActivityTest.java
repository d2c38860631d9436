package eu.inloop.storiesforbabies.aktivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Transformation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import eu.inloop.storiesforbabies.R;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class StoryFragmentActivityTest {

	private static final int[] LEAVES = {R.drawable.leaf_1, R.drawable.leaf_2, R.drawable.leaf_3, R.drawable.leaf_4};

	private StoryFragmentActivity activity;

	@Before
	public void pauseFrames() {
		// Without this the leaves' animators run frames without the clock moving (see NOTES).
		ShadowChoreographer.setPaused(true);
		shadowOf(StoryFragmentActivity.sndPool).clearPlayed();
	}

	/** Starts the reader as the host does and lets the first layout run. */
	private StoryFragmentActivity start(Intent intent) {
		intent.setClass(RuntimeEnvironment.getApplication(), StoryFragmentActivity.class);
		intent.putExtra("book", R.raw.animals_and_babies1).putExtra("obrazky", LEAVES);
		activity = Robolectric.buildActivity(StoryFragmentActivity.class, intent).setup().get();
		wait(100);
		return activity;
	}

	private static void wait(int millis) {
		ShadowLooper.idleMainLooper(millis, java.util.concurrent.TimeUnit.MILLISECONDS);
	}

	private View view(int id) {
		return activity.findViewById(id);
	}

	private View currentPage() {
		ViewPager pager = (ViewPager) view(R.id.pager);
		return ((android.support.v4.app.Fragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem())).getView();
	}

	private String counter() {
		return ((TextView) view(R.id.strana)).getText().toString();
	}

	private static int resId(Drawable drawable) {
		return shadowOf(drawable).getCreatedFromResId();
	}

	@Test
	public void opensTheStoryOnItsCover() {
		start(new Intent());

		assertEquals("01/5", counter());
		assertEquals("Animals and Babies", ((TextView) currentPage().findViewById(R.id.popis)).getText().toString());
		assertEquals(R.drawable.animals_and_babies_intro, resId(((ImageView) currentPage().findViewById(R.id.obrazok)).getDrawable()));
	}
}
