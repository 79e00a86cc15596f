/*
 * Shows a picture on a ShapeBoardView, lets the user pick the cell shape it is drawn with, and
 * passes the rendered board to ShareActivity. onCreate reads the image data from the intent and
 * shows a wait panel. It builds the board only once the bottom banner loads or fails, or at once
 * when no banner is shown, after which showData swaps in the content. Shape taps update the list
 * highlight immediately but reach the board after a 450 ms delay. Leaving after a completed
 * picture may first show the rating dialog built in initLayout.
 */
package com.x32.pixel.color.number.coloring.book;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.x32.pixel.color.number.coloring.book.adapter.ShapesAdapter;
import com.x32.pixel.color.number.coloring.book.helper.CalcLab;
import com.x32.pixel.color.number.coloring.book.helper.HorizontalSpaceItemDecoration;
import com.x32.pixel.color.number.coloring.book.settings.MainPreferences;
import com.x32.pixel.color.number.coloring.book.settings.SettingsActivity;

import java.util.ArrayList;

public class ShapeActivity extends BaseActivity {

    private FrameLayout waitContainer;
    private RelativeLayout dataContainer;
    private RecyclerView mRecyclerView;
    private ShapeBoardView view;
    private SwitchCompat switchDisplay;
    private ShapesAdapter shapesAdapter;
    private ArrayList<Integer> shapeIdList;
    /**
     * Limits the rating dialog to the first qualifying back press per activity instance.
     */
    private boolean isShownDialog;
    private FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Set true in initAttr and cleared after the first initView, so the two ad callbacks and the
     * no-ad path build the board only once.
     */
    private boolean isInitAd;
    private String imageCode;
    private String imageDraw;
    private AlertDialog likeDialog;
    private int imageWidth;
    private int imageHeight;
    private int imageId;
    /**
     * This completion flag from the caller gates the rating dialog and is forwarded to
     * ShareActivity.
     */
    private boolean isSuccess;
    private boolean isLocalUnlimited;
    /**
     * Holds the shape applied to the board, not just the highlighted one. It changes only when a
     * delayed update runs, and ShareActivity receives this value.
     */
    private int currentShapeId;
    // Posts to the looper of the creating thread, so the board update runs on the UI thread.
    private final Handler shapeHandler = new Handler();

    private AdView adView;

    @Override
    protected int getActivityType() {
        return ACTIVITY_SHAPE;
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_shape;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);

        initAttr();
        initLayout();
        waitData();
        initAdsBottom();
    }

    @Override
    protected void onPause() {
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // switchDisplay and view stay null until initView has run, so these refreshes are skipped
        // while the banner is still loading. Re-reading the preference picks up a value changed
        // while another screen was in front.
        if (switchDisplay != null) {
            switchDisplay.setChecked(MainPreferences.getInstance(this).getBackgroundEnable());
            switchDisplay.jumpDrawablesToCurrentState();
        }
        if (adView != null) {
            adView.resume();
        }
        if (view != null) {
            view.updateSettings();
        }
    }

    @Override
    public void onDestroy() {
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }

    private void initAttr() {
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        isShownDialog = false;
        isInitAd = true;

        Intent intent = getIntent();

        isLocalUnlimited = intent.getBooleanExtra("is_unlimited", false);
        imageId = intent.getIntExtra("extra_id", 0);
        imageWidth = intent.getIntExtra("extra_width", 0);
        imageHeight = intent.getIntExtra("extra_height", 0);
        imageCode = intent.getStringExtra("extra_code");
        imageDraw = intent.getStringExtra("extra_draw");
        isSuccess = intent.getBooleanExtra("extra_done", false);
    }

    private void initLayout() {
        waitContainer = findViewById(R.id.waitContainer);
        dataContainer = findViewById(R.id.dataContainer);

        createLikeDialog();
    }

    private void waitData() {
        dataContainer.setVisibility(View.INVISIBLE);
        waitContainer.setVisibility(View.VISIBLE);
    }

    private void showData() {
        waitContainer.setVisibility(View.INVISIBLE);
        dataContainer.setVisibility(View.VISIBLE);
    }

    private void initAdsBottom() {
        if (isShowAdsBottom()) {

            MobileAds.initialize(this, new OnInitializationCompleteListener() {
                @Override
                public void onInitializationComplete(InitializationStatus initializationStatus) {
                }
            });

            String[] idsArray = getResources().getStringArray(R.array.ad_banner_3_ids);
            adView = new AdView(this);
            adView.setAdSize(getAdSize());
            // The unit id is indexed by MyApp's category value, which must fall within the array's
            // bounds.
            adView.setAdUnitId(idsArray[MyApp.getCategoryResourceId()]);

            AdRequest adRequest = new AdRequest.Builder().build();
            RelativeLayout adPanel = findViewById(R.id.adPanel);
            adPanel.addView(adView);
            adView.loadAd(adRequest);
            // The board is initialised once, whether the banner loads or fails
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    if (isInitAd) {
                        initView();
                        isInitAd = false;
                    }
                }

                @Override
                public void onAdFailedToLoad(LoadAdError error) {
                    if (isInitAd) {
                        initView();
                        isInitAd = false;
                    }
                }

                @Override
                public void onAdOpened() {
                }

                @Override
                public void onAdClicked() {
                }

                @Override
                public void onAdClosed() {
                }
            });
        } else {
            if (isInitAd) {
                initView();
                isInitAd = false;
            }
        }
    }

    private void initView() {

        ArrayList<Integer> shapeImageList;
        ArrayList<Boolean> shapeBadgeList;

        view = findViewById(R.id.shapeBoardView);
        // The board takes the id, size, code and draw strings read in initAttr; width and height
        // are 0 if their extras were absent.
        view.initBoard(imageId, imageWidth, imageHeight, imageCode, imageDraw);

        switchDisplay = findViewById(R.id.switchDisplay);
        switchDisplay.setTypeface(fontLight);
        switchDisplay.setChecked(MainPreferences.getInstance(this).getBackgroundEnable());
        switchDisplay.jumpDrawablesToCurrentState();
        switchDisplay.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                MainPreferences.getInstance(ShapeActivity.this).setBackgroundEnable(isChecked);
                if (view != null) {
                    view.updateSettings();
                }
            }
        });

        // shapeIdList, shapeImageList and shapeBadgeList are parallel, with index i in each
        // describing the same tile, so entries must be added together. Ids do not follow list
        // order; for example, position 2 holds id 100.
        shapeIdList = new ArrayList<>();

        shapeImageList = new ArrayList<>();
        shapeBadgeList = new ArrayList<>();

        shapeIdList.add(0);
        shapeImageList.add(R.drawable.shape_square);
        shapeBadgeList.add(false);

        shapeIdList.add(1);
        shapeImageList.add(R.drawable.shape_square_line);
        shapeBadgeList.add(false);

        shapeIdList.add(100);
        shapeImageList.add(R.drawable.shape_lego);
        shapeBadgeList.add(false);

        shapeIdList.add(27);
        shapeImageList.add(R.drawable.shape_cross_stitch);
        shapeBadgeList.add(false);

        shapeIdList.add(28);
        shapeImageList.add(R.drawable.shape_pearl_bead);
        shapeBadgeList.add(false);

        shapeIdList.add(12);
        shapeImageList.add(R.drawable.shape_circle);
        shapeBadgeList.add(false);

        shapeIdList.add(13);
        shapeImageList.add(R.drawable.shape_circle_mini);
        shapeBadgeList.add(false);

        shapeIdList.add(14);
        shapeImageList.add(R.drawable.shape_heart);
        shapeBadgeList.add(false);

        shapeIdList.add(10);
        shapeImageList.add(R.drawable.shape_square_mini);
        shapeBadgeList.add(false);

        shapeIdList.add(11);
        shapeImageList.add(R.drawable.shape_square_mini_round);
        shapeBadgeList.add(false);

        shapeIdList.add(23);
        shapeImageList.add(R.drawable.shape_star);
        shapeBadgeList.add(false);

        shapeIdList.add(24);
        shapeImageList.add(R.drawable.shape_star_circle);
        shapeBadgeList.add(false);

        shapeIdList.add(18);
        shapeImageList.add(R.drawable.shape_rhombus);
        shapeBadgeList.add(false);

        shapeIdList.add(19);
        shapeImageList.add(R.drawable.shape_octagram);
        shapeBadgeList.add(false);

        shapeIdList.add(20);
        shapeImageList.add(R.drawable.shape_hexagon);
        shapeBadgeList.add(false);

        mRecyclerView = findViewById(R.id.recyclerView);

        view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.addItemDecoration(new HorizontalSpaceItemDecoration(
                getResources().getDimensionPixelSize(R.dimen.recyclerview_horizontal_spacing_top),
                getResources().getDimensionPixelSize(R.dimen.recyclerview_horizontal_spacing_between),
                getResources().getDimensionPixelSize(R.dimen.recyclerview_horizontal_spacing_end)
        ));

        // The highlight and the applied shape both start at id 0, the first tile.
        currentShapeId = 0;
        shapesAdapter = new ShapesAdapter(this, colorAccent, shapeIdList, shapeImageList, shapeBadgeList, currentShapeId);

        mRecyclerView.setAdapter(shapesAdapter);
        shapesAdapter.setOnItemClickListener(new ShapesAdapter.ClickListener() {
            @Override
            public void onItemClick(int position, View v, final int shapeId, boolean isUnlimited) {
                onShapeClick(shapeId, isUnlimited);
            }
        });

        showData();
    }

    private void onShapeClick(final int id, boolean isUnlimited) {
        shapesAdapter.setCurrentShapeId(id);
        shapesAdapter.notifyDataSetChanged();

        // A new tap drops the update still pending from an earlier one.
        shapeHandler.removeCallbacksAndMessages(null);
        // The check uses the applied shape, not the highlight. With 0 applied, tapping 12 and then
        // 0 within 450 ms cancels the pending 12 and posts nothing, so 0 stays on the board and
        // highlighted.
        if (currentShapeId != id) {
            shapeHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    currentShapeId = id;
                    view.setCurrentShapeId(id);
                }
            }, 450);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;

            case R.id.action_done:
            case R.id.action_option_done:
                // view is null until initView has run, so sharing and settings are ignored while
                // the activity waits for the banner.
                if (view != null) {
                    startShareActivity();
                }
                return true;

            case R.id.action_option_settings:
                if (view != null) {
                    Intent intent = new Intent(getApplicationContext(), SettingsActivity.class);
                    intent.putExtra("extra_category", 102);
                    startActivity(intent);
                }
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void startShareActivity() {

        // Renders the board into its drawing cache and saves it under the image id plus _share.png
        // (for example 42_share.png) before ShareActivity starts. The cache is released only after
        // the save.
        view.setDrawingCacheEnabled(true);
        view.buildDrawingCache();
        Bitmap bitmap = view.getDrawingCache();

        String imageName = imageId + "_share.png";
        CalcLab.saveImage(this, bitmap, imageName, false);
        view.destroyDrawingCache();

        Intent intent = new Intent(getApplicationContext(), ShareActivity.class);
        intent.putExtra("extra_id", imageId);
        intent.putExtra("extra_done", isSuccess);
        // Passes the applied shape, so a tap made within the last 450 ms is not included.
        intent.putExtra("extra_shape", currentShapeId);
        intent.putExtra("is_unlimited", isLocalUnlimited);
        startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        // The dialog replaces the back press only when the preference allows it, a connection
        // exists, the board is built, the picture is completed and the dialog has not yet been
        // shown. Any other press leaves normally.
        if (MainPreferences.getInstance(this).isRateDialog()){
            if (CalcLab.isInternetConnection(this)) {
                if (view != null) {
                    if (isSuccess) {
                        if (!isShownDialog) {
                            isShownDialog = true;
                            showLikeDialog();
                            return;
                        }
                    }
                }
            }
        }
        super.onBackPressed();
    }

    private boolean isShowAdsBottom() {
        // Unlimited users never get the banner; others get it only while the preference reports an
        // ad period.
        return !isLocalUnlimited && MainPreferences.getInstance(this).isAdsPeriod();
    }

    private void createLikeDialog() {

        final LayoutInflater inflater = getLayoutInflater();
        final View dialogContainer = inflater.inflate(R.layout.dialog_like, null);

        TextView mTextPopupTitle = dialogContainer.findViewById(R.id.text_title);
        mTextPopupTitle.setTypeface(fontBold);

        TextView mTextPopupMessage = dialogContainer.findViewById(R.id.text_message);
        mTextPopupMessage.setTypeface(fontLight);

        MaterialAlertDialogBuilder likeDialogBuilder = new MaterialAlertDialogBuilder(this, R.style.MaterialAlertDialog_Rounded);
        likeDialogBuilder.setCancelable(true);
        likeDialogBuilder.setView(dialogContainer);
        likeDialog = likeDialogBuilder.create();

        MaterialButton btnLike = dialogContainer.findViewById(R.id.btn_1);
        btnLike.setTypeface(fontBlack);
        btnLike.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (CalcLab.isInternetConnection(ShapeActivity.this)) {
                    // Rating turns the dialog off through the preference before opening the store
                    // link. If no app handles that link, the web link is tried instead.
                    MainPreferences.getInstance(ShapeActivity.this).setIsDialog(MainPreferences.PREF_IS_RATE_DIALOG, false);
                    String appPackageName = getPackageName();
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.link_market, appPackageName))));
                    } catch (ActivityNotFoundException anfe) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.link_http, appPackageName))));
                    }
                    likeDialog.dismiss();
                } else {
                    String errorMessage = getString(R.string.no_internet_connection);
                    CalcLab.showMessage(ShapeActivity.this, errorMessage, Toast.LENGTH_LONG, fontLight, colorToastBackground, colorToastText);
                }
            }
        });

        MaterialButton btnSend = dialogContainer.findViewById(R.id.btn_2);
        btnSend.setTypeface(fontBlack);
        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Forwards the subscription and code flags inherited from BaseActivity so that
                // SendActivity can label the report.
                MainPreferences.getInstance(ShapeActivity.this).setIsDialog(MainPreferences.PREF_IS_RATE_DIALOG, false);
                likeDialog.dismiss();
                Intent intent = new Intent(getApplicationContext(), SendActivity.class);
                intent.putExtra("extra_id", imageId);
                intent.putExtra("is_unlimited", isLocalUnlimited);
                intent.putExtra("is_sub_1", isSubscribed1);
                intent.putExtra("is_sub_2", isSubscribed2);
                intent.putExtra("is_sub_3", isSubscribed3);
                intent.putExtra("is_code", isCode);
                startActivity(intent);
            }
        });

        final MaterialButton btnCancel = dialogContainer.findViewById(R.id.btn_3);

        btnCancel.setTypeface(fontBlack);
        // With a stored remind interval of 0, the third button postpones by storing an interval;
        // otherwise it turns the dialog off. The choice is made once here, so it reflects the
        // preference as it stood when the activity was created.
        if (MainPreferences.getInstance(this).getRemindInterval(MainPreferences.PREF_REMIND_RATE_INTERVAL) == 0) {
            btnCancel.setText(R.string.rate_dialog_cancel);
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    likeDialog.dismiss();
                    MainPreferences.getInstance(ShapeActivity.this).setRemindInterval(MainPreferences.PREF_REMIND_RATE_INTERVAL);
                }
            });
        } else {
            btnCancel.setText(R.string.rate_dialog_no);
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    likeDialog.dismiss();
                    MainPreferences.getInstance(ShapeActivity.this).setIsDialog(MainPreferences.PREF_IS_RATE_DIALOG, false);
                }
            });
        }

        // A back press or outside tap cancels the dialog and postpones it. The buttons call
        // dismiss(), which does not fire this listener.
        likeDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                MainPreferences.getInstance(ShapeActivity.this).setRemindInterval(MainPreferences.PREF_REMIND_RATE_INTERVAL);
            }
        });
    }

    private void showLikeDialog() {
        // The guard keeps a repeat call from showing the same dialog twice.
        if (!likeDialog.isShowing()) {
            likeDialog.show();
        }
    }
}
