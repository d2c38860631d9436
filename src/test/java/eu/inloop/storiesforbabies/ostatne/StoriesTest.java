/*
 * Feeds Stories.GetStory a story text given as a string. It wraps the application context so that
 * every openRawResource call returns that string, whatever the id. The tests pin down the line
 * format "text|picture|layout": lines that are comments, blank or too short are skipped, missing
 * parts give -1 or null, and the sound is picked from the picture's name.
 */
package eu.inloop.storiesforbabies.ostatne;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;

import eu.inloop.storiesforbabies.R;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StoriesTest {

	/** Reads the given story text as if it were a raw resource of the app. */
	private static PageDefinition[] story(final String text) {
		Context app = RuntimeEnvironment.getApplication();
		Resources appResources = app.getResources();
		// Shares the app's assets, display metrics and configuration, so everything except
		// openRawResource behaves as in the app.
		final Resources resources = new Resources(appResources.getAssets(), appResources.getDisplayMetrics(), appResources.getConfiguration()) {
			@Override
			public InputStream openRawResource(int id) {
				// getBytes uses the platform's default charset. That is enough for the plain ASCII
				// texts used here.
				return new ByteArrayInputStream(text.getBytes());
			}
		};
		// The id passed to GetStory is ignored by the override, so any raw id works.
		return new Stories(new ContextWrapper(app) {
			@Override
			public Resources getResources() {
				return resources;
			}
		}).GetStory(R.raw.animals_and_babies1);
	}

	@Test
	public void skipsCommentsBlankAndMalformedLines() {
		// Six lines yield only two pages: the comment, the empty line, the blank line and the
		// two-field line are dropped. The layout field "front" selects page_te_front_layout, and
		// "0" selects page_te_0_layout.
		PageDefinition[] pages = story("// a comment|sheep2|0\n\n   \nCover|animals_and_babies_intro|front\ntext|sheep2\nLast|farma|0\n");

		assertEquals(2, pages.length);
		assertEquals("Cover", pages[0].text);
		assertEquals(R.layout.page_te_front_layout, pages[0].layout);
		assertEquals("Last", pages[1].text);
		assertEquals(R.layout.page_te_0_layout, pages[1].layout);
	}

	@Test
	public void missingPictureSoundOrTextGiveMinusOneOrNull() {
		// An unknown picture name gives -1 for both image and sound. An empty text field gives
		// null, and farma has a picture but no sound.
		PageDefinition[] pages = story("No picture|no_such_picture|0\n|farma|0\n");

		assertEquals(-1, pages[0].image);
		assertEquals(-1, pages[0].sound);
		assertEquals(R.drawable.farma, pages[1].image);
		assertEquals(-1, pages[1].sound);
		assertNull(pages[1].text);
	}

	@Test
	public void soundNameIsTakenFromThePictureName() {
		PageDefinition[] pages = story("a|sheep2|0\nb|kacky|0\nc|cowzima|0\n");

		// "sheep2" loses its digit and "sheep" maps to "ovca"; the others map whole.
		assertEquals(R.raw.ovca, pages[0].sound);
		assertEquals(R.raw.kacka, pages[1].sound);
		assertEquals(R.raw.cow, pages[2].sound);
	}
}
