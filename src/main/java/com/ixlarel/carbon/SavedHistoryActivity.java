/*
 * Shows a three-column grid of the images saved in the Carbon folder, newest first. Tapping an
 * image opens ShareImageActivity with its URI. Non-premium users first see an interstitial, and
 * onAdClosed, called through this activity as the AdCloseListener, then starts the share screen;
 * premium users get onAdClosed directly. The options dialog stores selectedUri and
 * selectedPosition, which onAdClosed and onDeleteSuccess read later. Deletion runs through
 * MediaStoreUtils with this activity as the DeleteListener, and the banner follows the same
 * lifecycle handling as the home screen.
 */
package com.ixlarel.carbon;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.media.MediaStoreUtils;
import app.styles.Analytics;
import app.styles.BaseActivity;
import app.styles.CrashReporter;

import adapters.HistoryAdapter;

import adevents.AdCloseListener;

import java.util.List;

import listeners.DeleteListener;

import ads.AdController;

public class SavedHistoryActivity extends BaseActivity implements AdCloseListener, DeleteListener{
    /**
     * Passed to getImageUrisFromFolder, with upper- and lower-case spellings of each extension
     * listed.
     */
    String[] imageExtensions = { "JPG", "JPEG", "PNG" , "jpg", "jpeg", "png"};
    private List<Uri> savedImages;
    private Uri selectedUri;
    /**
     * A value of -1 means no options dialog has been opened, and onDeleteSuccess then does
     * nothing. Item taps update selectedUri but not this field.
     */
    private int selectedPosition = -1;
    private Typeface typeface;
    private CarbonApplication app;
    private HistoryAdapter historyAdapter;
    private AdController bannerAd = null;

    /**
     * The selection is stored before the dialog is shown, because the open and delete actions
     * finish later in onAdClosed or onDeleteSuccess. requestFeature is called before
     * setContentView, as Android requires.
     */
    private void showOptionsDialog(Uri uri,int position){
        final Dialog dialog = new Dialog(SavedHistoryActivity.this);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.options_dialog);
        this.selectedPosition = position;
        selectedUri= uri;
        
        TextView openView = (TextView)dialog.findViewById(R.id.open);
        openView.setTypeface(this.typeface);
        openView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (app!=null && !app.isPremium()){
                    app.ads.showInterstitial(SavedHistoryActivity.this, 1, SavedHistoryActivity.this);
                }else {
                    onAdClosed();
                }
                dialog.dismiss();
            }
        });

        TextView deleteView = (TextView) dialog.findViewById(R.id.delete);
        deleteView.setTypeface(this.typeface);
        deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes at once; the outcome arrives later through onDeleteSuccess or
                // onDeleteFailed.
                MediaStoreUtils.deleteMedia(SavedHistoryActivity.this,uri,SavedHistoryActivity.this,new CrashReporter());
                dialog.dismiss();
            }
        });
        TextView cancelView = (TextView) dialog.findViewById(R.id.cancel);
        cancelView.setTypeface(this.typeface);
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation_;
        dialog.show();
    }

    /**
     * Removes the item at the stored position and notifies the adapter of that one change. For
     * example, deleting position 2 of 5 leaves 4 items, and the old positions 3 and 4 become 2 and
     * 3. The empty-state view then appears only if no items are left.
     */
    @Override
    public void onDeleteSuccess() {
        if(this.selectedPosition != -1){
            savedImages.remove(this.selectedPosition);
            historyAdapter.notifyItemRemoved(this.selectedPosition);
            if (savedImages.size() == 0) {
                findViewById(R.id.no_image).setVisibility(View.VISIBLE);
            }else {
                findViewById(R.id.no_image).setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onDeleteFailed(String error) {
        Toast.makeText(SavedHistoryActivity.this,getResources().getString(R.string.del_error_toast),Toast.LENGTH_SHORT).show();
    }

    /**
     * Runs after the interstitial closes, or directly for premium users. A null selectedUri opens
     * nothing.
     */
    @Override
    public void onAdClosed() {
        if (this.selectedUri != null){
            Intent intent = new Intent(SavedHistoryActivity.this, ShareImageActivity.class);
            intent.putExtra("view", "histry");
            intent.putExtra("way", "Gallery");
            intent.setData(this.selectedUri);

            startActivity(intent);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result goes to MediaStoreUtils unfiltered, with a new CrashReporter.
        MediaStoreUtils.handleActivityResult(requestCode,resultCode,data,new CrashReporter());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_saved_history);
        setupRootView(findViewById(R.id.activity_saved_history));
        if (getApplication() instanceof CarbonApplication) {this.app = (CarbonApplication) getApplication();}
        if (app!=null) bannerAd = app.ads.showBanner((ViewGroup) findViewById(R.id.bannerAdContainer),1,true);
        
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        RecyclerView gridView = (RecyclerView) findViewById(R.id.gridView);
        gridView.setLayoutManager( new GridLayoutManager(this, 3));
        // The list order, newest first, fixes the adapter positions; item taps and deletion both
        // index savedImages by those positions.
        this.savedImages = MediaStoreUtils.getImageUrisFromFolder(this, "Carbon", imageExtensions, MediaStoreUtils.SortOrder.DATE_DESC, new CrashReporter());
        this.historyAdapter = new HistoryAdapter(this, this.savedImages);
        // The empty-state view is set once here, and after that only by onDeleteSuccess.
        if (this.savedImages.size() == 0) {
            findViewById(R.id.no_image).setVisibility(View.VISIBLE);
        }else {
            findViewById(R.id.no_image).setVisibility(View.GONE);
        }
        Analytics.logEvent(this,"saved_history_opened");
        gridView.setAdapter(this.historyAdapter);
        this.historyAdapter.setOnItemClickListener(new HistoryAdapter.OnItemClickListener(){

            @Override
            public void onItemClick(int position) {
                selectedUri = savedImages.get(position);
                if (app!=null && !app.isPremium()){
                    app.ads.showInterstitial(SavedHistoryActivity.this, 1, SavedHistoryActivity.this);
                }else {
                    onAdClosed();
                }
            }

            @Override
            public void onItemOptions(int position) {
                showOptionsDialog(savedImages.get(position), position);
            }
        });
        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Routing through the dispatcher makes the on-screen back button behave the same
                // as the system back action.
                getOnBackPressedDispatcher().onBackPressed();
            }
        });
        this.typeface = Typeface.createFromAsset(getAssets(), "OPENSANS-SEMIBOLD.ttf");
        ((TextView)findViewById(R.id.SavedPictures)).setTypeface(this.typeface);
        ((TextView)findViewById(R.id.no_image)).setTypeface(this.typeface);
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // Same premium check as the home screen: once premium, the banner is removed and nulled,
        // so onPause and onDestroy skip it.
        if (app!=null && app.isPremium()){
            if(bannerAd!=null) {
                bannerAd.remove();
                bannerAd = null;
            }
        }else {
            if(bannerAd!=null) {bannerAd.resume();}
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(this.bannerAd!=null) {this.bannerAd.destroy();} // Destroy adView.
    }

    @Override
    protected void onPause() {
        super.onPause();
        if(this.bannerAd!=null) {this.bannerAd.pause();}
    }
}
