/*
 * Lets the user apply an adjustable image effect to the photo named by the launching Intent, show
 * it over a chosen background picture or solid colour, and pass the blended result on to
 * CropActivity. onCreate loads and scales the photo, caches its pixels and starts an EffectTask.
 * Every later change of strength, reverse flag or effect colour starts another EffectTask that
 * renders from the same cached pixels on a worker thread. Thumbnails in five tabs, or the colour
 * picker, replace previewBitmap, the layer shown behind the processed image. Picks past position 4
 * in the picture tabs clear canApply unless premium is active, so Done detours through
 * PremiumActivity and can resume from onActivityResult before blending.
 */
package com.ixlarel.carbon;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.msl.demo.view.TabHost;

import app.styles.Analytics;
import app.styles.BaseActivity;
import app.styles.CrashReporter;
import common.ImageEffects;
import app.styles.TypefaceProvider;

import adapter.ThumbAdapter;

import ads.AdController;

import app.media.ImageCaptureHelper;
import app.media.TextStyler;

import yuku.ambilwarna.AmbilWarnaDialog;

/**
 * Serves as its own click listener for the option bars and as the strength SeekBar's listener.
 * EffectTask reads pixels, originalBitmap, reverseEnabled and bkgColor when its background work
 * runs, not when it is started.
 */
public class EffectsActivity extends BaseActivity implements
		SeekBar.OnSeekBarChangeListener, View.OnClickListener {
	ImageView bgImageView;
	ImageView mainImageView, bkgIcon, colorIcon, reverseIcon;

	/**
	 * originalBitmap is the loaded photo and is not modified here; processedBitmap holds the last
	 * successful EffectTask output; previewBitmap is the background layer, and each time it is set
	 * it is scaled to originalBitmap's width and height.
	 */
	Bitmap originalBitmap, processedBitmap, previewBitmap;
	RelativeLayout backgroundContainer, colorContainer, centerLayout,
			tutorialLayer;
	TextView progressLabel;
	SharedPreferences prefs;
	SeekBar intensitySeekBar;
	Typeface typeface;

	private ThumbAdapter colorAdapter, splashAdapter, cityAdapter, natureAdapter,
			galaxyAdapter;
	private RecyclerView recyclerView;
	private TabHost tabHost;
	RelativeLayout mainLayout, selectBgLayout, addColorLayout, addReverseLayout;
	/**
	 * The first entry is the colour-picker cell: the pick listener compares resId against it to
	 * open the picker instead of loading a picture.
	 */
	private final int colorThumbs[] = new int[] { R.drawable.colorpickerw,
            R.drawable.colr1, R.drawable.colr2, R.drawable.colr3,
            R.drawable.colr4, R.drawable.colr5, R.drawable.colr6,
            R.drawable.colr7, R.drawable.colr8, R.drawable.colr9 };

	/**
	 * Picture lists for the other four tabs; in these tabs positions 0 to 4 are free and later
	 * positions need premium, as decided in the pick listener.
	 */
	private final int splashThumbs[] = new int[] { R.drawable.co1,
            R.drawable.co2, R.drawable.co3, R.drawable.co4, R.drawable.co5,
            R.drawable.co6, R.drawable.co7, R.drawable.co8, R.drawable.co9,
            R.drawable.co10, R.drawable.co11, R.drawable.co12, R.drawable.co13 };

	private final int cityThumbs[] = new int[] { R.drawable.c1, R.drawable.c2,
            R.drawable.c3, R.drawable.c4, R.drawable.c5, R.drawable.c6,
            R.drawable.c7, R.drawable.c8, R.drawable.c9, R.drawable.c10,
            R.drawable.c11, R.drawable.c12 };

	private final int natureThumbs[] = new int[] { R.drawable.n1, R.drawable.n2,
            R.drawable.n3, R.drawable.n4, R.drawable.n5, R.drawable.n6,
            R.drawable.n7, R.drawable.n8, R.drawable.n9, R.drawable.n10,
            R.drawable.n11, R.drawable.n12, R.drawable.n13, R.drawable.n14,
            R.drawable.n15, R.drawable.n16, R.drawable.n17, R.drawable.n18,
            R.drawable.n19 };

	private final int galaxyThumbs[] = new int[] { R.drawable.g1, R.drawable.g2,
            R.drawable.g3, R.drawable.g4, R.drawable.g5, R.drawable.g6,
            R.drawable.g7, R.drawable.g8, R.drawable.g9, R.drawable.g10,
            R.drawable.g11, R.drawable.g12 };
	/**
	 * Toggled by the reverse option and passed to renderEffect on every render.
	 */
	boolean reverseEnabled = false;
	/**
	 * ARGB values of originalBitmap, row by row, filled once in onCreate and reused by every
	 * render.
	 */
	int[] pixels;
	/**
	 * canvasHeight is the display height minus 135 dp converted to pixels; together with
	 * screenWidth it is the box the photo is loaded into.
	 */
	int screenWidth, canvasHeight;
	/**
	 * Effect colour passed to renderEffect and used as the starting colour of both pickers; the c1
	 * option sets it back to this same value.
	 */
	int bkgColor = 0xfffdfdfd;
	int tabIndex = 0;
	/**
	 * Mirrors the SeekBar value, 0 to 255, and starts at 64 to match setProgress(64) in onCreate.
	 */
	int progressValue = 64;
	/**
	 * anchorX/anchorY are where the last strength step was counted; touchX/touchY are the latest
	 * pointer position.
	 */
	float anchorX = 0, touchX = 0, anchorY = 0, touchY = 0;
	/**
	 * True between gestures so that only the first ACTION_DOWN of a gesture sets the anchor.
	 */
	boolean anchorPending = true;
	TranslateAnimation handAnimation;
	/**
	 * Written by the Done branch with the blended image just before CropActivity is started; it is
	 * public and static, so other classes can read it.
	 */
	public static Bitmap resultBitmap;
	/**
	 * canApply is false after a premium-only pick without premium, and Done checks it; pendingDone
	 * is set when Done was blocked so that onActivityResult can repeat Done.
	 */
	private boolean canApply = true;
	private boolean pendingDone = false;
	/**
	 * The three option captions, filled in onCreate; resetLabelColors and highlightLabel loop over
	 * all three, so they must not run before that.
	 */
	private TextView[] labels = new TextView[3];
	/**
	 * Stays null when the Application is not a CarbonApplication; each member access checks for
	 * null first, and a null app counts as not premium.
	 */
	private CarbonApplication app = null;
	/**
	 * Kept so onResume, onPause and onDestroy can manage the banner; set to null once premium is
	 * active.
	 */
	private AdController bannerAd = null;
	private Animation slideInAnim;
	private Animation slideOutAnim;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, otherwise Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_effect);
		setupRootView(findViewById(R.id.activity_effects));
		// Back closes an open panel first, otherwise asks before leaving
		getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
			@Override public void handleOnBackPressed() {
				// Only one panel closes per press; opening either panel hides the other, so at
				// most one is visible.
				if (backgroundContainer.getVisibility() == View.VISIBLE) {
					backgroundContainer.startAnimation(slideOutAnim);
					backgroundContainer.setVisibility(View.GONE);
				} else if (colorContainer.getVisibility() == View.VISIBLE) {
					colorContainer.startAnimation(slideOutAnim);
					colorContainer.setVisibility(View.GONE);
				} else {
					showExitDialog();
				}
			}
		});
		// Must be read before init(), which checks the tutorial flag in prefs.
		prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		if (getApplication() instanceof CarbonApplication) {
			app = (CarbonApplication) getApplication();
		}
		if (app != null) {
			bannerAd = app.ads.showBanner((ViewGroup) findViewById(R.id.bannerAdContainer), 1, true);
		}
		bgImageView = (ImageView) findViewById(R.id.bgImageView);
		mainImageView = (ImageView) findViewById(R.id.imageView);
		centerLayout = (RelativeLayout) findViewById(R.id.center_rel);
		backgroundContainer = (RelativeLayout) findViewById(R.id.background_container);
		colorContainer = (RelativeLayout) findViewById(R.id.color_container);
		intensitySeekBar = (SeekBar) findViewById(R.id.seekBar);
		// The 0 to 255 range matches the bounds the touch gesture clamps progressValue to, and 64
		// matches progressValue's starting value.
		intensitySeekBar.setMax(255);
        intensitySeekBar.setProgress(64);
        typeface = TypefaceProvider.getDefaultTypeface(this);
		TextView header = (TextView) findViewById(R.id.txtheader);
		header.setTypeface(typeface);
		TextView t1=(TextView)findViewById(R.id.txt_1);
		t1.setTypeface(typeface);
		TextView t2=(TextView)findViewById(R.id.txt_2);
		t2.setTypeface(typeface);
		TextView t3=(TextView)findViewById(R.id.txt_3);
		t3.setTypeface(typeface);
		
		
		// Get the incoming intent
		Intent i = getIntent();
		
		
		// Display size is measured before init() and the image load, because both use screenWidth
		// and the load also uses canvasHeight.
		DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        screenWidth = displaymetrics.widthPixels;
        canvasHeight = displaymetrics.heightPixels
                - TextStyler.dpToPx(EffectsActivity.this, 135);

		
		
        // init() binds the option views and the tutorial; it runs before the image load, since a
        // failed load only opens a dialog and the option views must exist either way.
        init();
        
        
		// Check if the intent had data
		try {
			// Without data the prompt dialog is shown and the activity stays open with no image;
			// the originalBitmap null checks elsewhere cover that state.
			if (i.getData() != null) {
				// Load the bitmap scaled to the canvas size
				Bitmap loadedBitmap = ImageCaptureHelper.loadBitmap(
						this, i.getData(), screenWidth, canvasHeight, new CrashReporter());
				if (loadedBitmap != null) {
					Analytics.logEvent(this, "effects_opened");
					originalBitmap = loadedBitmap;
					// One int per pixel, for example 720 x 1000 gives 720,000 entries, filled with
					// stride equal to the width.
					pixels = new int[originalBitmap.getWidth() * originalBitmap.getHeight()];
					originalBitmap.getPixels(pixels, 0, originalBitmap.getWidth(), 0, 0,
							originalBitmap.getWidth(), originalBitmap.getHeight());
					// Preview for the first cell in the list
					Bitmap background = BitmapFactory.decodeResource(getResources(),
							R.drawable.colorsplash);

					// filter false scales without bilinear filtering; the result is exactly the
					// photo's size.
					previewBitmap = Bitmap.createScaledBitmap(background,
							originalBitmap.getWidth(),
							originalBitmap.getHeight(), false);
					mainImageView.setImageBitmap(originalBitmap);
					bgImageView.setImageBitmap(previewBitmap);
					// Render the effect with the current strength
					new EffectTask().execute(intensitySeekBar.getProgress()+"");
				}
				else {
					showPhotoDialog();
				}
			}else{
				showPhotoDialog();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			new CrashReporter().report(ex, "Exception");
			showPhotoDialog();
		}

		// The listener is attached only after setProgress(64) and the first EffectTask, so that
		// initial setProgress did not reach onProgressChanged.
		intensitySeekBar.setOnSeekBarChangeListener(this);
		setupTabs();

		// These are the same three views as t1 to t3 above.
		labels[0] = (TextView) findViewById(R.id.txt_1);
		labels[1] = (TextView) findViewById(R.id.txt_2);
		labels[2] = (TextView) findViewById(R.id.txt_3);

		RelativeLayout footer = (RelativeLayout) findViewById(R.id.footer1);
		footer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View vw) {
				// prevent touch from falling through to the canvas
				return;
			}
		});

		// Integer division happens before the float conversion: a 1080 px wide screen gives 1080 /
		// 64 = 16, so each 16+ px of horizontal drag changes strength by 1.
		final float step = screenWidth / 64;
		// Define point of action for every new touch gesture
		progressLabel = (TextView) findViewById(R.id.txt_no);
		progressLabel.setText(progressValue + "");
		mainImageView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Coordinates are relative to mainImageView; only the X distance changes the
				// value, and anchorY is stored but not compared.
				touchX = event.getX();
				touchY = event.getY();
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					progressLabel.setVisibility(View.VISIBLE);
					// The anchor is set once per gesture; later ACTION_DOWN events are ignored
					// until ACTION_UP resets anchorPending.
					if (anchorPending) {
						anchorX = touchX;
						anchorY = touchY;
						anchorPending = false;
					}
					break;
				case MotionEvent.ACTION_MOVE:
					// Moving Pointer to Left Side
					if (anchorX - touchX > step) {
						// Lower bound: at 0 the value stays 0, but the anchor still moves.
						if (progressValue != 0) {
							progressValue = progressValue - 1;
						} else {
							progressValue = 0;
						}
						anchorX = touchX;
						anchorY = touchY;
						progressLabel.setText(progressValue + "");
					}

					// Moving Pointer to Right Side
					if ((touchX - anchorX) > step) {
						// Upper bound matches the SeekBar max of 255.
						if (progressValue != 255) {
							progressValue = progressValue + 1;
						} else {
							progressValue = 255;
						}
						anchorX = touchX;
						anchorY = touchY;
						progressLabel.setText(progressValue + "");
					}
					break;
				case MotionEvent.ACTION_UP:
					// setProgress triggers onProgressChanged, which shows the label again, so
					// hiding the label must come after it; one EffectTask runs per gesture, not
					// per step.
					anchorPending = true;
					intensitySeekBar.setProgress(progressValue);
					new EffectTask().execute(progressValue + "");
					progressLabel.setVisibility(View.GONE);
					break;
				}
				// Returning true consumes ACTION_DOWN, which keeps the MOVE and UP events of the
				// gesture coming to this listener.
				return true;
			}
		});
	}

	// Setting tabs
	private void setupTabs() {
		// Tab order gives indices 0 to 4, which the click listener and refreshAdapter map to the
		// same five adapters.
		tabHost = (TabHost) findViewById(R.id.tabhost_bgds);
		tabHost.addTab(getResources().getString(R.string.txt_color));
		tabHost.addTab(getResources().getString(R.string.splash));
		tabHost.addTab(getResources().getString(R.string.city));
		tabHost.addTab(getResources().getString(R.string.nature));
		tabHost.addTab(getResources().getString(R.string.space));

		tabHost.setOnTabClickListener(new TabHost.OnTabClickListener() {
			@Override
			public void onTabClick(int index, String tabText) {
				tabHost.setTabSelected(index);
				// Stored so refreshAdapter can reattach the current tab's adapter later.
				tabIndex = index;
				// Initial Tab
				if (index == 0) {
					recyclerView.setAdapter(colorAdapter);
				}

				if (index == 1) {
					recyclerView.setAdapter(splashAdapter);
				}

				if (index == 2) {
					recyclerView.setAdapter(cityAdapter);
				}

				if (index == 3) {
					recyclerView.setAdapter(natureAdapter);
				}

				if (index == 4) {
					recyclerView.setAdapter(galaxyAdapter);
				}

			}
		});

		// The tab listener reads recyclerView and the adapters only when a tab is tapped, so it
		// can be registered before they are assigned here.
		recyclerView = (RecyclerView) findViewById(R.id.bgds_recyclerview);
		LinearLayoutManager manager = new LinearLayoutManager(EffectsActivity.this);
		manager.setOrientation(LinearLayoutManager.HORIZONTAL);
		recyclerView.setLayoutManager(manager);

		// The type string given to each adapter comes back as the type argument of onThumbPicked;
		// only "color" is compared there.
		colorAdapter = new ThumbAdapter(EffectsActivity.this, colorThumbs, "color", prefs, app);
		splashAdapter = new ThumbAdapter(EffectsActivity.this, splashThumbs, "splash", prefs, app);
		cityAdapter = new ThumbAdapter(EffectsActivity.this, cityThumbs, "city", prefs, app);
		natureAdapter = new ThumbAdapter(EffectsActivity.this, natureThumbs, "nature", prefs, app);
		galaxyAdapter = new ThumbAdapter(EffectsActivity.this, galaxyThumbs, "galaxy", prefs, app);

		// Starts on the colour tab, matching tabIndex's initial 0.
		tabHost.setTabSelected(0);
		recyclerView.setAdapter(colorAdapter);

		// Applying + Loading Big Images
		ThumbAdapter.OnThumbPickListener thumbListener =
			new ThumbAdapter.OnThumbPickListener() {
				@Override
				public void onThumbPicked(int selectedPos, int resId, String type) {
					// The colour tab loads either a picture or the picker, and it always leaves
					// canApply true, so it never blocks Done.
					if (type.equals("color")) {
						if (resId != R.drawable.colorpickerw) {
							// Without a loaded image there is no size to scale the background to.
							if (originalBitmap != null) {
								Bitmap background = BitmapFactory.decodeResource(
										getResources(), resId);
							
								previewBitmap = Bitmap.createScaledBitmap(background,
										originalBitmap.getWidth(),
										originalBitmap.getHeight(), false);
								bgImageView.setImageBitmap(previewBitmap);
							}
						} else {
							// The picker starts at bkgColor, but its "colors" result replaces the
							// background preview through applyPicked and leaves bkgColor
							// unchanged.
							AmbilWarnaDialog dlog = new AmbilWarnaDialog(
                                    EffectsActivity.this, bkgColor,
									new AmbilWarnaDialog.OnAmbilWarnaListener() {
										@Override
										public void onOk(AmbilWarnaDialog dialog, int color) {
                                            dispatchPicked(EffectsActivity.this, color, "colors");
										}

										@Override
										public void onCancel(AmbilWarnaDialog dialog) {
										}
									});
							dlog.show();
						}
						canApply = true;
					} else {
						// The preview changes even for a locked pick; only Done is blocked through
						// canApply.
						if (originalBitmap != null) {
							Bitmap background = BitmapFactory.decodeResource(
									getResources(), resId);
							previewBitmap = Bitmap.createScaledBitmap(background,
									originalBitmap.getWidth(),
									originalBitmap.getHeight(), false);
							bgImageView.setImageBitmap(previewBitmap);
						}
						// Items after position 4 need premium
						boolean premium = app != null && app.isPremium();
						// Position 5, the sixth thumbnail, is the first one that needs premium;
						// for example, positions 5 to 12 of the splash list.
						if (selectedPos > 4) {
							if (premium) {
								canApply = true;
							} else {
								canApply = false;
								// Cleared so that a premium visit started from a pick does not run
								// Done automatically when it returns.
								pendingDone = false;
								Intent premiumIntent = new Intent(EffectsActivity.this, PremiumActivity.class);
								premiumIntent.putExtra("showRewardVideoDialog", false);
								premiumIntent.putExtra("rewardVideoDialogType", PremiumActivity.RewardDialogType.BACKGROUND);
								// 1234 is the same value as REQ_REWARD_VIDEO, which
								// onActivityResult checks.
								startActivityForResult(premiumIntent, 1234);
							}
						}
						else {
							canApply = true;
						}
					}
				}
		    };

		// One listener is shared by all five adapters; it tells them apart by the type argument.
		colorAdapter.setOnThumbPickListener(thumbListener);
		splashAdapter.setOnThumbPickListener(thumbListener);
		cityAdapter.setOnThumbPickListener(thumbListener);
		galaxyAdapter.setOnThumbPickListener(thumbListener);
		natureAdapter.setOnThumbPickListener(thumbListener);
	}

    /**
     * Setting the adapter again makes the RecyclerView rebind its thumbnails; called after premium
     * becomes active.
     */
    private void refreshAdapter() {

        if (tabIndex == 0) {
            recyclerView.setAdapter(colorAdapter);
        }

        if (tabIndex == 1) {
            recyclerView.setAdapter(splashAdapter);
        }

        if (tabIndex == 2) {
            recyclerView.setAdapter(cityAdapter);
        }

        if (tabIndex == 3) {
            recyclerView.setAdapter(natureAdapter);
        }

        if (tabIndex == 4) {
            recyclerView.setAdapter(galaxyAdapter);
        }

    }

	/**
	 * Shown when no usable image arrived; OK only dismisses it.
	 */
	private void showPhotoDialog() {
		AlertDialog alert = new AlertDialog.Builder(this, android.R.style.Theme_DeviceDefault_Dialog)
				.setMessage(TextStyler.styledText(this, typeface, R.string.picUpImg))
				.setPositiveButton(TextStyler.styledText(this, typeface, R.string.ok),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				}).create();
		// The window animation is set before show() so it applies when the dialog opens.
		alert.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation_;
		alert.show();
	}

    private static final int REQ_REWARD_VIDEO = 1234;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result from Reward Video/Premium Activity — entitlement only flips if premium is now active
		if (resultCode == RESULT_OK && requestCode == REQ_REWARD_VIDEO && data != null) {
			data.getSerializableExtra("rewardVideoDialogType");
			// Entitlement is read from app, not from the result extras, so canApply is restored
			// only if premium is actually active now.
			if (app != null && app.isPremium()) {
				app.ads.setPremium(app.isPremium());
				refreshAdapter();
				canApply = true;
				if (pendingDone) {
					// performClick re-enters the Done branch of onClick; canApply is now true, so
					// it goes on to the blend.
					findViewById(R.id.btn_done).performClick();
				}
			}
		}
	}

	// ColorPickerDialog Listener Event for "Background Button"
	@Override
	public void onClick(View v) {
		// The btn_bkdColor and btn_bck checks are separate ifs; from btn_done onward the checks
		// form one else-if chain.
		if (v.getId() == R.id.btn_bkdColor) {

			AmbilWarnaDialog dlog = new AmbilWarnaDialog(this, bkgColor, new AmbilWarnaDialog.OnAmbilWarnaListener() {
                @Override
                public void onOk(AmbilWarnaDialog dialog, int color) {
                    // The "bkg" target sets bkgColor and re-renders with the current strength.
                    dispatchPicked(EffectsActivity.this, color, "bkg");
                }

                @Override
                public void onCancel(AmbilWarnaDialog dialog) {
                }
            });
			dlog.show();
		}

		// Handle Back Button
		if (v.getId() == R.id.btn_bck) {
			// Goes through the dispatcher so the same callback closes panels or shows the exit
			// dialog.
			getOnBackPressedDispatcher().onBackPressed();
		}

		// Handle Done Button : Create Bitmap to Crop
		if (v.getId() == R.id.btn_done) {
            // Panels and highlights are reset before the premium check, so the UI resets even when
            // Done is blocked.
            if (backgroundContainer.getVisibility() == View.VISIBLE) {
                backgroundContainer.startAnimation(slideOutAnim);
                backgroundContainer.setVisibility(View.GONE);
            }

            if (colorContainer.getVisibility() == View.VISIBLE) {
                colorContainer.startAnimation(slideOutAnim);
                colorContainer.setVisibility(View.GONE);
            }

            selectBgLayout.setBackgroundResource(R.drawable.trans);
            addColorLayout.setBackgroundResource(R.drawable.trans);
            addReverseLayout.setBackgroundResource(R.drawable.trans);

            bkgIcon.setBackgroundResource(R.drawable.bkgw);
            colorIcon.setBackgroundResource(R.drawable.colorw);
            reverseIcon.setBackgroundResource(R.drawable.revercw);
            resetLabelColors();

		// A blocked Done opens PremiumActivity and sets pendingDone so a successful return repeats
		// Done.
		if (!canApply) {
				Intent premiumIntent = new Intent(EffectsActivity.this, PremiumActivity.class);
				premiumIntent.putExtra("showRewardVideoDialog", false);
				premiumIntent.putExtra("rewardVideoDialogType", PremiumActivity.RewardDialogType.BACKGROUND);
				startActivityForResult(premiumIntent, 1234);
				pendingDone = true;
				return;
			}
			// Does nothing when no render has finished yet or no background exists.
			if (processedBitmap != null && previewBitmap != null) {
				// Blend the background and the processed bitmap together
				resultBitmap = ImageEffects.blend(previewBitmap, processedBitmap);
				startActivity(new Intent(EffectsActivity.this, CropActivity.class));
			}
		}
		// Handle Pick Background Option
		else if (v.getId() == R.id.select_backgnd) {

			// Opening the background panel hides the colour panel; tapping again while it is open
			// closes it and clears the highlights.
			highlightLabel(R.id.txt_1);
			colorContainer.setVisibility(View.GONE);

			// Initial State
			if (backgroundContainer.getVisibility() == View.GONE) {
				backgroundContainer.setVisibility(View.VISIBLE);
				backgroundContainer.startAnimation(slideInAnim);

                selectBgLayout.setBackgroundResource(R.drawable.overlay);
                addColorLayout.setBackgroundResource(R.drawable.trans);
                addReverseLayout.setBackgroundResource(R.drawable.trans);

                bkgIcon.setBackgroundResource(R.drawable.bkgc);
                colorIcon.setBackgroundResource(R.drawable.colorw);
                reverseIcon.setBackgroundResource(R.drawable.revercw);

            } else {
                backgroundContainer.startAnimation(slideOutAnim);
                backgroundContainer.setVisibility(View.GONE);
                resetBackgrounds();
            }
        }
        // Handle Add Color Option
        else if (v.getId() == R.id.add_color) {

            // Mirror of the background option: it hides the background panel and toggles the
            // colour panel.
            backgroundContainer.setVisibility(View.GONE);

            highlightLabel(R.id.txt_2);
            if (colorContainer.getVisibility() == View.GONE) {
                colorContainer.setVisibility(View.VISIBLE);
                colorContainer.startAnimation(slideInAnim);

                selectBgLayout.setBackgroundResource(R.drawable.trans);
                addColorLayout.setBackgroundResource(R.drawable.overlay);
                addReverseLayout.setBackgroundResource(R.drawable.trans);

                bkgIcon.setBackgroundResource(R.drawable.bkgw);
                colorIcon.setBackgroundResource(R.drawable.colorc);
                reverseIcon.setBackgroundResource(R.drawable.revercw);
            } else {
                colorContainer.startAnimation(slideOutAnim);
                colorContainer.setVisibility(View.GONE);
                resetBackgrounds();
            }
        }
        // Handle Reverse Option
        else if (v.getId() == R.id.add_reverse) {
            // The caption is highlighted even without an image, but reverse toggles and re-renders
            // only when originalBitmap exists.
            highlightLabel(R.id.txt_3);

            backgroundContainer.setVisibility(View.GONE);
            colorContainer.setVisibility(View.GONE);

            if (originalBitmap != null) {
                if (reverseEnabled) {
                    // Turning reverse off clears the highlights; both paths re-render with the
                    // current SeekBar strength.
                    resetBackgrounds();
                    reverseEnabled = false;
                    new EffectTask().execute(intensitySeekBar.getProgress() + "");
                } else {
                    selectBgLayout.setBackgroundResource(R.drawable.trans);
                    addColorLayout.setBackgroundResource(R.drawable.trans);
                    addReverseLayout.setBackgroundResource(R.drawable.overlay);

                    bkgIcon.setBackgroundResource(R.drawable.bkgw);
                    colorIcon.setBackgroundResource(R.drawable.colorw);
                    reverseIcon.setBackgroundResource(R.drawable.reverc);
                    reverseEnabled = true;
                    new EffectTask().execute(intensitySeekBar.getProgress() + "");
                }
            }
        } // Handle Color Selection
        else if (v.getId() == R.id.c1) {
            // Options c1 to c9 each set bkgColor and re-render at the current strength; c1
            // restores the default colour.
            bkgColor = 0xfffdfdfd;
            new EffectTask().execute(intensitySeekBar.getProgress() + "");
        } else if (v.getId() == R.id.c2) {
            bkgColor = Color.parseColor("#ff8500");
            new EffectTask().execute(intensitySeekBar.getProgress() + "");
        } else if (v.getId() == R.id.c3) {
            bkgColor = Color.parseColor("#83ff49");
            new EffectTask().execute(intensitySeekBar.getProgress() + "");
        } else if (v.getId() == R.id.c4) {
            bkgColor = Color.parseColor("#ff55bf");
            new EffectTask().execute(intensitySeekBar.getProgress() + "");
        } else if (v.getId() == R.id.c5) {
            bkgColor = Color.parseColor("#33f1ff");
            new EffectTask().execute(intensitySeekBar.getProgress() + "");
        } else if (v.getId() == R.id.c6) {
            bkgColor = Color.parseColor("#f8e702");
            new EffectTask().execute(intensitySeekBar.getProgress() + "");
        } else if (v.getId() == R.id.c7) {
            bkgColor = Color.parseColor("#c82d19");
            new EffectTask().execute(intensitySeekBar.getProgress() + "");
        } else if (v.getId() == R.id.c8) {
            bkgColor = Color.parseColor("#622046");
            new EffectTask().execute(intensitySeekBar.getProgress() + "");
        } else if (v.getId() == R.id.c9) {
            bkgColor = Color.parseColor("#0168ea");
            new EffectTask().execute(intensitySeekBar.getProgress() + "");
        }
    }

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {

		// While dragging only the label updates; rendering waits for onStopTrackingTouch.
		if (seekBar.getId() == R.id.seekBar) {
			progressLabel.setVisibility(View.VISIBLE);
			progressLabel.setText(seekBar.getProgress() + "");
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		if (seekBar.getId() == R.id.seekBar) {
			progressLabel.setText(seekBar.getProgress() + "");
			// Keeps progressValue in sync so the next touch gesture continues from the SeekBar
			// value; this gives one render per drag.
			progressValue = seekBar.getProgress();
			new EffectTask().execute(seekBar.getProgress() + "");
			progressLabel.setVisibility(View.GONE);
		}
	}

	// AsyncTask to Process Bitmap
	private class EffectTask extends AsyncTask<String, Integer, Bitmap> {

		/**
		 * doInBackground stores its output here; onPostExecute uses its own result parameter.
		 */
		Bitmap result = null;
		ProgressDialog progress;

		// onPreExecute ( Setup Dialog )
		@Override
		protected void onPreExecute() {
			// Each task shows its own non-cancelable dialog, which blocks input until that render
			// finishes.
			progress = new ProgressDialog(EffectsActivity.this);
			progress.setMessage(getResources().getString(R.string.plzwait));
			progress.setCancelable(false);
			progress.show();
		}

		// doInBackground ( Process Bitmap )
		@Override
		protected Bitmap doInBackground(String... value) {
			// Callers pass the strength as a decimal string.
			int strength = Integer.parseInt(value[0]);
			try {
				// Failures are reported and leave result null.
				result = TypefaceProvider.renderEffect(pixels, originalBitmap, strength, reverseEnabled, bkgColor);
			} catch (Exception e) {
				e.printStackTrace();
				new CrashReporter().report(e, "Exception");
			}
			return result;
		}

		// onPostExecute ( Show the processed bitmap and close the dialog )
		@Override
		protected void onPostExecute(Bitmap result) {
			// A null result keeps the previously shown image and processedBitmap.
			if (result != null) {
				processedBitmap = result;
				mainImageView.setImageBitmap(result);
			}
			// The dialog is dismissed whether or not rendering succeeded.
			progress.dismiss();

		}
	}

	// Check if user selects Exit action, if he/she hasn't saved his/her work
	public void showExitDialog() {
		// Exit confirmation shown by back when no panel is open.
		final Dialog dialog = new Dialog(EffectsActivity.this,
				R.style.MyAlertDialogStyle);
		dialog.setContentView(R.layout.exitalert_dialog);
		dialog.setCancelable(true);
		try {
			// The native ad is shown only without premium; an exception there is reported and the
			// dialog still opens.
			if (app != null && !app.isPremium()) {
			app.ads.showNativeAd(
			        dialog.findViewById(R.id.frameLayout), 1, true);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			new CrashReporter().report(ex, "Exception");
		}
		((TextView) dialog.findViewById(R.id.header_text)).setTypeface(typeface);
		((TextView) dialog.findViewById(R.id.msg)).setTypeface(typeface);
		((Button) dialog.findViewById(R.id.yes)).setTypeface(typeface);
		((Button) dialog.findViewById(R.id.no)).setTypeface(typeface);

		((TextView) dialog.findViewById(R.id.header_text)).setText(getResources()
				.getString(R.string.unsaved_work));
		((TextView) dialog.findViewById(R.id.msg)).setText(getResources()
				.getString(R.string.leavepage_alert));
		((Button) dialog.findViewById(R.id.yes)).setText(getResources()
				.getString(R.string.yes1));
		((Button) dialog.findViewById(R.id.no)).setText(getResources()
				.getString(R.string.no));

		dialog.findViewById(R.id.yes).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						// Yes closes the dialog and finishes the activity; No only closes the
						// dialog.
						dialog.dismiss();
						finish();
					}
				});
		dialog.findViewById(R.id.no).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						dialog.dismiss();
					}
				});

		dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation_;
		dialog.show();
	}

    /**
     * Package-level accessors like this one expose private state to other classes in the package.
     */
    static CarbonApplication getApp(EffectsActivity a) { return a.app; }

    // Reset all label colors
    public void resetLabelColors() {
        // Sets all three captions back to white.
        for (TextView tv : labels) {
            tv.setTextColor(getResources().getColor(R.color.white));
        }
    }

    // Reset the option backgrounds, icons and labels
    private void resetBackgrounds() {
        // Restores the unselected background, icons and caption colours of all three options.
        selectBgLayout.setBackgroundResource(R.drawable.trans);
        addColorLayout.setBackgroundResource(R.drawable.trans);
        addReverseLayout.setBackgroundResource(R.drawable.trans);
        bkgIcon.setBackgroundResource(R.drawable.bkgw);
        colorIcon.setBackgroundResource(R.drawable.colorw);
        reverseIcon.setBackgroundResource(R.drawable.revercw);
        resetLabelColors();
    }

    /**
     * Same logic as the back callback, reachable through handleBackPress.
     */
    private void hideOpenPanel() {
        if (backgroundContainer.getVisibility() == View.VISIBLE) {
            backgroundContainer.startAnimation(slideOutAnim);
            backgroundContainer.setVisibility(View.GONE);
        } else if (colorContainer.getVisibility() == View.VISIBLE) {
            colorContainer.startAnimation(slideOutAnim);
            colorContainer.setVisibility(View.GONE);
        } else {
            showExitDialog();
        }
    }

    /**
     * Binds the option bars, loads the panel animations, wires the tap-outside handler and shows
     * the tutorial on first use.
     */
    private void init() {
        bkgIcon = (ImageView) findViewById(R.id.img1);
        colorIcon = (ImageView) findViewById(R.id.img2);
        reverseIcon = (ImageView) findViewById(R.id.img3);
        mainLayout = (RelativeLayout) findViewById(R.id.lay_main);
        selectBgLayout = (RelativeLayout) findViewById(R.id.select_backgnd);
        addColorLayout = (RelativeLayout) findViewById(R.id.add_color);
        addReverseLayout = (RelativeLayout) findViewById(R.id.add_reverse);

        selectBgLayout.setOnClickListener(this);
        addColorLayout.setOnClickListener(this);
        addReverseLayout.setOnClickListener(this);

        // Loaded here, before any panel can toggle, because the panels and the back callback
        // animate with them.
        slideInAnim = TypefaceProvider.loadSlideInAnimation(this);
        slideOutAnim = TypefaceProvider.loadSlideOutAnimation(this);

        // A tap on the main layout closes any open panel and clears every highlight.
        mainLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
				if (backgroundContainer.getVisibility() == View.VISIBLE) {
                    backgroundContainer.startAnimation(slideOutAnim);
                    backgroundContainer.setVisibility(View.GONE);
                }

                if (colorContainer.getVisibility() == View.VISIBLE) {
                    colorContainer.startAnimation(slideOutAnim);
                    colorContainer.setVisibility(View.GONE);
                }
                resetBackgrounds();
                resetLabelColors();
            }
        });

        // Tutorial overlay
        tutorialLayer = (RelativeLayout) findViewById(R.id.lay_tutorial);
        ImageView hand = (ImageView) findViewById(R.id.img_hand);

        // check if tutorial was already viewed
        if (prefs.getString("tutorial", null) == null) {
			tutorialLayer.setVisibility(View.VISIBLE);
            // The hand slides horizontally from 0 to screenWidth minus 85 dp in pixels, then back,
            // with no end.
            handAnimation = new TranslateAnimation(0, screenWidth
                    - TextStyler.dpToPx(EffectsActivity.this, 85), 0, 0);
            handAnimation.setDuration(1500);
            handAnimation.setRepeatCount(Animation.INFINITE);
            handAnimation.setRepeatMode(Animation.REVERSE);
            handAnimation.setFillAfter(true);
            hand.startAnimation(handAnimation);
        } else {
            tutorialLayer.setVisibility(View.GONE);
        }

        // Any touch cancels the animation, hides the layer and stores the flag; commit() writes
        // synchronously.
        tutorialLayer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // show the rest of the UI
                handAnimation.cancel();
                tutorialLayer.setVisibility(View.GONE);
                // set a preference so the tutorial will not appear next time
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("tutorial", "yes");
                editor.commit();
                return true;
            }
        });
    }

    // Highlight the selected label
    public void highlightLabel(int id) {
        // Only the caption whose id matches gets txtColor; the other two become white.
        for (TextView tv : labels) {
            if (tv.getId() == id) {
                tv.setTextColor(getResources().getColor(R.color.txtColor));
            } else {
                tv.setTextColor(getResources().getColor(R.color.white));
            }
        }
    }

    // Apply a color chosen in the color picker
    private void applyPicked(int picked, String target) {
        // "bkg" changes the effect colour and re-renders; "colors" replaces the background preview
        // instead.
        if (target.equals("bkg")) {
            bkgColor = picked;
            new EffectTask().execute(intensitySeekBar.getProgress() + "");
        }
        // Without a loaded image there is no size to scale the colour to.
        if (target.equals("colors") && originalBitmap != null) {
            // A 200 x 200 solid bitmap is scaled up to the photo's size, skipped when no photo is
            // loaded.
            Bitmap colorsBitmap = ImageEffects.createColorBitmap(picked, 200, 200);
            previewBitmap = Bitmap.createScaledBitmap(colorsBitmap, originalBitmap.getWidth(), originalBitmap.getHeight(), false);
            bgImageView.setImageBitmap(previewBitmap);
        }
    }

    // Static accessors
    static TabHost getTabHost(EffectsActivity a)                     { return a.tabHost; }
    static ThumbAdapter getColorAdapter(EffectsActivity a)           { return a.colorAdapter; }
    static ThumbAdapter getSplashAdapter(EffectsActivity a)          { return a.splashAdapter; }
    static ThumbAdapter getCityAdapter(EffectsActivity a)            { return a.cityAdapter; }
    static ThumbAdapter getNatureAdapter(EffectsActivity a)          { return a.natureAdapter; }
    static ThumbAdapter getGalaxyAdapter(EffectsActivity a)          { return a.galaxyAdapter; }
    static RecyclerView getRecyclerView(EffectsActivity a)           { return a.recyclerView; }
    static void setPendingDone(EffectsActivity a, boolean value)     { a.pendingDone = value; }
    static void setCanApply(EffectsActivity a, boolean value)        { a.canApply = value; }
    static Animation getSlideOutAnim(EffectsActivity a)              { return a.slideOutAnim; }
    static void resetBackgroundsFor(EffectsActivity a)               { a.resetBackgrounds(); }
    static void handleBackPress(EffectsActivity a)                   { a.hideOpenPanel(); }
    static void dispatchPicked(EffectsActivity a, int color, String target) { a.applyPicked(color, target); }

    @Override
	protected void onResume() {
		super.onResume();
		// Without premium the banner resumes; once premium is active it is released and nulled, so
		// onPause and onDestroy skip it.
		if (app == null || !app.isPremium()) {
			if (bannerAd != null) {
				bannerAd.resume();
			}
			return;
		}
		if (bannerAd != null) {
			bannerAd.release();
			bannerAd = null;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Pauses the banner while the activity is not in the foreground.
		if(bannerAd != null) {
			bannerAd.pause();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Destroys the banner only if it was not already released after premium.
		if(bannerAd != null) {
			bannerAd.destroy();
		}
	}

}
