/*
 * Shows one of several message screens chosen by the integer extra "extra_id": a rate prompt (1),
 * a premium teaser (5), or a numbered checklist for getting notifications working (4). For any
 * other value it shows only the title and message, with every button and step hidden. onCreate
 * copies the intent extras into fields first. initView then binds the views, builds both
 * confirmation dialogs and configures the selected case, so the click handlers can rely on the
 * fields and dialogs being set. Fonts, toast colors and toolbarTitle come from the inherited
 * BaseActivity fields.
 */
package com.x32.pixel.color.number.coloring.book;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationManagerCompat;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.x32.pixel.color.number.coloring.book.helper.CalcLab;
import com.x32.pixel.color.number.coloring.book.settings.MainPreferences;

public class MessageActivity extends BaseActivity {

    /**
     * Entitlement flags copied from the launching intent; the rate screen's dislike button
     * forwards them unchanged to SendActivity.
     */
    private boolean isLocalUnlimited;
    private boolean isLocalSubscribed1;
    private boolean isLocalSubscribed2;
    private boolean isLocalSubscribed3;
    private boolean isLocalCode;
    private int id;
    /**
     * Both dialogs are built once in initView, before the switch, and reused on every click.
     */
    private AlertDialog batteryOptimizationDoneDialog;
    private AlertDialog postNotificationsDoneDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initAttr();
        // initAttr must run before initView because the switch reads id.
        initView();

    }

    @Override
    protected int getLayout() {
        return R.layout.activity_message;
    }

    @Override
    protected int getActivityType() {
        return ACTIVITY_LOCAL;
    }

    /**
     * Missing extras fall back to 0 and false, so an intent without extras shows the default
     * screen with nothing to press.
     */
    private void initAttr() {
        id = getIntent().getIntExtra("extra_id", 0);
        isLocalUnlimited = getIntent().getBooleanExtra("is_unlimited", false);
        isLocalSubscribed1 = getIntent().getBooleanExtra("is_sub_1", false);
        isLocalSubscribed2 = getIntent().getBooleanExtra("is_sub_2", false);
        isLocalSubscribed3 = getIntent().getBooleanExtra("is_sub_3", false);
        isLocalCode = getIntent().getBooleanExtra("is_code", false);

    }

    private void initView() {
        TextView textTitle = findViewById(R.id.textTitle);
        // Titles and buttons use the inherited bold font and message texts use the light one;
        // these fields must already be set when initView runs.
        textTitle.setTypeface(fontBold);

        TextView textMessage = findViewById(R.id.textMessage);
        textMessage.setTypeface(fontLight);

        MaterialButton btnTry = findViewById(R.id.btn_try);
        btnTry.setTypeface(fontBold);

        MaterialButton btnLike = findViewById(R.id.btn_like);
        btnLike.setTypeface(fontBold);

        MaterialButton btnDislike = findViewById(R.id.btn_dislike);
        btnDislike.setTypeface(fontBold);

        LinearLayout layoutSleepMode = findViewById(R.id.layout_sleep_mode);
        TextView textPointSleepMode = findViewById(R.id.text_point_sleep_mode);
        textPointSleepMode.setTypeface(fontBold);
        TextView textTitleSleepMode = findViewById(R.id.text_title_sleep_mode);
        textTitleSleepMode.setTypeface(fontBold);
        TextView textMessageSleepMode = findViewById(R.id.text_message_sleep_mode);
        textMessageSleepMode.setTypeface(fontLight);
        MaterialButton btnSleepMode = findViewById(R.id.btn_sleep_mode);
        btnSleepMode.setTypeface(fontBold);
        LinearLayout layoutPost = findViewById(R.id.layout_post);
        TextView textPointPost = findViewById(R.id.text_point_post);
        textPointPost.setTypeface(fontBold);
        TextView textTitlePost = findViewById(R.id.text_title_post);
        textTitlePost.setTypeface(fontBold);
        TextView textMessagePost = findViewById(R.id.text_message_post);
        textMessagePost.setTypeface(fontLight);
        MaterialButton btnPost = findViewById(R.id.btn_post);
        btnPost.setTypeface(fontBold);
        LinearLayout layoutNotifications = findViewById(R.id.layout_notifications);
        TextView textPointNotifications = findViewById(R.id.text_point_notifications);
        textPointNotifications.setTypeface(fontBold);
        TextView textTitleNotifications = findViewById(R.id.text_title_notifications);
        textTitleNotifications.setTypeface(fontBold);
        TextView textMessageNotifications = findViewById(R.id.text_message_notifications);
        textMessageNotifications.setTypeface(fontLight);
        MaterialButton btnNotifications = findViewById(R.id.btn_notifications);
        btnNotifications.setTypeface(fontBold);
        LinearLayout layoutSettings = findViewById(R.id.layout_settings);
        TextView textPointSettings = findViewById(R.id.text_point_settings);
        textPointSettings.setTypeface(fontBold);
        TextView textTitleSettings = findViewById(R.id.text_title_settings);
        textTitleSettings.setTypeface(fontBold);
        TextView textMessageSettings = findViewById(R.id.text_message_settings);
        textMessageSettings.setTypeface(fontLight);
        MaterialButton btnSettings = findViewById(R.id.btn_settings);
        btnSettings.setTypeface(fontBold);

        // The dialogs are created for every id, although only case 4 has buttons that show them.
        createBatteryOptimizationDoneDialog();
        createPostNotificationsDoneDialog();

        switch (id) {
            case 1: {
                // The rate preference is set to false as soon as the screen is built, before the
                // user taps either button.
                MainPreferences.getInstance(this).setIsDialog(MainPreferences.PREF_IS_RATE_DIALOG, false);

                textTitle.setText(R.string.rate_dialog_title);
                textMessage.setText(R.string.rate_dialog_message);

                // Only the like and dislike buttons stay visible for the rate prompt.
                btnTry.setVisibility(View.GONE);
                layoutSleepMode.setVisibility(View.GONE);
                layoutPost.setVisibility(View.GONE);
                layoutNotifications.setVisibility(View.GONE);
                layoutSettings.setVisibility(View.GONE);

                btnLike.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // The store is opened only when CalcLab reports a connection; otherwise a
                        // long toast is shown with the inherited font and colors.
                        if (CalcLab.isInternetConnection(MessageActivity.this)) {
                            try {
                                // The market link is tried first. If no installed app can handle
                                // it, the ActivityNotFoundException leads to the same request with
                                // the web link. Both links are formatted with this app's package
                                // name.
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.link_market, getPackageName()))));

                            } catch (ActivityNotFoundException anfe) {
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.link_http, getPackageName()))));

                            }

                        } else {
                            CalcLab.showMessage(MessageActivity.this,
                                    MessageActivity.this.getString(R.string.no_internet_connection),
                                    Toast.LENGTH_LONG,
                                    fontLight,
                                    colorToastBackground,
                                    colorToastText
                            );
                        }
                    }
                });

                btnDislike.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // The five flags are passed on under the same keys this activity read them
                        // from.
                        Intent intent = new Intent(getApplicationContext(), SendActivity.class);
                        intent.putExtra("is_unlimited", isLocalUnlimited);
                        intent.putExtra("is_sub_1", isLocalSubscribed1);
                        intent.putExtra("is_sub_2", isLocalSubscribed2);
                        intent.putExtra("is_sub_3", isLocalSubscribed3);
                        intent.putExtra("is_code", isLocalCode);
                        startActivity(intent);
                    }
                });
                break;
            }

            case 5: {
                // Uses a literal key rather than a MainPreferences constant, so this string must
                // match whatever code reads the preference.
                MainPreferences.getInstance(this).setIsDialog("PREF_IS_UNLIMITED_DIALOG", false);

                textTitle.setText(R.string.drawer_item_pro);
                textMessage.setText(R.string.know_more_text);

                // Only the try button stays visible, relabeled with the know-more text.
                btnLike.setVisibility(View.GONE);
                btnDislike.setVisibility(View.GONE);
                layoutSleepMode.setVisibility(View.GONE);
                layoutPost.setVisibility(View.GONE);
                layoutNotifications.setVisibility(View.GONE);
                layoutSettings.setVisibility(View.GONE);

                btnTry.setText(CalcLab.getCapsSentences(getString(R.string.know_more_button)));
                btnTry.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        Intent intent = new Intent(getApplicationContext(), PremiumActivity.class);
                        intent.putExtra("event_type", "message_unlimited");
                        startActivity(intent);
                    }
                });
                break;
            }

            case 4: {
                MainPreferences.getInstance(this).setIsDialog(MainPreferences.PREF_IS_PROTECTED_DIALOG, false);

                // The extra defaults to true; only an explicit false swaps the toolbar title to
                // the settings title.
                boolean isNotSettings = getIntent().getBooleanExtra("extra_type", true);
                if (!isNotSettings) {
                    toolbarTitle.setText(getString(R.string.drawer_settings));

                }
                textTitle.setText(R.string.pref_notifications_new_items_title);
                textMessage.setText(getString(R.string.pref_notifications_not_working_message_pre));

                // This case hides the three plain buttons and uses the four step rows instead,
                // hiding the optional rows that do not apply.
                btnTry.setVisibility(View.GONE);
                btnLike.setVisibility(View.GONE);
                btnDislike.setVisibility(View.GONE);

                // Steps are numbered by how many are shown: each optional step that applies takes
                // the current number and increments it. On API 33 with battery optimization active
                // and notifications disabled, the points read 1, 2, 3, 4. With both already fine,
                // notifications gets 1 and settings 2.
                int step = 1;

                // isIgnoringBatteryOptimizations exists from API 23 (M); on older versions the
                // sleep-mode row is hidden.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                    // Kept in a final local so the click listener below can capture it.
                    final PowerManager powerManager = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
                    // The row is shown only while the app is still subject to battery
                    // optimization.
                    if (!powerManager.isIgnoringBatteryOptimizations(this.getPackageName())) {
                        textPointSleepMode.setText(Integer.toString(step));
                        step++;
                        btnSleepMode.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                // The state is checked again at click time because the user may
                                // have changed it after the screen was built; if optimization is
                                // already off, only the done dialog appears.
                                if (!powerManager.isIgnoringBatteryOptimizations(MessageActivity.this.getPackageName())) {
                                    showAskForBatteryOptimizationRequest();

                                } else {
                                    showBatteryOptimizationDoneDialog();

                                }
                            }
                        });
                    } else {
                        layoutSleepMode.setVisibility(View.GONE);
                    }
                } else {
                    layoutSleepMode.setVisibility(View.GONE);
                }

                // The permission row applies only from API 33 (Tiramisu), where POST_NOTIFICATIONS
                // is a runtime permission; earlier versions hide it.
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(this);
                    if (!notificationManagerCompat.areNotificationsEnabled()) {
                        textPointPost.setText(Integer.toString(step));
                        step++;
                        btnPost.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                // The state is queried afresh on each click, so notifications
                                // enabled in the meantime lead to the done dialog instead of
                                // another request.
                                if (!NotificationManagerCompat.from(MessageActivity.this).areNotificationsEnabled()) {
                                    showAskForPostNotificationsRequest();

                                } else {
                                    showPostNotificationsDoneDialog();

                                }
                            }
                        });
                    } else {
                        layoutPost.setVisibility(View.GONE);
                    }
                } else {
                    layoutPost.setVisibility(View.GONE);
                }

                // The notifications and settings rows are always shown in this case. Settings
                // takes the number after notifications and is the last step, so step is not
                // incremented after it.
                textPointNotifications.setText(Integer.toString(step));
                step++;
                btnNotifications.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // Both branches build the same intent. The package is passed under both
                        // the "app_package"/"app_uid" keys and the
                        // Settings.EXTRA_APP_PACKAGE key.
                        final Intent intent = new Intent();
                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                            intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                            intent.putExtra("app_package", getPackageName());
                            intent.putExtra("app_uid", getApplicationInfo().uid);
                            intent.putExtra(Settings.EXTRA_APP_PACKAGE, getPackageName());
                        } else {
                            intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                            intent.putExtra("app_package", getPackageName());
                            intent.putExtra("app_uid", getApplicationInfo().uid);
                            intent.putExtra(Settings.EXTRA_APP_PACKAGE, getPackageName());
                        }
                        startActivity(intent);
                    }
                });

                textPointSettings.setText(Integer.toString(step));
                btnSettings.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // Opens the device's main settings screen rather than a page for this app.
                        startActivity(new Intent(Settings.ACTION_SETTINGS));
                    }
                });

                break;
            }

            // Any other id, including the 0 used when the extra is absent, hides every button and
            // step, leaving only the layout's own title and message text.
            default: {
                btnTry.setVisibility(View.GONE);
                btnLike.setVisibility(View.GONE);
                btnDislike.setVisibility(View.GONE);
                layoutSleepMode.setVisibility(View.GONE);
                layoutPost.setVisibility(View.GONE);
                layoutNotifications.setVisibility(View.GONE);
                layoutSettings.setVisibility(View.GONE);

            }
        }

    }

    /**
     * Builds a one-button alert from dialog_alert: btn_1 and line_1 are hidden, and btn_2 becomes
     * an OK button that dismisses the dialog. setCancelable(true) also lets back or an outside tap
     * close it.
     */
    private void createBatteryOptimizationDoneDialog() {
        LayoutInflater layoutInflaterYesNo = getLayoutInflater();
        View viewDialogYesNo = layoutInflaterYesNo.inflate(R.layout.dialog_alert, null);

        TextView textTitle = viewDialogYesNo.findViewById(R.id.text_title);
        textTitle.setText(R.string.notifications_sleep_mode);
        textTitle.setTypeface(fontBold);

        TextView textMessage = viewDialogYesNo.findViewById(R.id.text_message);
        textMessage.setText(R.string.notifications_sleep_mode_done);
        textMessage.setTypeface(fontLight);

        MaterialAlertDialogBuilder materialAlertDialogBuilder = new MaterialAlertDialogBuilder(this, R.style.MaterialAlertDialog_Rounded);
        materialAlertDialogBuilder.setCancelable(true);

        materialAlertDialogBuilder.setView(viewDialogYesNo);

        // The dialog exists before the OK listener is attached, and the listener reads the field
        // only at click time, when it is already set.
        batteryOptimizationDoneDialog = materialAlertDialogBuilder.create();

        viewDialogYesNo.findViewById(R.id.line_1).setVisibility(View.GONE);
        viewDialogYesNo.findViewById(R.id.btn_1).setVisibility(View.GONE);
        MaterialButton btnOk = viewDialogYesNo.findViewById(R.id.btn_2);
        // android.R.string.ok is the platform's localized OK label.
        btnOk.setText(android.R.string.ok);
        btnOk.setTypeface(fontBlack);
        btnOk.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                batteryOptimizationDoneDialog.dismiss();
            }

        });
    }

    private void showBatteryOptimizationDoneDialog() {
        // The dialog is shown only if it is not already visible, so repeated taps add nothing.
        if (!batteryOptimizationDoneDialog.isShowing()) {
            batteryOptimizationDoneDialog.show();
        }
    }

    private void showAskForBatteryOptimizationRequest() {
        // Asks the system to exempt this package from battery optimization; the data URI is
        // "package:" followed by the package name.
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
        intent.setData(Uri.parse("package:" + getPackageName()));
        startActivity(intent);
    }

    /**
     * Same one-button layout, OK handling and cancel behavior as the battery dialog, with the
     * notification texts.
     */
    private void createPostNotificationsDoneDialog() {
        LayoutInflater layoutInflaterYesNo = getLayoutInflater();
        View viewDialogYesNo = layoutInflaterYesNo.inflate(R.layout.dialog_alert, null);

        TextView textTitle = viewDialogYesNo.findViewById(R.id.text_title);
        textTitle.setText(R.string.notifications_not_working_reason_post);
        textTitle.setTypeface(fontBold);

        TextView textMessage = viewDialogYesNo.findViewById(R.id.text_message);
        textMessage.setText(R.string.notifications_not_working_reason_post_ok);
        textMessage.setTypeface(fontLight);

        MaterialAlertDialogBuilder materialAlertDialogBuilder = new MaterialAlertDialogBuilder(this, R.style.MaterialAlertDialog_Rounded);
        materialAlertDialogBuilder.setCancelable(true);

        materialAlertDialogBuilder.setView(viewDialogYesNo);

        postNotificationsDoneDialog = materialAlertDialogBuilder.create();

        viewDialogYesNo.findViewById(R.id.line_1).setVisibility(View.GONE);
        viewDialogYesNo.findViewById(R.id.btn_1).setVisibility(View.GONE);
        MaterialButton btnOk = viewDialogYesNo.findViewById(R.id.btn_2);
        btnOk.setText(android.R.string.ok);
        btnOk.setTypeface(fontBlack);
        btnOk.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                postNotificationsDoneDialog.dismiss();
            }
        });
    }

    private void showPostNotificationsDoneDialog() {
        if (!postNotificationsDoneDialog.isShowing()) {
            postNotificationsDoneDialog.show();
        }
    }

    private void showAskForPostNotificationsRequest() {
        // Request code 1 identifies this request in the permission result callback.
        ActivityCompat.requestPermissions(
                this,
                new String[]{Manifest.permission.POST_NOTIFICATIONS},
                1
        );
    }

}
