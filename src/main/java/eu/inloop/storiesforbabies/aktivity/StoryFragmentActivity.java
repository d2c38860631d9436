/*
 * A storybook reader screen pages through a book's pages in a ViewPager, with arrow buttons, a
 * page counter and a draggable info panel, while leaf images fall over the content. onCreate reads
 * the book id, winter flag, strip colour and leaf image ids from the launching intent, builds the
 * pager adapter and wires the listeners. It then loads the stored preferences before choosing
 * whether to start the leaves. The arrows, the counter and the pager share the pager's current
 * item: each page change refreshes the arrow state and the counter. A handler ticker adds one leaf
 * every five seconds, and each leaf removes itself when its fall ends.
 */
package eu.inloop.storiesforbabies.aktivity;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import eu.inloop.storiesforbabies.R;
import eu.inloop.storiesforbabies.ostatne.PageDefinition;
import eu.inloop.storiesforbabies.ostatne.PageFragment;
import eu.inloop.storiesforbabies.ostatne.Stories;

import java.util.Random;

public class StoryFragmentActivity extends FragmentActivity {


	/**
	 * Set while the pager is on the last page, so leaving that page can restore the normal
	 * right-arrow image.
	 */
	private boolean lastPage = false;
	/**
	 * True while the panel is slid down after a tap; dragging is refused in that state.
	 */
	private boolean animStatePanel = false;
	/**
	 * Set by a long click and cleared on finger up; only while it is set do move events drag the
	 * panel sideways.
	 */
	private boolean panelLongClick = false;
	/**
	 * Offset of the finger from the panel's left margin, recorded on touch down so the panel
	 * doesn't jump under the finger while dragged.
	 */
	private int panelTouchX = -1;
	/**
	 * Bottom margin that lifts the panel while it is being dragged.
	 */
	private int panelTopMarginMove = 40;

	private ViewPager pager;
	private ImageButton lavaSipkaBtn;
	private ImageButton pravaSipkaBtn;

    public static SoundPool sndPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);


    // Activity premenne
	private boolean backBoolean;
    private boolean infoBoolean;
    private boolean hideAnimationBoolean;
    /**
     * Colour of the bottom strip, from the intent; if the extra is absent a fixed default colour
     * int is used.
     */
    private int farba_pasiku;
    private SharedPreferences settings;
	SharedPreferences.Editor editor;
    /**
     * Drawable resource ids from the intent; each new leaf picks one of them at random.
     */
    private int[] obrazky_int;
    private boolean winter;
    private int bookId;

    private FrameLayout leavesLayout;
    /**
     * Filled with the screen size when the leaves start; it sets how far a leaf falls and how far
     * it can drift sideways.
     */
    private Rect mDisplaySize = new Rect();
    private float mScale;
    // The leaf ticker's handlers; onDestroy clears them.
    private final Handler handler = new Handler();
    private final Handler mHandler = new Handler();


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_main);
        // Uses a 16-bit window pixel format.
        getWindow().setFormat(PixelFormat.RGB_565);

        leavesLayout = (FrameLayout) findViewById(R.id.leavesLayout);

        settings = getSharedPreferences("stories_for_babies_nastavenia", MODE_PRIVATE);


		bookId = getIntent().getIntExtra("book", 0);
        winter = getIntent().getBooleanExtra("winter", false);
        farba_pasiku = getIntent().getIntExtra("farba_pasiku", -9714392);
        obrazky_int = getIntent().getIntArrayExtra("obrazky");

		Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/comic.ttf");
		((TextView) findViewById(R.id.strana)).setTypeface(tf);

		lavaSipkaBtn = (ImageButton) findViewById(R.id.sipka_lava);
		pravaSipkaBtn = (ImageButton) findViewById(R.id.sipka_prava);

		lavaSipkaBtn.setOnClickListener(lavaSipkaClick);
		pravaSipkaBtn.setOnClickListener(pravaSipkaClick);

		// The adapter turns the book id into its page definitions, which set the page count that
		// the arrows and counter rely on.
		FragmentAdapter adapter = new FragmentAdapter(getApplicationContext(), getSupportFragmentManager(), bookId);

		// Instanciate a ViewPager and a PagerAdapter.
		pager = (ViewPager) findViewById(R.id.pager);
		pager.setAdapter(adapter);
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int arg0) {
				// Arrow state must be refreshed on every page change, whether it comes from a
				// swipe or an arrow tap.
				obnovSipky();
				obnovStranu();
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}

		});

		// Keeps the arrows drawn above the pager.
		findViewById(R.id.sipky).bringToFront();

		lavaSipkaBtn.setEnabled(false);
		// Passing null still makes the arrow container clickable, so taps on it are consumed
		// rather than reaching the pager beneath.
		findViewById(R.id.sipky).setOnClickListener(null);
		findViewById(R.id.panel).setOnClickListener(panelClick);
		findViewById(R.id.panel).setOnLongClickListener(panelOnLongClick);
		findViewById(R.id.panel).setOnTouchListener(panelOnTouch);
		obnovStranu();
        // Must run before the check below, because that check reads hideAnimationBoolean, which
        // this loads.
        naplnPremenne();

        // Leaves fall only on HONEYCOMB_MR2 or later and when the stored "animations" setting is
        // false.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB_MR2 && !hideAnimationBoolean)
            {
            mScale = getResources().getInteger(R.integer.velkost_skalovania);
            startLeavesAnimation();
        } else
            {
            // On the other path the setting is stored as true, so later launches load
            // hideAnimationBoolean as true.
            editor = settings.edit();
            editor.putBoolean("animations", true);
            editor.commit();
        }

    }

    // ================================================================================ FallingLeaves

    private void startLeavesAnimation() {
        Display display = this.getWindowManager().getDefaultDisplay();
        display.getRectSize(mDisplaySize);

        // The ticker reposts itself every 5 s until onDestroy removes it.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mAnimationHandler.sendEmptyMessage(1);
                handler.postDelayed(this, 5000); // new leaf every 5s
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mHandler.removeCallbacksAndMessages(null);
        handler.removeCallbacksAndMessages(null);
        mAnimationHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Each message inflates one leaf from a random entry of obrazky_int and starts its fall.
     */
    private Handler mAnimationHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Random randomGenerator = new Random();

            int random = randomGenerator.nextInt(obrazky_int.length);

            int aLeaf = obrazky_int[random];

            Drawable leafDrawable = getResources().getDrawable(aLeaf);
            final ImageView aniView = (ImageView) LayoutInflater.from(StoryFragmentActivity.this).inflate(R.layout.ani_image_view, null);
            aniView.setImageDrawable(leafDrawable);
            leavesLayout.addView(aniView);

            FrameLayout.LayoutParams animationLayout = (FrameLayout.LayoutParams) aniView.getLayoutParams();
            // Scaled by mScale: with mScale 2 the leaf is 120 by 120 pixels and starts 300 pixels
            // above the top edge, out of sight.
            animationLayout.setMargins(0, (int) (-150 * mScale), 0, 0);
            animationLayout.width = (int) (60 * mScale);
            animationLayout.height = (int) (60 * mScale);

            startAnimation(aniView);
        }
    };

    /**
     * One ten-second accelerating fall per leaf, with rotation and sideways drift scaled by the
     * same progress value.
     */
    private void startAnimation(final ImageView aniView) {

        // The leaf is not laid out yet, so its centre comes from the size set in its layout params.
        aniView.setPivotX(aniView.getLayoutParams().width / 2);
        aniView.setPivotY(aniView.getLayoutParams().height / 2);

        // The start delay is only 0 to 9 ms.
        long startTime = new Random().nextInt(10);

        ValueAnimator animator = ValueAnimator.ofFloat(0.0f, 1.0f);
        animator.setDuration(10000);
        animator.setInterpolator(new AccelerateInterpolator());

        animator.setStartDelay(startTime);

        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            // Math.random() * 101 + 50, truncated, gives a total turn of 50 to 150 degrees.
            int angle = (int) (Math.random() * (150 - 50 + 1) + 50);
            // Sideways target in [0, screen width); the shift of 40 below lets a leaf also drift
            // slightly left.
            int movex = new Random().nextInt(mDisplaySize.right);

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float progress = (Float) animation.getAnimatedValue();

                aniView.setRotation(angle * progress);

                aniView.setTranslationX((movex - 40) * progress);
                // At progress 1 the leaf has moved the screen height plus its start offset, so a
                // leaf starting at -300 ends just below the bottom edge.
                aniView.setTranslationY((mDisplaySize.bottom + 150 * mScale) * progress);
            }
        });

        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // Removing the finished leaf keeps leavesLayout from growing; at one leaf per 5 s
                // and 10 s per fall, about two are on screen at once.
                ViewGroup viewGroup = (ViewGroup) aniView.getParent();

                viewGroup.removeView(aniView);
                viewGroup.refreshDrawableState();

            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        });

        animator.start();
    }

    // ================================================================================ FallingLeaves

    private void naplnPremenne()
        {
        settings = getSharedPreferences("stories_for_babies_nastavenia", MODE_PRIVATE);

        // Missing keys fall back to these defaults: exit confirmation on, panel shown and
        // animations on.
        backBoolean = settings.getBoolean("back_button", true);
        infoBoolean = settings.getBoolean("info_panel", false);
        hideAnimationBoolean = settings.getBoolean("animations", false);

        if (infoBoolean) { findViewById(R.id.panel).setVisibility(View.GONE); }

        findViewById(R.id.pasikDole).setBackgroundColor(farba_pasiku);

        if (winter) { findViewById(R.id.panelObrazok).setBackgroundResource(R.drawable.panelzima); }
    }

	// ################################################################ LISTENERS

	private View.OnLongClickListener panelOnLongClick = new View.OnLongClickListener() {
		@Override
		public boolean onLongClick(View v) {
			// Long clicks are ignored while the panel is slid down, so it can't be dragged then.
			if (animStatePanel == false) {
				panelLongClick = true;

				FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) v.getLayoutParams();
				params.bottomMargin = panelTopMarginMove;

				v.setLayoutParams(params);

			} else {
				return false;
			}
			return true;
		}
	};

	private View.OnTouchListener panelOnTouch = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {

			// Returning false on down and up lets the same gestures still reach the click and
			// long-click listeners.
			switch (event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:

				int x = (int) event.getRawX();
				// Example: left margin 100 and finger at raw x 130 give 30; a move to raw x 300
				// then sets the left margin to 270.
				panelTouchX = x - ((FrameLayout.LayoutParams) v.getLayoutParams()).leftMargin;
				break;
			case MotionEvent.ACTION_UP:
				panelLongClick = false;

				FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) v.getLayoutParams();
				// Only the lift is undone on release; the new left margin stays.
				params.bottomMargin = 0;

				v.setLayoutParams(params);
				break;
			case MotionEvent.ACTION_MOVE:
				if (panelLongClick) {
					int posXAbs = (int) event.getRawX();
					int posXMove = posXAbs - panelTouchX;

					// A move is applied only if the panel stays fully on screen, with its left
					// margin between 0 and the screen width minus the panel width.
					if (posXMove > 0 && posXMove < v.getResources().getDisplayMetrics().widthPixels - v.getWidth()) {
						FrameLayout.LayoutParams mParams = (FrameLayout.LayoutParams) v.getLayoutParams();
						mParams.leftMargin = posXMove;

						v.setLayoutParams(mParams);
						return true;
					}
				}
				break;
			}

			return false;
		}
	};

	private View.OnClickListener panelClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (!animStatePanel) {
				// Slides down by two thirds of the panel's height: a 90-pixel panel moves 60
				// pixels and leaves 30 showing.
				TranslateAnimation transAnim = new TranslateAnimation(0, 0, 0, v.getHeight() - (v.getHeight() / 3));
				transAnim.setDuration(250);
				// Fill-after keeps the slid position drawn; the layout position itself doesn't
				// change.
				transAnim.setFillAfter(true);
				v.startAnimation(transAnim);

				animStatePanel = true;
			} else {
				TranslateAnimation transAnim = new TranslateAnimation(0, 0, v.getHeight() - (v.getHeight() / 3), 0);
				transAnim.setDuration(250);
				transAnim.setFillAfter(true);
				v.startAnimation(transAnim);

				animStatePanel = false;
			}

		}
	};

	private View.OnClickListener lavaSipkaClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int pozicia = pager.getCurrentItem() - 1;
			pager.setCurrentItem(pozicia);

		}
	};

	private View.OnClickListener pravaSipkaClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int pozicia = pager.getCurrentItem() + 1;
			// On the last page the right arrow finishes the screen instead of paging; its image is
			// swapped to a back arrow there.
			if (!(pozicia < pager.getAdapter().getCount())) {
				finish();
			} else {
				pager.setCurrentItem(pozicia);
			}

		}
	};

	// ////////////////////////////////////////////////////// METHODS

	private void obnovStranu() {

		TextView pocetStranCtrl = (TextView) findViewById(R.id.strana);

		int currentPage = pager.getCurrentItem() + 1;
		// Shown page is one-based and zero-padded: item 2 of 12 pages shows as "03/12".
		String newText = String.format("%02d/%d", currentPage, pager.getAdapter().getCount());
		pocetStranCtrl.setText(newText);
	}

	private void obnovSipky() {
		int currPage = pager.getCurrentItem();

		// The left arrow starts disabled in onCreate and is enabled only past the first page.
		if (currPage > 0) {
			if (lastPage) {
				lastPage = false;
				pravaSipkaBtn.setBackgroundResource(R.drawable.sipkabtn_prava);
			}
			lavaSipkaBtn.setEnabled(true);
		} else {
			lavaSipkaBtn.setEnabled(false);
		}

		// True when the pager is on its last item.
		if (currPage >= pager.getAdapter().getCount() - 1) {
			lastPage = true;
			pravaSipkaBtn.setBackgroundResource(R.drawable.sipkabtn_prava_back);
		} else {
			pravaSipkaBtn.setEnabled(true);
		}
	}

	@Override
	public void onBackPressed() {
		// backBoolean defaults to true, so by default Back asks for confirmation; "No" just closes
		// the dialog.
		if (backBoolean) {
			new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_alert).setTitle(getString(R.string.dialog_exit)).setMessage(getString(R.string.dialog_really_exit)).setPositiveButton("Yes", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					StoryFragmentActivity.this.finish();
				}
			}).setNegativeButton("No", null).show();
		} else {
			finish();
		}
	}

	// ////////////////////////////////////////////////////// CLASSES

	public static class FragmentAdapter extends FragmentStatePagerAdapter {
		/**
		 * Static, so it is shared by all adapters and holds the definitions of the most recently
		 * built one.
		 */
		private static PageDefinition[] definitions;

		public FragmentAdapter(final Context ctx, FragmentManager fm, final int bookId) {
			super(fm);
			Stories stories = new Stories(ctx);
			definitions = stories.GetStory(bookId);
		}

		@Override
		public Fragment getItem(int position) {
			PageFragment f = new PageFragment();
			Bundle args = new Bundle();
			// The definition travels in the fragment's arguments, which are kept when the state
			// adapter destroys and recreates pages.
			args.putSerializable("definition", definitions[position]);
			f.setArguments(args);
			return f;
		}

		@Override
		public int getCount() {

			return definitions.length;
		}

	}
}
