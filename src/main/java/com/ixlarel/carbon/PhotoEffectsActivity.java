/*
 * Lets the user place image stickers and text stickers over a cropped photo, recolour, fade or
 * restyle whichever ones are selected, and save the result as a picture. onCreate takes the shared
 * cropped bitmap, scales it to the screen minus a 135 dp toolbar band, and sizes the photo frame
 * to match. Stickers come from the tab adapters through applyColor and addSticker, while text
 * round-trips through TextActivity under request code 908 and returns in onActivityResult.
 * "Selected" means a child of stickerCanvas whose border is visible, and every colour, alpha, hue
 * and font change touches only those children. Done checks the image permission, then captures the
 * frame, saves it on a worker thread and ends in onAdFinished, which opens the share screen.
 */
package com.ixlarel.carbon;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.msl.demo.view.TabHost;
import com.msl.textmodule.TextActivity;

import adapter.StickerAdapter;

import ads.AdCallback;

import colorpicker.ColorChangeListener;

import app.media.ImageCaptureHelper;
import app.media.MediaStoreUtils;
import app.media.PermissionHelper;
import app.media.TextStyler;

import app.styles.Analytics;
import app.styles.BaseActivity;
import app.styles.CrashReporter;
import app.styles.TypefaceProvider;

import sticker.ComponentInfo;
import sticker.StickerView;

import text.TextInfo;
import text.TextStickerView;

import java.io.Serializable;

import uz.shift.colorpicker.LineColorPicker;
import yuku.ambilwarna.AmbilWarnaDialog;

/**
 * One class receives seekbar changes, view clicks, touch callbacks from both sticker view types,
 * and the end of an interstitial ad. This is why every listener registration in the class passes
 * this or PhotoEffectsActivity.this.
 */
public class PhotoEffectsActivity extends BaseActivity implements SeekBar.OnSeekBarChangeListener, View.OnClickListener, StickerView.TouchEventListener, TextStickerView.TouchEventListener, AdCallback {

    /**
     * Bound in init to seekBar2. Its progress is applied as text alpha to selected text stickers,
     * and onTouchUp restores it from previousAlpha.
     */
    SeekBar textAlphaSeekBar = null;
    SharedPreferences prefs;


    /**
     * Sticker picker panel holding the tabs and the horizontal sticker list. The add_sticker
     * button toggles it, and back, canvas taps and any sticker touch hide it.
     */
    RelativeLayout stickerContainer;

    /**
     * Loaded in init. Panels are shown by setting VISIBLE and then starting slideInAnimation, and
     * hidden by starting slideOutAnimation and then setting GONE.
     */
    private Animation slideInAnimation, slideOutAnimation;
    LinearLayout textEditLayout;
    /**
     * stickerCanvas is the parent of every StickerView and TextStickerView. The selection loops
     * all walk its children by index, and the last child is treated as the newest or edited text.
     */
    RelativeLayout addStickerButton, addTextButton, addWatermarkButton, stickerCanvas;
    /**
     * Holds the resized photo after onCreate. finishEditing replaces it with the captured
     * composition, which saveImage then writes out.
     */
    Bitmap bitmap;
    /**
     * Written by applyColor before addSticker reads it, so each new sticker records the mode of
     * the tap that created it. The one adapter listener always passes "color".
     */
    String stickerColorType;
    Typeface typeface;

    /**
     * Last progress reported by seekBar2. onTouchUp puts it back on the seekbar for a touched text
     * sticker, but only when it is non-zero.
     */
    private int previousAlpha;

    private TabHost mTabHost;
    private RecyclerView stickerRecycler;
    private StickerAdapter birthdayAdapter;
    private StickerAdapter monsterAdapter;
    private StickerAdapter smileyAdapter;
    private StickerAdapter loveAdapter;
    private StickerAdapter invitationAdapter;
    private LineColorPicker mColorPicker;
    private LineColorPicker mHuePicker;
    private MediaStoreUtils.SaveResult mSaveResult;
    /**
     * Registered in onCreate. Its callback continues to finishEditing once the image permission is
     * granted, and asks again otherwise.
     */
    private ActivityResultLauncher<String[]> requestMultiplePermissions ;
    /**
     * Passed to PermissionHelper.requestPermission and set true right after each call, so every
     * later request is made with the flag already true.
     */
    private boolean isPermissionAsked;

    /**
     * Each of the five drawable-id arrays backs one StickerAdapter built in setupTabs: 35 ids
     * here, then 21, 30, 31 and 45 in the arrays below. Tab order is set by the tab listener, not
     * by the order of these fields.
     */
    private final int[] birthdayStickers = {
            R.drawable.b_1, R.drawable.b_2, R.drawable.b_3,
            R.drawable.b_4, R.drawable.b_5, R.drawable.b_6,
            R.drawable.b_7, R.drawable.b_8, R.drawable.b_9,
            R.drawable.b_10, R.drawable.b_11, R.drawable.b_12,
            R.drawable.b_13, R.drawable.b_14, R.drawable.b_15,
            R.drawable.b_16, R.drawable.b_17, R.drawable.b_18,
            R.drawable.b_19, R.drawable.b_20, R.drawable.b_21,
            R.drawable.b_22, R.drawable.b_23, R.drawable.b_24,
            R.drawable.b_25, R.drawable.b_26, R.drawable.b_27,
            R.drawable.b_28, R.drawable.b_29, R.drawable.b_30,
            R.drawable.b_31, R.drawable.b_32, R.drawable.b_33,
            R.drawable.b_34, R.drawable.b_35};

    private final int[] monsterStickers = {
            R.drawable.d_1, R.drawable.d_2, R.drawable.d_3,
            R.drawable.d_4, R.drawable.d_5, R.drawable.d_6,
            R.drawable.d_7, R.drawable.d_8, R.drawable.d_9,
            R.drawable.d_10, R.drawable.d_11, R.drawable.d_12,
            R.drawable.d_13, R.drawable.d_14, R.drawable.d_15,
            R.drawable.d_16, R.drawable.d_17, R.drawable.d_18,
            R.drawable.d_19, R.drawable.d_20, R.drawable.d_21};

    private final int[] smileyStickers = {
            R.drawable.e_1, R.drawable.e_2, R.drawable.e_3,
            R.drawable.e_4, R.drawable.e_5, R.drawable.e_6,
            R.drawable.e_7, R.drawable.e_8, R.drawable.e_9,
            R.drawable.e_10, R.drawable.e_11, R.drawable.e_12,
            R.drawable.e_13, R.drawable.e_14, R.drawable.e_15,
            R.drawable.e_16, R.drawable.e_17, R.drawable.e_18,
            R.drawable.e_19, R.drawable.e_20, R.drawable.e_21,
            R.drawable.e_22, R.drawable.e_23, R.drawable.e_24,
            R.drawable.e_25, R.drawable.e_26, R.drawable.e_27,
            R.drawable.e_28, R.drawable.e_29, R.drawable.e_30};

    private final int[] loveStickers = {
            R.drawable.l_1, R.drawable.l_2, R.drawable.l_3,
            R.drawable.l_4, R.drawable.l_5, R.drawable.l_6,
            R.drawable.l_7, R.drawable.l_8, R.drawable.l_9,
            R.drawable.l_10, R.drawable.l_11, R.drawable.l_12,
            R.drawable.l_13, R.drawable.l_14, R.drawable.l_15,
            R.drawable.l_16, R.drawable.l_17, R.drawable.l_18,
            R.drawable.l_19, R.drawable.l_20, R.drawable.l_21,
            R.drawable.l_22, R.drawable.l_23, R.drawable.l_24,
            R.drawable.l_25, R.drawable.l_26, R.drawable.l_27,
            R.drawable.l_28, R.drawable.l_29, R.drawable.l_30,
            R.drawable.l_31};

    private final int[] invitationStickers = {
            R.drawable.lo_1, R.drawable.lo_2, R.drawable.lo_3,
            R.drawable.lo_4, R.drawable.lo_5, R.drawable.lo_6,
            R.drawable.lo_7, R.drawable.lo_8, R.drawable.lo_9,
            R.drawable.lo_10, R.drawable.lo_11, R.drawable.lo_12,
            R.drawable.lo_13, R.drawable.lo_14, R.drawable.lo_15,
            R.drawable.lo_16, R.drawable.lo_17, R.drawable.lo_18,
            R.drawable.lo_19, R.drawable.lo_20, R.drawable.lo_21,
            R.drawable.lo_22, R.drawable.lo_23, R.drawable.lo_24,
            R.drawable.lo_25, R.drawable.lo_26, R.drawable.lo_27,
            R.drawable.lo_28, R.drawable.lo_29, R.drawable.lo_30,
            R.drawable.lo_31, R.drawable.lo_32, R.drawable.lo_33,
            R.drawable.lo_34, R.drawable.lo_35, R.drawable.lo_36,
            R.drawable.lo_37, R.drawable.lo_38, R.drawable.lo_39,
            R.drawable.lo_40, R.drawable.lo_41, R.drawable.lo_42,
            R.drawable.lo_43, R.drawable.lo_44, R.drawable.lo_45};

    ProgressBar progressBar;
    int defaultBgColor = 0xFFFDFDFD;
    ImageView editorImage;

    boolean watermarkFlag = false;

    LinearLayout logoLayout;
    RelativeLayout centerLayout;
    SeekBar alphaSeekBar, hueSeekBar;
    LinearLayout seekbarContainer;


    RelativeLayout colorLayout, hueLayout;
    private View mTouchedView;
    RelativeLayout mainLayout;
    /**
     * Thirty "#rrggbb" strings, parsed in onCreate into the same palette for both line pickers,
     * with entry 0 selected at start. Color.parseColor throws IllegalArgumentException on a
     * malformed entry, so every string must stay in this form.
     */
    String colorArray[] = {"#ffffff", "#cccccc", "#999999", "#666666",
            "#333333", "#000000",
            "#ffee90", "#ffd700", "#daa520", "#b8860b",
            "#b8860b",//bronze theme
            "#ccff66", "#adff2f", "#00fa9a", "#00ff7f",
            "#00ff00", "#32cd32", "#3cb371",//green theme
            "#99cccc", "#66cccc", "#339999", "#669999",
            "#006666", "#336666",
            "#ffcccc", "#ff9999", "#ff6666", "#ff3333", "#ff0033", "#cc0033"};
    boolean exit = false;
    /**
     * Set true by onDoubleTap and cleared after the next 908 result, whether OK or not. While
     * true, a returning text result updates the last canvas child instead of adding a new one.
     */
    private boolean isTextEdit = false;


    /**
     * Holds the labels txt_2 and txt_3, but only once the end of onCreate has filled it.
     * highlightTab and resetLabelColors dereference both slots, so they must not run before that.
     */
    private TextView[] tabLabels = new TextView[2];
    TextView removeLabel, watermarkLabel;
    ImageView stickerToolIcon, textToolIcon;
    /**
     * Stays null when the application object is not a CarbonApplication. Every use checks for
     * null, and a null value takes the non-ad path in saveImage and the exit dialog.
     */
    private CarbonApplication carbonApp = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must come before setContentView, because Android throws once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);


        setContentView(R.layout.activity_second);

        setupRootView(findViewById(R.id.activity_photo_effects));
        // Routes system back through hidePanelsOrExit. Each back press therefore closes one open
        // panel, and the exit dialog appears only when none is open.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                hidePanelsOrExit();

            }
        });
        prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        // registerForActivityResult has to be called before the activity reaches STARTED, which is
        // why this happens in onCreate rather than in the Done click handler.
        this.requestMultiplePermissions = registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(), map -> {
            // Runs after the system permission dialog closes. A grant continues straight to
            // saving, and exceptions from that path are printed and reported instead of crashing
            // the activity.
            if (PermissionHelper.hasPermission(this, PermissionHelper.PermissionType.IMAGE)) {
                try {
                    finishEditing();
                } catch (Exception ex) {
                    ex.printStackTrace();
                    new CrashReporter().report(ex, "Exception");
                }
            } else {
                // When the permission is still denied, it asks again through the same launcher, so
                // this callback can run repeatedly until the user grants or gives up.
                PermissionHelper.requestPermission(this, getResources().getString(R.string.app_name), PhotoEffectsActivity.this.isPermissionAsked, PermissionHelper.PermissionType.IMAGE, PhotoEffectsActivity.this.requestMultiplePermissions);
                PhotoEffectsActivity.this.isPermissionAsked = true;
            }

        });

        // The instanceof test guards the cast. Any other Application subclass leaves carbonApp
        // null.
        if (getApplication() instanceof CarbonApplication) {
            carbonApp = (CarbonApplication) getApplication();

        }
        editorImage = findViewById(R.id.imageView);
        logoLayout = findViewById(R.id.logo_ll);
        centerLayout = findViewById(R.id.center_rel);
        stickerContainer = findViewById(R.id.sticker_container);

        progressBar = findViewById(R.id.progressBar);
        // The default typeface styles the header and tool labels here, and the exit dialog later.
        typeface = TypefaceProvider.getDefaultTypeface(PhotoEffectsActivity.this);

        ((TextView) findViewById(R.id.txtheader)).setTypeface(typeface);
        ((TextView) findViewById(R.id.txt_2)).setTypeface(typeface);
        ((TextView) findViewById(R.id.txt_3)).setTypeface(typeface);
        ((TextView) findViewById(R.id.txt_4)).setTypeface(typeface);
        ((TextView) findViewById(R.id.txt_5)).setTypeface(typeface);

        // init binds the pickers, seekbars, panels and stickerCanvas that the rest of onCreate and
        // setupTabs use, so it has to run first.
        init();

        DisplayMetrics displayMetrics = new DisplayMetrics();

        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        // The photo may use the full screen width and the height minus 135 dp for the toolbars.
        // For example, a 1080 x 2340 screen at a density of 3 reserves 405 px and gives a 1080 x
        // 1935 box, if dpToPx scales by that density.
        int canvasWidth = displayMetrics.widthPixels;
        int canvasHeight = displayMetrics.heightPixels - TextStyler.dpToPx(PhotoEffectsActivity.this, 135);
        try {
            // The photo comes from a static field on CropActivity. When it is null, a toast is
            // shown and the activity finishes instead of opening an empty editor.
            if (CropActivity.croppedBitmap != null) {
                this.bitmap = ImageCaptureHelper.resizeBitmap(CropActivity.croppedBitmap, canvasWidth, canvasHeight, new CrashReporter());
                // The photo frame is resized to the scaled bitmap, so the later capture of
                // centerLayout has the photo's own size and contains no letterbox margins.
                centerLayout.getLayoutParams().width = bitmap.getWidth();
                centerLayout.getLayoutParams().height = bitmap.getHeight();
                centerLayout.postInvalidate();
                centerLayout.requestLayout();
                editorImage.setImageBitmap(bitmap);
                Analytics.logEvent(this, "editor_opened");

            } else {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.picUpImg), Toast.LENGTH_LONG).show();
                finish();
            }
        } catch (Error | Exception ex) {
            ex.printStackTrace();
            new CrashReporter().report(ex, "Exception");
        }

        // Converts the hex palette into ints once. The same array is given to both pickers, so the
        // colour row and the hue row offer identical colours.
        int[] colors = new int[colorArray.length];
        for (int i = 0; i < colors.length; i++) {
            colors[i] = Color.parseColor(colorArray[i]);
        }

        mColorPicker.setColors(colors);
        mHuePicker.setColors(colors);
        mColorPicker.setSelectedColor(colors[0]);
        mHuePicker.setSelectedColor(colors[0]);

        // Pushes the initially selected colour to any bordered children. The "st" argument is not
        // read by applyColorToSelected.
        int selectedColor = mColorPicker.getColor();
        int selectedHue = mHuePicker.getColor();
        applyColorToSelected(selectedColor, "st");
        applyColorToSelected(selectedHue, "st");



        // One listener is shared by both pickers, so a pick in either row recolours every selected
        // sticker and text in the same way.
        ColorChangeListener colorChangeListener = new ColorChangeListener() {

            @Override
            public void onColorChanged(int color) {
                applyColorToSelected(color, "st");

            }
        };
        mColorPicker.setOnColorChangedListener(colorChangeListener);
        mHuePicker.setOnColorChangedListener(colorChangeListener);

        // setupTabs must follow init because it uses the adapters' host views. The four labels are
        // bound after it, and until then resetLabelColors and highlightTab cannot run.
        setupTabs();
        tabLabels[0] = findViewById(R.id.txt_2);
        tabLabels[1] = findViewById(R.id.txt_3);
        removeLabel = findViewById(R.id.txt_4);
        watermarkLabel = findViewById(R.id.txt_5);

    }

    /**
     * Places a 200 x 200 dp sticker centred on stickerCanvas. For example, on a canvas 1080 px
     * wide where 100 dp comes to 300 px, posX is 540 - 300 = 240. The drawable id arrives in
     * drawableResId, and resource may be null, since applyColor passes null. The colour
     * type is whatever applyColor last stored in stickerColorType.
     */
    private void addSticker(int drawableResId, Bitmap resource) {
        ComponentInfo info = new ComponentInfo();
        info.setPosX(stickerCanvas.getWidth() / 2 - TextStyler.dpToPx(PhotoEffectsActivity.this, 100));
        info.setPosY(stickerCanvas.getHeight() / 2 - TextStyler.dpToPx(PhotoEffectsActivity.this, 100));
        info.setWidth(TextStyler.dpToPx(PhotoEffectsActivity.this, 200));
        info.setHeight(TextStyler.dpToPx( PhotoEffectsActivity.this, 200));
        // New stickers start unrotated at full opacity and are tagged "STICKER". Their colour type
        // is copied from the shared field at this moment.
        info.setRotation(0);
        info.setResId(drawableResId);
        info.setBitmap(resource);
        info.setColorType(stickerColorType);
        info.setType("STICKER");
        info.setOpacity(100);
        StickerView sticker = new StickerView(PhotoEffectsActivity.this);
        sticker.setComponentInfo(info);

        // addView appends, so the newest sticker becomes the last child and is drawn above the
        // earlier ones.
        stickerCanvas.addView(sticker);
        // Registering this activity routes the sticker's touch-down, touch-up, double-tap and
        // delete events to the callbacks at the end of this class.
        sticker.setOnTouchCallbackListener(PhotoEffectsActivity.this);
        // The visible border makes the new sticker selected for the pickers and seekbars. Stickers
        // added earlier are not deselected here, so several stickers added in a row all receive
        // the next colour change.
        sticker.setBorderVisibility(true);

    }
    /**
     * Closes the first open panel in the order text editor, sticker picker, seekbar panel. For
     * example, with both the picker and the seekbar panel open, one back press hides only the
     * picker. The exit dialog appears only when all three are closed.
     */
    private void hidePanelsOrExit() {
        if (textEditLayout.getVisibility() == View.VISIBLE) {
            textEditLayout.startAnimation(slideOutAnimation);
            textEditLayout.setVisibility(View.GONE);
        }
        else if (stickerContainer.getVisibility() == View.VISIBLE) {
            stickerContainer.startAnimation(slideOutAnimation);
            stickerContainer.setVisibility(View.GONE);
        }
        else if (seekbarContainer.getVisibility() == View.VISIBLE) {
            seekbarContainer.startAnimation(slideOutAnimation);
            seekbarContainer.setVisibility(View.GONE);
        }
        else {
            showExitDialog();
        }
    }
    /**
     * The tab index decides the adapter: 0 monster, 1 love, 2 invitation, 3 birthday, 4 smiley.
     * This order must match the order of the addTab calls just below.
     */
    private void setupTabs() {
        mTabHost = findViewById(R.id.tabhost);
        mTabHost.addTab(getResources().getString(R.string.monster));
        mTabHost.addTab(getResources().getString(R.string.love));
        mTabHost.addTab(getResources().getString(R.string.invit));
        mTabHost.addTab(getResources().getString(R.string.birthday));
        mTabHost.addTab(getResources().getString(R.string.smily));

        // The listener reads the adapter fields only when a tab is clicked, so assigning those
        // fields later in this method still works for real clicks.
        mTabHost.setOnTabClickListener(new TabHost.OnTabClickListener() {
            @Override
            public void onTabClick(int tabIndex, String tabName) {
                mTabHost.setTabSelected(tabIndex);
                // An index outside 0 to 4 still marks the tab as selected but leaves the current
                // adapter in the list.
                if (tabIndex == 0) {
                    stickerRecycler.setAdapter(monsterAdapter);
                }
                if (tabIndex == 1) {
                    stickerRecycler.setAdapter(loveAdapter);
                }
                if (tabIndex == 2) {
                    stickerRecycler.setAdapter(invitationAdapter);
                }
                if (tabIndex == 3) {
                    stickerRecycler.setAdapter(birthdayAdapter);
                }
                if (tabIndex == 4) {
                    stickerRecycler.setAdapter(smileyAdapter);
                }
            }

        });

        // A horizontal LinearLayoutManager makes the stickers scroll sideways in one row.
        stickerRecycler = findViewById(R.id.sticker_recyclerview);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(PhotoEffectsActivity.this);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        stickerRecycler.setLayoutManager(linearLayoutManager);
        birthdayAdapter = new StickerAdapter(PhotoEffectsActivity.this, birthdayStickers);
        monsterAdapter = new StickerAdapter(PhotoEffectsActivity.this, monsterStickers);
        smileyAdapter = new StickerAdapter(PhotoEffectsActivity.this, smileyStickers);
        loveAdapter = new StickerAdapter(PhotoEffectsActivity.this, loveStickers);
        invitationAdapter = new StickerAdapter(PhotoEffectsActivity.this, invitationStickers);
        // Tab 0 is selected and its monster adapter is set together, so the highlighted tab and
        // the list contents agree from the start.
        mTabHost.setTabSelected(0);
        stickerRecycler.setAdapter(monsterAdapter);


        // One listener serves all five adapters. Each sticker tap goes to applyColor with mode
        // "color", which opens the hue row and adds the sticker.
        StickerAdapter.OnStickerClickListener stickerSelectListener = new StickerAdapter.OnStickerClickListener() {
            @Override
            public void onStickerClick(int position, int drawableResId) {
                applyColor("color", drawableResId);
            }

        };
        birthdayAdapter.setOnStickerClickListener(stickerSelectListener);
        monsterAdapter.setOnStickerClickListener(stickerSelectListener);
        smileyAdapter.setOnStickerClickListener(stickerSelectListener);
        loveAdapter.setOnStickerClickListener(stickerSelectListener);
        invitationAdapter.setOnStickerClickListener(stickerSelectListener);
    }
    /**
     * Stores the mode for addSticker and picks the control row: "white" shows the colour picker
     * row, and any other mode shows the hue row. The seekbar panel slides in only when it is GONE,
     * and the sticker is always added, even when the panel was already open.
     */
    private void applyColor(String mode, int drawableResId) {
        stickerColorType = mode;

        if (mode.equals("white")) {
            colorLayout.setVisibility(View.VISIBLE);
            hueLayout.setVisibility(View.GONE);
        } else {
            colorLayout.setVisibility(View.GONE);
            hueLayout.setVisibility(View.VISIBLE);
        }
        if (seekbarContainer.getVisibility() == View.GONE) {
            seekbarContainer.setVisibility(View.VISIBLE);
            seekbarContainer.startAnimation(slideInAnimation);
        }
        addSticker(drawableResId, null);
    }
    /**
     * Opens TextActivity for a new, empty text. The box is the same centred 200 dp square as
     * addSticker, black text at alpha 100, and no shadow or background.
     */
    private void openTextEditor() {
        Intent intent = new Intent(PhotoEffectsActivity.this, TextActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("X", stickerCanvas.getWidth() / 2 - TextStyler.dpToPx(PhotoEffectsActivity.this, 100));
        bundle.putInt("Y", stickerCanvas.getHeight() / 2 - TextStyler.dpToPx(PhotoEffectsActivity.this, 100));
        bundle.putInt("wi", TextStyler.dpToPx( PhotoEffectsActivity.this, 200));
        bundle.putInt("he",TextStyler.dpToPx(PhotoEffectsActivity.this, 200));
        bundle.putString("text", "");
        bundle.putString("fontName", "");
        bundle.putInt("tColor", Color.BLACK);
        bundle.putInt("tAlpha", 100);
        bundle.putInt("shadowColor", Color.BLACK);
        bundle.putInt("shadowProg", 0);
        bundle.putString("bgDrawable", "0");
        bundle.putInt("bgColor", Color.BLACK);
        bundle.putInt("bgAlpha", 0);
        bundle.putFloat("rotation", 0.0F);
        // "view" is sent only when creating a text. onDoubleTap's bundle leaves it out, and
        // onActivityResult never reads it back.
        bundle.putString("view", "mosaic");
        intent.putExtras(bundle);

        // Request code 908 ties the result to the text branch of onActivityResult. Because
        // isTextEdit is false on this path, that branch adds a new TextStickerView.
        startActivityForResult(intent, 908);
    }
    /**
     * Shows a non-cancellable progress dialog, writes the bitmap on a worker thread and continues
     * in the dismiss listener. asPng only picks the extension: true gives
     * "Photo_<currentTimeMillis>.png", false gives ".jpg". finishEditing always passes true.
     */
    private void saveImage(final boolean asPng) {
        // The analytics events mark the start, success and failure of each save, and each save
        // ends in exactly one of the two outcome events.
        Analytics.logEvent(this, "photo_save_started");
        final ProgressDialog progressDialog = new ProgressDialog(PhotoEffectsActivity.this);
        progressDialog.setMessage(getResources().getString(R.string.plzwait));
        progressDialog.setCancelable(false);
        progressDialog.show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The millisecond timestamp keeps each name distinct between saves. For
                    // example, 1700000000000 gives "Photo_1700000000000.png".
                    final String baseName = "Photo_" + System.currentTimeMillis();
                    final String fileName = asPng? (baseName + ".png") : (baseName + ".jpg");
                    // This runs off the UI thread. mSaveResult is read again only in the dismiss
                    // listener and in onAdFinished.
                    mSaveResult = MediaStoreUtils.saveImage(PhotoEffectsActivity.this, bitmap, fileName, "Carbon", new CrashReporter());



                    // Keeps the progress dialog up for at least one second after the write. This
                    // runs on the worker thread, so the UI is not blocked.
                    Thread.sleep(1000);

                } catch (Exception ex) {
                    // A thrown exception is reported and the dialog is still dismissed. mSaveResult
                    // is cleared, so an earlier save's result is not taken for this one.
                    mSaveResult = null;
                    new CrashReporter().report(ex, "Exception");
                }
                // Dismissing from the worker thread is allowed for Dialog, which posts the
                // dismissal to its own handler. The listener below therefore runs on the main
                // thread.
                progressDialog.dismiss();

            }
        }).start();
        progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {

                // A null result or null uri counts as failure, which is only logged and shows
                // nothing to the user. On success, a non-premium app shows an interstitial with
                // this activity as the callback, and premium or a null app goes straight to
                // onAdFinished.
                if (mSaveResult != null && mSaveResult.uri != null) {
                    Analytics.logEvent(PhotoEffectsActivity.this, "photo_save_success");
                    if (carbonApp != null && !carbonApp.isPremium()) {
                        carbonApp.ads.showInterstitial(PhotoEffectsActivity.this, 1, PhotoEffectsActivity.this);
                    } else {
                        onAdFinished();
                    }
                } else {
                    Analytics.logEvent(PhotoEffectsActivity.this, "photo_save_failed");
                }
            }

        });

    }
    /**
     * Applies the font file name to every selected text sticker, meaning every TextStickerView
     * with a visible border. Image stickers are left unchanged.
     */
    private void applyTypeface(String fontName) {
        Log.e("eeeee", "click is");
        int childCount = stickerCanvas.getChildCount();
        for (int k = 0; k < childCount; k++) {
            View editItem = stickerCanvas.getChildAt(k);
             if (editItem instanceof TextStickerView) {
                TextStickerView textSticker = (TextStickerView) editItem;
                if (textSticker.getBorderVisibility()) {
                    textSticker.setTextFont(fontName);
                }
            }
        }

    }

    /**
     * Clears the borders through both helpers before capturing, so no selection frames appear in
     * the saved picture. It then closes the sticker and text panels and resets both tool icons.
     */
    private void finishEditing() {
        deselectAll();
        hideAllBorders();

        if (stickerContainer.getVisibility() == View.VISIBLE) {
            stickerContainer.startAnimation(slideOutAnimation);
            stickerContainer.setVisibility(View.GONE);
        }
        if (textEditLayout.getVisibility() == View.VISIBLE) {
            textEditLayout.startAnimation(slideOutAnimation);
            textEditLayout.setVisibility(View.GONE);
        }
        stickerToolIcon.setBackgroundResource(R.drawable.stkrw);
        textToolIcon.setBackgroundResource(R.drawable.textw);
        // Replaces the working bitmap with a capture of the whole photo frame, including every
        // sticker and text child. saveImage then writes that capture as a PNG.
        bitmap = captureView(centerLayout);
        saveImage(true);

    }

    /**
     * Only bordered children change: text stickers get setTextColor, and image stickers get
     * setColor. The mode parameter is ignored, so every caller gets the same result.
     */
    private void applyColorToSelected(int colorValue, String mode) {
        int childCount = stickerCanvas.getChildCount();
        for (int k = 0; k < childCount; k++) {
            View editItem = stickerCanvas.getChildAt(k);
            if (editItem instanceof TextStickerView) {
                TextStickerView textSticker = (TextStickerView) editItem;
                if (textSticker.getBorderVisibility()) {
                    textSticker.setTextColor(colorValue);
                }

            }
            if (editItem instanceof StickerView) {
                StickerView ed = (StickerView) editItem;
                if (ed.getBorderVisibility()) {
                    ed.setColor(colorValue);
                }
            }
        }
    }

    /**
     * Renders the view hierarchy into a new ARGB_8888 bitmap at 4 bytes per pixel. For example, a
     * 1080 x 1935 frame needs 8,359,200 bytes. Bitmap.createBitmap throws when the width or height
     * is zero, as before the first layout, and the exception reaches the caller.
     */
    private Bitmap captureView(View view) {
        Bitmap screenshot = null;
        try {


            screenshot = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(screenshot);
            view.draw(canvas);

        } finally {
            view.destroyDrawingCache();
        }
        return screenshot;

    }


    private void init() {
        stickerToolIcon = findViewById(R.id.img2);
        textToolIcon = findViewById(R.id.img3);

        mainLayout = findViewById(R.id.lay_main);

        stickerCanvas = findViewById(R.id.txt_stkr_rel);

        addStickerButton = findViewById(R.id.add_sticker);
        addTextButton = findViewById(R.id.add_text);
        addWatermarkButton = findViewById(R.id.add_watermark);

        addStickerButton.setOnClickListener(this);
        addTextButton.setOnClickListener(this);
        addWatermarkButton.setOnClickListener(this);

        textEditLayout = findViewById(R.id.lay_textEdit);
        seekbarContainer = findViewById(R.id.seekbar_container);
        // Both panel animations are loaded once and reused. Starting the same Animation on another
        // view restarts it there.
        slideInAnimation = TypefaceProvider.loadSlideInAnimation(PhotoEffectsActivity.this);
        slideOutAnimation = TypefaceProvider.loadSlideOutAnimation(PhotoEffectsActivity.this);

        // Consume taps so they don't fall through to the canvas below
        textEditLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        seekbarContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });


        // Tapping the logo goes through onClick to the reward flow for removing the watermark.
        logoLayout.setOnClickListener(this);



        ((TextView) findViewById(R.id.txt1)).setTypeface(TypefaceProvider.getTypeface(PhotoEffectsActivity.this, "ffont1.ttf"));
        ((TextView) findViewById(R.id.txt2)).setTypeface(TypefaceProvider.getTypeface(PhotoEffectsActivity.this, "ffont2.ttf"));
        ((TextView) findViewById(R.id.txt3)).setTypeface(TypefaceProvider.getTypeface(PhotoEffectsActivity.this, "ffont3.ttf"));
        ((TextView) findViewById(R.id.txt4)).setTypeface(TypefaceProvider.getTypeface(PhotoEffectsActivity.this, "ffont4.ttf"));
        ((TextView) findViewById(R.id.txt5)).setTypeface(TypefaceProvider.getTypeface(PhotoEffectsActivity.this, "ffont5.ttf"));
        ((TextView) findViewById(R.id.txt6)).setTypeface(TypefaceProvider.getTypeface(PhotoEffectsActivity.this, "ffont6.ttf"));
        ((TextView) findViewById(R.id.txt7)).setTypeface(TypefaceProvider.getTypeface(PhotoEffectsActivity.this, "ffont7.otf"));
        ((TextView) findViewById(R.id.txt8)).setTypeface(TypefaceProvider.getTypeface(PhotoEffectsActivity.this, "ffont8.otf"));
        ((TextView) findViewById(R.id.txt9)).setTypeface(TypefaceProvider.getTypeface(PhotoEffectsActivity.this, "ffont9.ttf"));
        ((TextView) findViewById(R.id.txt10)).setTypeface(TypefaceProvider.getTypeface(PhotoEffectsActivity.this, "ffont10.ttf"));
        ((TextView) findViewById(R.id.txt11)).setTypeface(TypefaceProvider.getTypeface(PhotoEffectsActivity.this, "ffont11.ttf"));
        ((TextView) findViewById(R.id.txt12)).setTypeface(TypefaceProvider.getTypeface(PhotoEffectsActivity.this, "ffont12.ttf"));
        ((TextView) findViewById(R.id.txt13)).setTypeface(TypefaceProvider.getTypeface(PhotoEffectsActivity.this, "ffont13.ttf"));
        ((TextView) findViewById(R.id.txt14)).setTypeface(TypefaceProvider.getTypeface(PhotoEffectsActivity.this, "ffont14.ttf"));
        ((TextView) findViewById(R.id.txt15)).setTypeface(TypefaceProvider.getTypeface(PhotoEffectsActivity.this, "ffont15.ttf"));
        ((TextView) findViewById(R.id.txt16)).setTypeface(TypefaceProvider.getTypeface(PhotoEffectsActivity.this, "ffont16.ttf"));
        ((TextView) findViewById(R.id.txt17)).setTypeface(TypefaceProvider.getTypeface(PhotoEffectsActivity.this, "ffont17.ttf"));
        ((TextView) findViewById(R.id.txt18)).setTypeface(TypefaceProvider.getTypeface(PhotoEffectsActivity.this, "ffont18.otf"));
        ((TextView) findViewById(R.id.txt20)).setTypeface(TypefaceProvider.getTypeface(PhotoEffectsActivity.this, "ffont20.ttf"));
        ((TextView) findViewById(R.id.txt21)).setTypeface(TypefaceProvider.getTypeface(PhotoEffectsActivity.this, "ffont21.ttf"));
        ((TextView) findViewById(R.id.txt22)).setTypeface(TypefaceProvider.getTypeface(PhotoEffectsActivity.this, "ffont22.ttf"));
        ((TextView) findViewById(R.id.txt23)).setTypeface(TypefaceProvider.getTypeface(PhotoEffectsActivity.this, "ffont23.ttf"));
        ((TextView) findViewById(R.id.txt24)).setTypeface(TypefaceProvider.getTypeface(PhotoEffectsActivity.this, "ffont24.ttf"));
        ((TextView) findViewById(R.id.txt25)).setTypeface(TypefaceProvider.getTypeface(PhotoEffectsActivity.this, "ffont25.ttf"));
        ((TextView) findViewById(R.id.txt26)).setTypeface(TypefaceProvider.getTypeface(PhotoEffectsActivity.this, "ffont26.ttf"));
        ((TextView) findViewById(R.id.txt27)).setTypeface(TypefaceProvider.getTypeface(PhotoEffectsActivity.this, "ffont27.ttf"));
        ((TextView) findViewById(R.id.txt28)).setTypeface(TypefaceProvider.getTypeface(PhotoEffectsActivity.this, "ffont28.ttf"));
        ((TextView) findViewById(R.id.txt29)).setTypeface(TypefaceProvider.getTypeface(PhotoEffectsActivity.this, "ffont29.ttf"));
        ((TextView) findViewById(R.id.txt30)).setTypeface(TypefaceProvider.getTypeface(PhotoEffectsActivity.this, "ffont30.ttf"));
        ((TextView) findViewById(R.id.txt31)).setTypeface(TypefaceProvider.getTypeface(PhotoEffectsActivity.this, "ffont31.ttf"));
        ((TextView) findViewById(R.id.txt32)).setTypeface(TypefaceProvider.getTypeface(PhotoEffectsActivity.this, "ffont32.ttf"));
        ((TextView) findViewById(R.id.txt33)).setTypeface(TypefaceProvider.getTypeface(PhotoEffectsActivity.this, "ffont33.ttf"));
        ((TextView) findViewById(R.id.txt34)).setTypeface(TypefaceProvider.getTypeface(PhotoEffectsActivity.this, "ffont34.ttf"));
        ((TextView) findViewById(R.id.txt35)).setTypeface(TypefaceProvider.getTypeface(PhotoEffectsActivity.this, "ffont35.ttf"));
        ((TextView) findViewById(R.id.txt36)).setTypeface(TypefaceProvider.getTypeface(PhotoEffectsActivity.this, "ffont36.ttf"));
        ((TextView) findViewById(R.id.txt37)).setTypeface(TypefaceProvider.getTypeface(PhotoEffectsActivity.this, "ffont37.ttf"));
        ((TextView) findViewById(R.id.txt38)).setTypeface(TypefaceProvider.getTypeface(PhotoEffectsActivity.this, "ffont38.ttf"));
        ((TextView) findViewById(R.id.txt39)).setTypeface(TypefaceProvider.getTypeface(PhotoEffectsActivity.this, "ffont39.otf"));
        ((TextView) findViewById(R.id.txt40)).setTypeface(TypefaceProvider.getTypeface(PhotoEffectsActivity.this, "ffont40.ttf"));
        ((TextView) findViewById(R.id.txt41)).setTypeface(TypefaceProvider.getTypeface(PhotoEffectsActivity.this, "ffont41.otf"));
        ((TextView) findViewById(R.id.txt42)).setTypeface(TypefaceProvider.getTypeface(PhotoEffectsActivity.this, "ffont42.ttf"));
        ((TextView) findViewById(R.id.txt43)).setTypeface(TypefaceProvider.getTypeface(PhotoEffectsActivity.this, "ffont43.ttf"));
        ((TextView) findViewById(R.id.txt44)).setTypeface(TypefaceProvider.getTypeface(PhotoEffectsActivity.this, "ffont44.ttf"));
        ((TextView) findViewById(R.id.txt45)).setTypeface(TypefaceProvider.getTypeface(PhotoEffectsActivity.this, "ffont45.ttf"));
        ((TextView) findViewById(R.id.txt46)).setTypeface(TypefaceProvider.getTypeface(PhotoEffectsActivity.this, "ffont46.otf"));
        ((TextView) findViewById(R.id.txt47)).setTypeface(TypefaceProvider.getTypeface(PhotoEffectsActivity.this, "ffont47.ttf"));
        ((TextView) findViewById(R.id.txt48)).setTypeface(TypefaceProvider.getTypeface(PhotoEffectsActivity.this, "ffont48.ttf"));
        ((TextView) findViewById(R.id.txt49)).setTypeface(TypefaceProvider.getTypeface(PhotoEffectsActivity.this, "ffont49.ttf"));
        ((TextView) findViewById(R.id.txt50)).setTypeface(TypefaceProvider.getTypeface(PhotoEffectsActivity.this, "ffont50.ttf"));
        ((TextView) findViewById(R.id.txt51)).setTypeface(TypefaceProvider.getTypeface(PhotoEffectsActivity.this, "ffont51.ttf"));
        ((TextView) findViewById(R.id.txt52)).setTypeface(TypefaceProvider.getTypeface(PhotoEffectsActivity.this, "ffont52.ttf"));


        ((TextView) findViewById(R.id.txt1)).setOnClickListener(this);
        ((TextView) findViewById(R.id.txt2)).setOnClickListener(this);
        ((TextView) findViewById(R.id.txt3)).setOnClickListener(this);
        ((TextView) findViewById(R.id.txt4)).setOnClickListener(this);
        ((TextView) findViewById(R.id.txt5)).setOnClickListener(this);
        ((TextView) findViewById(R.id.txt6)).setOnClickListener(this);
        ((TextView) findViewById(R.id.txt7)).setOnClickListener(this);
        ((TextView) findViewById(R.id.txt8)).setOnClickListener(this);
        ((TextView) findViewById(R.id.txt9)).setOnClickListener(this);
        ((TextView) findViewById(R.id.txt10)).setOnClickListener(this);
        ((TextView) findViewById(R.id.txt11)).setOnClickListener(this);
        ((TextView) findViewById(R.id.txt12)).setOnClickListener(this);
        ((TextView) findViewById(R.id.txt13)).setOnClickListener(this);
        ((TextView) findViewById(R.id.txt14)).setOnClickListener(this);
        ((TextView) findViewById(R.id.txt15)).setOnClickListener(this);
        ((TextView) findViewById(R.id.txt16)).setOnClickListener(this);
        ((TextView) findViewById(R.id.txt17)).setOnClickListener(this);
        ((TextView) findViewById(R.id.txt18)).setOnClickListener(this);
        ((TextView) findViewById(R.id.txt20)).setOnClickListener(this);
        ((TextView) findViewById(R.id.txt21)).setOnClickListener(this);
        ((TextView) findViewById(R.id.txt22)).setOnClickListener(this);
        ((TextView) findViewById(R.id.txt23)).setOnClickListener(this);
        ((TextView) findViewById(R.id.txt24)).setOnClickListener(this);
        ((TextView) findViewById(R.id.txt25)).setOnClickListener(this);
        ((TextView) findViewById(R.id.txt26)).setOnClickListener(this);
        ((TextView) findViewById(R.id.txt27)).setOnClickListener(this);
        ((TextView) findViewById(R.id.txt28)).setOnClickListener(this);
        ((TextView) findViewById(R.id.txt29)).setOnClickListener(this);
        ((TextView) findViewById(R.id.txt30)).setOnClickListener(this);
        ((TextView) findViewById(R.id.txt31)).setOnClickListener(this);
        ((TextView) findViewById(R.id.txt32)).setOnClickListener(this);
        ((TextView) findViewById(R.id.txt33)).setOnClickListener(this);
        ((TextView) findViewById(R.id.txt34)).setOnClickListener(this);
        ((TextView) findViewById(R.id.txt35)).setOnClickListener(this);
        ((TextView) findViewById(R.id.txt36)).setOnClickListener(this);
        ((TextView) findViewById(R.id.txt37)).setOnClickListener(this);
        ((TextView) findViewById(R.id.txt38)).setOnClickListener(this);
        ((TextView) findViewById(R.id.txt39)).setOnClickListener(this);
        ((TextView) findViewById(R.id.txt40)).setOnClickListener(this);
        ((TextView) findViewById(R.id.txt41)).setOnClickListener(this);
        ((TextView) findViewById(R.id.txt42)).setOnClickListener(this);
        ((TextView) findViewById(R.id.txt43)).setOnClickListener(this);
        ((TextView) findViewById(R.id.txt44)).setOnClickListener(this);
        ((TextView) findViewById(R.id.txt45)).setOnClickListener(this);
        ((TextView) findViewById(R.id.txt46)).setOnClickListener(this);
        ((TextView) findViewById(R.id.txt47)).setOnClickListener(this);
        ((TextView) findViewById(R.id.txt48)).setOnClickListener(this);
        ((TextView) findViewById(R.id.txt49)).setOnClickListener(this);
        ((TextView) findViewById(R.id.txt50)).setOnClickListener(this);
        ((TextView) findViewById(R.id.txt51)).setOnClickListener(this);
        ((TextView) findViewById(R.id.txt52)).setOnClickListener(this);


        // seekBar2 controls text alpha, alpha_seekBar controls sticker alpha, and hue_seekBar
        // controls sticker hue. All three report to onProgressChanged, which tells them apart by
        // id.
        textAlphaSeekBar = findViewById(R.id.seekBar2);

        alphaSeekBar = findViewById(R.id.alpha_seekBar);
        hueSeekBar = findViewById(R.id.hue_seekBar);


        textAlphaSeekBar.setOnSeekBarChangeListener(this);
        mColorPicker = findViewById(R.id.picker);
        mHuePicker = findViewById(R.id.picker1);
        alphaSeekBar.setOnSeekBarChangeListener(this);
        hueSeekBar.setOnSeekBarChangeListener(this);
        colorLayout = findViewById(R.id.lay_color);
        hueLayout = findViewById(R.id.lay_hue);


        // A tap on the background deselects everything, closes all three panels with animation,
        // and resets the tool icons and labels to their idle state.
        mainLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deselectAll();
                if (seekbarContainer.getVisibility() == View.VISIBLE) {
                    seekbarContainer.startAnimation(slideOutAnimation);
                    seekbarContainer.setVisibility(View.GONE);
                }

                if (textEditLayout.getVisibility() == View.VISIBLE) {
                    textEditLayout.startAnimation(slideOutAnimation);
                    textEditLayout.setVisibility(View.GONE);
                }
                if (stickerContainer.getVisibility() == View.VISIBLE) {
                    stickerContainer.startAnimation(slideOutAnimation);
                    stickerContainer.setVisibility(View.GONE);
                }
                stickerToolIcon.setBackgroundResource(R.drawable.stkrw);
                textToolIcon.setBackgroundResource(R.drawable.textw);
                resetLabelColors();
            }
        });
        // A tap on empty canvas space does the same as a background tap. Taps on sticker children
        // are handled by the sticker views themselves.
        stickerCanvas.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deselectAll();

                if (seekbarContainer.getVisibility() == View.VISIBLE) {
                    seekbarContainer.startAnimation(slideOutAnimation);
                    seekbarContainer.setVisibility(View.GONE);
                }
                if (textEditLayout.getVisibility() == View.VISIBLE) {
                    textEditLayout.startAnimation(slideOutAnimation);
                    textEditLayout.setVisibility(View.GONE);
                }
                if (stickerContainer.getVisibility() == View.VISIBLE) {
                    stickerContainer.startAnimation(slideOutAnimation);
                    stickerContainer.setVisibility(View.GONE);
                }
                stickerToolIcon.setBackgroundResource(R.drawable.stkrw);
                textToolIcon.setBackgroundResource(R.drawable.textw);
                resetLabelColors();
            }
        });

        // Premium hides both the logo and the watermark button. A null carbonApp is treated like
        // non-premium and keeps them visible.
        if (carbonApp!=null && carbonApp.isPremium()) {
            logoLayout.setVisibility(View.GONE);
            addWatermarkButton.setVisibility(View.GONE);
        } else {
            logoLayout.setVisibility(View.VISIBLE);
            addWatermarkButton.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Shows a cancellable leave-or-stay dialog with a native ad for non-premium users. A failure
     * while loading the ad is reported and the dialog is still shown.
     */
    public  void showExitDialog() {
        final Dialog dialog = new Dialog(PhotoEffectsActivity.this, R.style.MyAlertDialogStyle);
        dialog.setContentView(R.layout.exitalert_dialog);
        dialog.setCancelable(true);
        try {
            if (carbonApp!=null && !carbonApp.isPremium()) {
                FrameLayout fl = dialog.findViewById(R.id.frameLayout);
                carbonApp.ads.showNativeAd(fl, 1, true);

            }
        } catch (Exception e) {
            e.printStackTrace();
            new CrashReporter().report(e, "Exception");
        }
        ((TextView) dialog.findViewById(R.id.header_text)).setTypeface(typeface);
        ((TextView) dialog.findViewById(R.id.msg)).setTypeface(typeface);
        ((Button) dialog.findViewById(R.id.yes)).setTypeface(typeface);
        ((Button) dialog.findViewById(R.id.no)).setTypeface(typeface);
        ((TextView) dialog.findViewById(R.id.header_text)).setText(getResources().getString(R.string.unsaved_work));
        ((TextView) dialog.findViewById(R.id.msg)).setText(getResources().getString(R.string.leavepage_alert));
        ((Button) dialog.findViewById(R.id.yes)).setText(getResources().getString(R.string.yes1));
        ((Button) dialog.findViewById(R.id.no)).setText(getResources().getString(R.string.no));

        // Choosing yes finishes the activity, and the composition is dropped without saving.
        dialog.findViewById(R.id.yes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                dialog.dismiss();
                finish();
            }
        });
        dialog.findViewById(R.id.no).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                dialog.dismiss();
            }
        });
        // The animation style is set on the window attributes before show, so it applies to this
        // dialog's entrance and exit.
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation_;
        dialog.show();
    }

    /**
     * Also resets both tool button backgrounds, which hideAllBorders does not. Use this for a full
     * deselect and hideAllBorders when the toolbar state must stay.
     */
    public void deselectAll() {
        addStickerButton.setBackgroundResource(R.drawable.trans);
        addTextButton.setBackgroundResource(R.drawable.trans);

        int childCount = stickerCanvas.getChildCount();
        for (int k = 0; k < childCount; k++) {
            View ev = stickerCanvas.getChildAt(k);
            if (ev instanceof TextStickerView) {
                TextStickerView et = (TextStickerView) ev;
                et.setBorderVisibility(false);
            }
            if (ev instanceof StickerView) {
                StickerView et = (StickerView) ev;
                et.setBorderVisibility(false);
            }
        }
    }
    /**
     * Clears the borders of both sticker types and nothing else. onTouchDown uses it so that
     * touching a sticker does not reset the toolbar.
     */
    public void hideAllBorders() {
        int childCount = stickerCanvas.getChildCount();
        for (int k = 0; k < childCount; k++) {
            View editItem = stickerCanvas.getChildAt(k);
            if (editItem instanceof TextStickerView) {
                TextStickerView et = (TextStickerView) editItem;
                et.setBorderVisibility(false);
            }
            if (editItem instanceof StickerView) {
                StickerView et = (StickerView) editItem;
                et.setBorderVisibility(false);
            }
        }
    }





    public void onFontTabClicked(int viewId) {
    }


    /**
     * Sets all four labels to white. The label arrays are filled at the end of onCreate, so this
     * must not be called before then.
     */
    public void resetLabelColors() {
        for (int idx = 0; idx < tabLabels.length; idx++) {
            tabLabels[idx].setTextColor(getResources().getColor(R.color.white));
        }
        removeLabel.setTextColor(getResources().getColor(R.color.white));
        watermarkLabel.setTextColor(getResources().getColor(R.color.white));
    }

    /**
     * Highlights the label whose id matches and whitens the rest. For example, R.id.txt_3
     * highlights tabLabels[1]. The remove and watermark labels are always whitened, and an unknown
     * id leaves every label white.
     */
    public void highlightTab(int selectedId) {

        for (int idx = 0; idx < tabLabels.length; idx++) {
            if (tabLabels[idx].getId() == selectedId) {
                tabLabels[idx].setTextColor(getResources().getColor(R.color.txtColor));

            } else {
                tabLabels[idx].setTextColor(getResources().getColor(R.color.white));
            }
        }
        removeLabel.setTextColor(getResources().getColor(R.color.white));
        watermarkLabel.setTextColor(getResources().getColor(R.color.white));
    }


    @Override
    protected void onActivityResult(int reqCode, int resCode, Intent data) {
        super.onActivityResult(reqCode, resCode, data);
        // Only RESULT_OK results are applied. A cancelled 908 result falls to the final branch,
        // and a cancelled 1234 result is ignored.
        if (resCode == RESULT_OK) {
            if (reqCode == 908) {

                // The extras bundle is read without a null check, so an OK result for 908 is
                // expected to carry extras.
                Bundle bun = data.getExtras();

                TextInfo textData = new TextInfo();
                textData.setPosX(bun.getInt("X", 0));
                textData.setPosY(bun.getInt("Y", 0));
                // These defaults apply only when TextActivity leaves a key out, and several differ
                // from what openTextEditor sends. For example, a missing "tColor" gives #4149b6
                // instead of black, and a missing "bgAlpha" gives 255 instead of 0.
                textData.setWidth(bun.getInt("wi", TextStyler.dpToPx( PhotoEffectsActivity.this, 200)));
                textData.setHeight(bun.getInt("he", TextStyler.dpToPx(PhotoEffectsActivity.this, 200)));
                textData.setText(bun.getString("text", ""));
                textData.setFontName(bun.getString("fontName", ""));
                textData.setTextColor(bun.getInt("tColor", Color.parseColor("#4149b6")));
                textData.setTextAlpha(bun.getInt("tAlpha", 100));
                textData.setShadowColor(bun.getInt("shadowColor", Color.parseColor("#7641b6")));
                textData.setShadowProg(bun.getInt("shadowProg", 5));
                textData.setBgColor(bun.getInt("bgColor", 0));
                textData.setBgDrawable(bun.getString("bgDrawable", "0"));
                textData.setBgAlpha(bun.getInt("bgAlpha", 255));
                textData.setRotation(bun.getFloat("rotation", 0.0F));

                if (isTextEdit) {


                    // The last child is taken as the text being edited, the same child onDoubleTap
                    // read. Adding children between the double-tap and this result would point the
                    // update at a different view.
                    TextStickerView etext = (TextStickerView) stickerCanvas.getChildAt(stickerCanvas.getChildCount() - 1);
                    etext.setTextInfo(textData, false);
                    int childCount = stickerCanvas.getChildCount();
                    if (childCount != 0) {
                        View lastChild = stickerCanvas.getChildAt(childCount - 1);
                        if (lastChild instanceof TextStickerView) {
                            TextStickerView et = (TextStickerView) lastChild;
                            // Setting the border false and then true leaves the edited text
                            // selected, ready for the font and alpha controls in the text panel.
                            et.setBorderVisibility(false);
                            if (!et.getBorderVisibility()) {
                                et.setBorderVisibility(true);
                            }

                        }
                    }

                    isTextEdit = false;
                } else {
                    // The view is added to the canvas before setTextInfo. It is then given the
                    // photo frame's size, which it receives as its parent size.
                    TextStickerView tsticker = new TextStickerView(PhotoEffectsActivity.this);
                    stickerCanvas.addView(tsticker);
                    tsticker.setTextInfo(textData, false);
                    tsticker.setOnTouchCallbackListener(PhotoEffectsActivity.this);
                    tsticker.setBorderVisibility(false);
                    tsticker.setParentSize( centerLayout.getWidth(),  centerLayout.getHeight());
                    // The new text is the last child, so this turns its border on and makes it the
                    // selected item.
                    int childCount = stickerCanvas.getChildCount();
                    if (childCount != 0) {
                        View lastChild = stickerCanvas.getChildAt(childCount - 1);
                        if (lastChild instanceof TextStickerView) {
                            TextStickerView et = (TextStickerView) lastChild;
                            if (!et.getBorderVisibility()) {
                                et.setBorderVisibility(true);
                            }

                        }
                    }

                }

                // After both a new text and an edit, the text panel opens with the text tool
                // highlighted, but only if it was closed.
                if (textEditLayout.getVisibility() == View.GONE) {
                    addStickerButton.setBackgroundResource(R.drawable.trans);
                    addTextButton.setBackgroundResource(R.drawable.overlay);
                    textEditLayout.setVisibility(View.VISIBLE);
                    textEditLayout.startAnimation(slideInAnimation);
                    highlightTab(R.id.txt_3);
                    stickerToolIcon.setBackgroundResource(R.drawable.stkrw);
                    textToolIcon.setBackgroundResource(R.drawable.textc);
                }

            }


            if (reqCode == 1234) {
                if (data != null) {
                    // The dialog type comes back as a Serializable extra. Anything other than the
                    // PremiumActivity enum leaves it null, which never matches WATERMARK.
                    Serializable serial = data.getSerializableExtra("rewardVideoDialogType");
                    PremiumActivity.RewardDialogType rewardVideoDialogType = null;
                    if (serial instanceof PremiumActivity.RewardDialogType) {
                        rewardVideoDialogType = (PremiumActivity.RewardDialogType) serial;
                    }


                    // When the user is now premium, the ad layer is told, and the logo and the
                    // watermark button are hidden. Otherwise both are hidden only when a reward
                    // was granted for the WATERMARK dialog type.
                    if (carbonApp!=null && carbonApp.isPremium()) {
                        carbonApp.ads.setPremium(carbonApp.isPremium());
                        logoLayout.setVisibility(View.GONE);
                        RelativeLayout relLogo = (RelativeLayout) findViewById(R.id.add_watermark);
                        relLogo.setVisibility(View.GONE);
                    } else {

                        if (data.getBooleanExtra("isGetRewarded", false)) {

                            if (rewardVideoDialogType == PremiumActivity.RewardDialogType.WATERMARK) {
                                logoLayout.setVisibility(View.GONE);
                                RelativeLayout relLogo = (RelativeLayout) findViewById(R.id.add_watermark);
                                relLogo.setVisibility(View.GONE);

                            }

                        }

                    }
                }
            }

        } else if (reqCode == 908) {
            // A cancelled text edit clears the flag, so the next 908 result is not taken as an
            // update to the last child.
            isTextEdit = false;
        }

    }

    @Override
    public void onClick(final View v) {
        int vid = v.getId();
        // The two colour buttons open the same picker starting at colour 0. OK recolours the
        // selected items, and cancel changes nothing.
        if (vid == R.id.btnColor) {
            final AmbilWarnaDialog cpd = new AmbilWarnaDialog(PhotoEffectsActivity.this, 0, new AmbilWarnaDialog.OnAmbilWarnaListener() {
                @Override
                public void onOk(AmbilWarnaDialog dialog, int color) {

                    applyColorToSelected(color, "st");

                }

                @Override
                public void onCancel(AmbilWarnaDialog dialog) {


                }
            });
            cpd.show();

        } else if (vid == R.id.btn_txtColor) {
            final AmbilWarnaDialog cpd = new AmbilWarnaDialog(PhotoEffectsActivity.this, 0, new AmbilWarnaDialog.OnAmbilWarnaListener() {
                @Override
                public void onOk(AmbilWarnaDialog dialog, int color) {

                    applyColorToSelected(color, "st");

                }

                @Override
                public void onCancel(AmbilWarnaDialog dialog) {


                }
            });
            cpd.show();

        } else if (vid == R.id.btn_bck) {
            // Dispatching back follows the same path as the system back key, so it also closes one
            // panel at a time.
            getOnBackPressedDispatcher().onBackPressed();
        } else if (vid == R.id.logo_ll) {
            // Opens PremiumActivity with its reward dialog for the watermark. The answer returns
            // under request code 1234.
            Intent watermarkIntent = new Intent(this, PremiumActivity.class);
            watermarkIntent.putExtra("showRewardVideoDialog", true);
            watermarkIntent.putExtra("rewardVideoDialogType", PremiumActivity.RewardDialogType.WATERMARK);
            startActivityForResult(watermarkIntent, 1234);



        } else if (vid == R.id.btn_done)

        {
            // From Android 11 (API 30) the permission check is skipped and saving starts at once.
            // Below that, a missing permission is requested, with a rationale when the system says
            // one is needed, and the launcher callback in onCreate continues once it is granted.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R || PermissionHelper.hasPermission(this, PermissionHelper.PermissionType.IMAGE)) {
                finishEditing();
                return;
            } else {
                if ( PermissionHelper.shouldShowRationale(this, PermissionHelper.PermissionType.IMAGE)) {
                    PermissionHelper.requestPermission(this, getResources().getString(R.string.app_name), this.isPermissionAsked, PermissionHelper.PermissionType.IMAGE, this.requestMultiplePermissions);
                    this.isPermissionAsked = true;
                } else {
                    PermissionHelper.launchPermissions( this.requestMultiplePermissions, PermissionHelper.PermissionType.IMAGE);
                }
                return;
            }


        } else if (vid == R.id.add_sticker)

        {
            // Opening or closing the sticker picker first deselects everything. The text and
            // seekbar panels are hidden without animation so the picker appears alone.
            deselectAll();

            textEditLayout.setVisibility(View.GONE);
            seekbarContainer.setVisibility(View.GONE);


            // The picker toggles: a closed picker slides in and highlights the sticker tool, and
            // an open one slides out and resets the toolbar.
            if (stickerContainer.getVisibility() == View.GONE) {
                stickerContainer.setVisibility(View.VISIBLE);
                stickerContainer.startAnimation(slideInAnimation);

                addStickerButton.setBackgroundResource(R.drawable.overlay);
                addTextButton.setBackgroundResource(R.drawable.trans);

                stickerToolIcon.setBackgroundResource(R.drawable.stkrc);
                textToolIcon.setBackgroundResource(R.drawable.textw);
                highlightTab(R.id.txt_2);

            } else {
                stickerContainer.startAnimation(slideOutAnimation);
                stickerContainer.setVisibility(View.GONE);


                addStickerButton.setBackgroundResource(R.drawable.trans);
                addTextButton.setBackgroundResource(R.drawable.trans);
                stickerToolIcon.setBackgroundResource(R.drawable.stkrw);
                textToolIcon.setBackgroundResource(R.drawable.textw);
                resetLabelColors();
            }

        } else if (vid == R.id.add_text)

        {
            // Closes the other panels and clears the selection before TextActivity opens. Its
            // result then adds a new text and opens the text panel.
            seekbarContainer.setVisibility(View.GONE);
            stickerContainer.setVisibility(View.GONE);
            stickerToolIcon.setBackgroundResource(R.drawable.stkrw);
            textToolIcon.setBackgroundResource(R.drawable.textw);
            deselectAll();
            openTextEditor();

        } else if (vid == R.id.add_watermark)

        {
            // Closes every panel, highlights the remove and watermark labels, and opens the same
            // reward flow as the logo under code 1234.
            deselectAll();

            if (seekbarContainer.getVisibility() == View.VISIBLE) {
                seekbarContainer.startAnimation(slideOutAnimation);
                seekbarContainer.setVisibility(View.GONE);
            }
            if (textEditLayout.getVisibility() == View.VISIBLE) {
                textEditLayout.startAnimation(slideOutAnimation);
                textEditLayout.setVisibility(View.GONE);
            }
            if (stickerContainer.getVisibility() == View.VISIBLE) {
                stickerContainer.startAnimation(slideOutAnimation);
                stickerContainer.setVisibility(View.GONE);
            }
            stickerToolIcon.setBackgroundResource(R.drawable.stkrw);
            textToolIcon.setBackgroundResource(R.drawable.textw);
            resetLabelColors();
            removeLabel.setTextColor(getResources().getColor(R.color.txtColor));
            watermarkLabel.setTextColor(getResources().getColor(R.color.txtColor));

            Intent watermarkIntent = new Intent(this, PremiumActivity.class);
            watermarkIntent.putExtra("showRewardVideoDialog", true);
            watermarkIntent.putExtra("rewardVideoDialogType", PremiumActivity.RewardDialogType.WATERMARK);
            startActivityForResult(watermarkIntent, 1234);

        } else if (vid == R.id.txt1)

        {
            // Every font branch calls onFontTabClicked and then applies the font file that the
            // matching label previews in init.
            onFontTabClicked(R.id.txt1);
            applyTypeface("ffont1.ttf");

        } else if (vid == R.id.txt2)

        {
            onFontTabClicked(R.id.txt2);
            applyTypeface("ffont2.ttf");

        } else if (vid == R.id.txt3)

        {
            onFontTabClicked(R.id.txt3);
            applyTypeface("ffont3.ttf");

        } else if (vid == R.id.txt4)

        {
            onFontTabClicked(R.id.txt4);
            applyTypeface("ffont4.ttf");

        } else if (vid == R.id.txt5)

        {
            onFontTabClicked(R.id.txt5);
            applyTypeface("ffont5.ttf");

        } else if (vid == R.id.txt6)

        {
            onFontTabClicked(R.id.txt6);
            applyTypeface("ffont6.ttf");

        } else if (vid == R.id.txt7)

        {
            onFontTabClicked(R.id.txt7);
            applyTypeface("ffont7.otf");

        } else if (vid == R.id.txt8)

        {
            onFontTabClicked(R.id.txt8);
            applyTypeface("ffont8.otf");

        } else if (vid == R.id.txt9)

        {
            onFontTabClicked(R.id.txt9);
            applyTypeface("ffont9.ttf");

        } else if (vid == R.id.txt10)

        {
            onFontTabClicked(R.id.txt10);
            applyTypeface("ffont10.ttf");

        } else if (vid == R.id.txt11)

        {
            onFontTabClicked(R.id.txt11);
            applyTypeface("ffont11.ttf");

        } else if (vid == R.id.txt12)

        {
            onFontTabClicked(R.id.txt12);
            applyTypeface("ffont12.ttf");

        } else if (vid == R.id.txt13)

        {
            onFontTabClicked(R.id.txt13);
            applyTypeface("ffont13.ttf");

        } else if (vid == R.id.txt14)

        {
            onFontTabClicked(R.id.txt14);
            applyTypeface("ffont14.ttf");

        } else if (vid == R.id.txt15)

        {
            onFontTabClicked(R.id.txt15);
            applyTypeface("ffont15.ttf");

        } else if (vid == R.id.txt16)

        {
            onFontTabClicked(R.id.txt16);
            applyTypeface("ffont16.ttf");

        } else if (vid == R.id.txt17)

        {
            onFontTabClicked(R.id.txt17);
            applyTypeface("ffont17.ttf");

        } else if (vid == R.id.txt18)

        {
            onFontTabClicked(R.id.txt18);
            applyTypeface("ffont18.otf");

        } else if (vid == R.id.txt20)

        {
            onFontTabClicked(R.id.txt20);
            applyTypeface("ffont20.ttf");

        } else if (vid == R.id.txt21)

        {
            onFontTabClicked(R.id.txt21);
            applyTypeface("ffont21.ttf");

        } else if (vid == R.id.txt22)

        {
            onFontTabClicked(R.id.txt22);
            applyTypeface("ffont22.ttf");

        } else if (vid == R.id.txt23)

        {
            onFontTabClicked(R.id.txt23);
            applyTypeface("ffont23.ttf");

        } else if (vid == R.id.txt24)

        {
            onFontTabClicked(R.id.txt24);
            applyTypeface("ffont24.ttf");

        } else if (vid == R.id.txt25)

        {
            onFontTabClicked(R.id.txt25);
            applyTypeface("ffont25.ttf");

        } else if (vid == R.id.txt26)

        {
            onFontTabClicked(R.id.txt26);
            applyTypeface("ffont26.ttf");

        } else if (vid == R.id.txt27)

        {
            onFontTabClicked(R.id.txt27);
            applyTypeface("ffont27.ttf");

        } else if (vid == R.id.txt28)

        {
            onFontTabClicked(R.id.txt28);
            applyTypeface("ffont28.ttf");

        } else if (vid == R.id.txt29)

        {
            onFontTabClicked(R.id.txt29);
            applyTypeface("ffont29.ttf");

        } else if (vid == R.id.txt30)

        {
            onFontTabClicked(R.id.txt30);
            applyTypeface("ffont30.ttf");

        } else if (vid == R.id.txt31)

        {
            onFontTabClicked(R.id.txt31);
            applyTypeface("ffont31.ttf");

        } else if (vid == R.id.txt32)

        {
            onFontTabClicked(R.id.txt32);
            applyTypeface("ffont32.ttf");

        } else if (vid == R.id.txt33)

        {
            onFontTabClicked(R.id.txt33);
            applyTypeface("ffont33.ttf");

        } else if (vid == R.id.txt34)

        {
            onFontTabClicked(R.id.txt34);
            applyTypeface("ffont34.ttf");

        } else if (vid == R.id.txt35)

        {
            onFontTabClicked(R.id.txt35);
            applyTypeface("ffont35.ttf");

        } else if (vid == R.id.txt36)

        {
            onFontTabClicked(R.id.txt36);
            applyTypeface("ffont36.ttf");

        } else if (vid == R.id.txt37)

        {
            onFontTabClicked(R.id.txt37);
            applyTypeface("ffont37.ttf");

        } else if (vid == R.id.txt38)

        {
            onFontTabClicked(R.id.txt38);
            applyTypeface("ffont38.ttf");

        } else if (vid == R.id.txt39)

        {
            onFontTabClicked(R.id.txt39);
            applyTypeface("ffont39.otf");

        } else if (vid == R.id.txt40)

        {
            onFontTabClicked(R.id.txt40);
            applyTypeface("ffont40.ttf");

        } else if (vid == R.id.txt41)

        {
            onFontTabClicked(R.id.txt41);
            applyTypeface("ffont41.otf");

        } else if (vid == R.id.txt42)

        {
            onFontTabClicked(R.id.txt42);
            applyTypeface("ffont42.ttf");

        } else if (vid == R.id.txt43)

        {
            onFontTabClicked(R.id.txt43);
            applyTypeface("ffont43.ttf");
            applyTypeface("ffont43.ttf");

        } else if (vid == R.id.txt44)

        {
            onFontTabClicked(R.id.txt44);
            applyTypeface("ffont44.ttf");

        } else if (vid == R.id.txt45)

        {
            onFontTabClicked(R.id.txt45);
            applyTypeface("ffont45.ttf");

        } else if (vid == R.id.txt46)

        {
            onFontTabClicked(R.id.txt46);
            applyTypeface("ffont46.otf");

        } else if (vid == R.id.txt47)

        {
            onFontTabClicked(R.id.txt47);
            applyTypeface("ffont47.ttf");

        } else if (vid == R.id.txt48)

        {
            onFontTabClicked(R.id.txt48);
            applyTypeface("ffont48.ttf");

        } else if (vid == R.id.txt49)

        {
            onFontTabClicked(R.id.txt49);
            applyTypeface("ffont49.ttf");

        } else if (vid == R.id.txt50)

        {
            onFontTabClicked(R.id.txt50);
            applyTypeface("ffont50.ttf");

        } else if (vid == R.id.txt51)

        {
            onFontTabClicked(R.id.txt51);
            applyTypeface("ffont51.ttf");

        } else if (vid == R.id.txt52)

        {
            onFontTabClicked(R.id.txt52);
            applyTypeface("ffont52.ttf");
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    /**
     * fromUser is not checked, so the setProgress calls in onTouchDown and onTouchUp also run
     * these loops. Each loop touches only bordered children of the matching type.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

        if (seekBar.getId() == R.id.alpha_seekBar) {

            int childCount = stickerCanvas.getChildCount();
            for (int k = 0; k < childCount; k++) {
                View ev = stickerCanvas.getChildAt(k);

                if (ev instanceof StickerView) {
                    StickerView ed = (StickerView) ev;
                    if (ed.getBorderVisibility()) {
                        ed.setAlphaProg(progress);

                    }
                }
            }

        }
        if (seekBar.getId() == R.id.hue_seekBar) {

            int childCount = stickerCanvas.getChildCount();
            for (int k = 0; k < childCount; k++) {
                View ev = stickerCanvas.getChildAt(k);

                if (ev instanceof StickerView) {
                    StickerView ed = (StickerView) ev;
                    if (ed.getBorderVisibility()) {
                        ed.setHueProg(progress);
                    }
                }
            }
        }
        if (seekBar.getId() == R.id.seekBar2) {
            // The text alpha is remembered before it is applied, so onTouchUp can restore the
            // seekbar for the next text that is touched.
            previousAlpha = progress;
            int childCount = stickerCanvas.getChildCount();
            for (int k = 0; k < childCount; k++) {
                View ev = stickerCanvas.getChildAt(k);
                if (ev instanceof TextStickerView) {
                    TextStickerView et = (TextStickerView) ev;
                    if (et.getBorderVisibility()) {
                        et.setTextAlpha(progress);

                    }
                }
            }
        }

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }




    /**
     * Expects mSaveResult to hold the saved uri; in the save flow it is reached only after that
     * check passed. The uri is passed to ShareImageActivity as the intent data, with "way" set to
     * "logo".
     */
    @Override
    public void onAdFinished() {
        // The message names the "Carbon" folder, the same name saveImage passes to
        // MediaStoreUtils.saveImage.
        Toast.makeText(getApplicationContext(), getString(R.string.saved) + " " + "Carbon", Toast.LENGTH_SHORT).show();
        Intent shareIntent = new Intent(PhotoEffectsActivity.this, ShareImageActivity.class);
        shareIntent.setData(mSaveResult.uri);
        // "way" is set to "logo" on every save that reaches the share screen.
        shareIntent.putExtra("way", "logo");
        startActivity(shareIntent);
    }



    @Override
    protected void onDestroy() {



        super.onDestroy();
    }





    /**
     * Opens TextActivity to edit an existing text. It assumes the last canvas child is the
     * double-tapped TextStickerView, and onActivityResult later updates that same child because
     * isTextEdit is true.
     */
    @Override
    public void onDoubleTap() {
        deselectAll();

        isTextEdit = true;
        TextStickerView etext = (TextStickerView) stickerCanvas.getChildAt(stickerCanvas.getChildCount() - 1);
        TextInfo txt = etext.getTextInfo();

        Intent intent = new Intent(PhotoEffectsActivity.this, TextActivity.class);
        Bundle bundle = new Bundle();
        // Position and size are sent as ints, so fractional coordinates from getPosX and getPosY
        // are truncated. For example, 120.7 becomes 120.
        bundle.putInt("X", (int) txt.getPosX());
        bundle.putInt("Y", (int) txt.getPosY());
        bundle.putInt("wi", txt.getWidth());
        bundle.putInt("he", txt.getHeight());
        bundle.putString("text", txt.getText());
        bundle.putString("fontName", txt.getFontName());
        bundle.putInt("tColor", txt.getTextColor());
        bundle.putInt("tAlpha", txt.getTextAlpha());
        bundle.putInt("shadowColor", txt.getShadowColor());
        bundle.putInt("shadowProg", txt.getShadowProg());
        bundle.putString("bgDrawable", txt.getBgDrawable());
        bundle.putInt("bgColor", txt.getBgColor());
        bundle.putInt("bgAlpha", txt.getBgAlpha());
        bundle.putFloat("rotation", txt.getRotation());
        intent.putExtras(bundle);

        startActivityForResult(intent, 908);
    }


    /**
     * After a child is removed, the seekbar and text panels close so they no longer control a view
     * that is gone. The sticker picker is left as it is.
     */
    @Override
    public void onDelete() {
        if (seekbarContainer.getVisibility() == View.VISIBLE) {
            seekbarContainer.startAnimation(slideOutAnimation);
            seekbarContainer.setVisibility(View.GONE);
        }
        if (textEditLayout.getVisibility() == View.VISIBLE) {
            textEditLayout.startAnimation(slideOutAnimation);
            textEditLayout.setVisibility(View.GONE);
        }
    }

    /**
     * A touch on a different child clears all borders, and that child becomes mTouchedView. For an
     * image sticker, its own alpha and hue are loaded into the two seekbars. A repeated touch on
     * the same child keeps the current borders.
     */
    @Override
    public void onTouchDown(View v) {
        if (v != mTouchedView) {
            hideAllBorders();
            mTouchedView = v;
            if (v instanceof StickerView) {

                alphaSeekBar.setProgress(((StickerView) mTouchedView).getAlphaProg());
                hueSeekBar.setProgress(((StickerView) mTouchedView).getHueProg());
            } else {
                seekbarContainer.setVisibility(View.GONE);

            }
        }

        if (mTouchedView instanceof StickerView) {
            textEditLayout.setVisibility(View.GONE);
            seekbarContainer.setVisibility(View.GONE);
        }
        if (mTouchedView instanceof TextStickerView) {
            textEditLayout.setVisibility(View.GONE);
            seekbarContainer.setVisibility(View.GONE);
        }
        // Whatever was touched, the seekbar panel and sticker picker end up hidden, so onTouchUp
        // always starts from a closed seekbar panel.
        seekbarContainer.setVisibility(View.GONE);
        stickerContainer.setVisibility(View.GONE);
    }

    /**
     * The view argument is not used. The panel to open follows mTouchedView, which onTouchDown set
     * for the same gesture.
     */
    @Override
    public void onTouchUp(View view) {

        if (mTouchedView instanceof TextStickerView) {
            if (textEditLayout.getVisibility() == View.GONE) {
                addStickerButton.setBackgroundResource(R.drawable.trans);
                addTextButton.setBackgroundResource(R.drawable.overlay);
                textEditLayout.setVisibility(View.VISIBLE);
                textEditLayout.startAnimation(slideInAnimation);


                stickerToolIcon.setBackgroundResource(R.drawable.stkrw);
                textToolIcon.setBackgroundResource(R.drawable.textc);
                highlightTab(R.id.txt_3);
            }

            // A saved alpha of 0 leaves the seekbar where it is. Any other value, for example 60,
            // moves the seekbar back to 60.
            if (previousAlpha != 0) {
                textAlphaSeekBar.setProgress(previousAlpha);
            }


        }

        if (mTouchedView instanceof StickerView) {


            // Prefixing "" turns a null colour type into the text "null", which is not "white", so
            // the hue row is shown instead of throwing.
            String type = "" + ((StickerView) mTouchedView).getColorType();
            if (type.equals("white")) {
                colorLayout.setVisibility(View.VISIBLE);
                hueLayout.setVisibility(View.GONE);
            } else {
                colorLayout.setVisibility(View.GONE);
                hueLayout.setVisibility(View.VISIBLE);
            }

            // onTouchDown always hides the seekbar panel first, so in a normal touch sequence this
            // check passes and the panel slides in again.
            if (seekbarContainer.getVisibility() == View.GONE) {
                addStickerButton.setBackgroundResource(R.drawable.overlay);
                addTextButton.setBackgroundResource(R.drawable.trans);


                seekbarContainer.setVisibility(View.VISIBLE);
                seekbarContainer.startAnimation(slideInAnimation);
            }

            stickerToolIcon.setBackgroundResource(R.drawable.stkrc);
            textToolIcon.setBackgroundResource(R.drawable.textw);
            highlightTab(R.id.txt_2);
        }
    }


}
