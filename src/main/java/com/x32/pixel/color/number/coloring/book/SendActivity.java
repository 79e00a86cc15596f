/*
 * Collects a user's free-text report and hands it to an email app. onCreate reads the image id and
 * licence flags from the launching intent into fields, then wires the send button. A tap checks
 * connectivity and either shows a toast or calls sendMessage, which appends system details and
 * fires a mailto ACTION_SENDTO intent.
 */
package com.x32.pixel.color.number.coloring.book;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.x32.pixel.color.number.coloring.book.helper.CalcLab;

public class SendActivity extends BaseActivity {

    private EditText message;
    /**
     * These licence flags only choose the suffix appended to the package name in the report.
     */
    private boolean isLocalUnlimited;
    private boolean isLocalSubscribed1;
    private boolean isLocalSubscribed2;
    private boolean isLocalSubscribed3;
    private boolean isLocalCode;
    /**
     * Stays 0 when the extra is absent, and only a positive id adds an image line to the report.
     */
    private int imageId;

    @Override
    protected int getActivityType() {
        return ACTIVITY_STATUS_BAR;
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_send;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initAttr();
        initView();
    }

    /**
     * Each missing extra falls back to false or 0, so opening without extras yields a report with
     * no image line and a .base suffix.
     */
    private void initAttr() {
        Intent intent = getIntent();
        imageId = intent.getIntExtra("extra_id", 0);
        isLocalUnlimited = intent.getBooleanExtra("is_unlimited", false);
        isLocalSubscribed1 = intent.getBooleanExtra("is_sub_1", false);
        isLocalSubscribed2 = intent.getBooleanExtra("is_sub_2", false);
        isLocalSubscribed3 = intent.getBooleanExtra("is_sub_3", false);
        isLocalCode = intent.getBooleanExtra("is_code", false);
    }

    private void initView() {
        TextView textTitle = findViewById(R.id.textTitle);
        textTitle.setTypeface(fontLight);

        TextView mTextHint = findViewById(R.id.txtMessage);
        mTextHint.setTypeface(fontBold);

        message = findViewById(R.id.editMessage);
        message.setHint(CalcLab.getCapsSentences(getString(R.string.label_message_hint)));
        message.setTypeface(fontLight);

        FloatingActionButton fabSend = findViewById(R.id.fab_send);
        fabSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a connection the email intent is never built, and the user only sees a
                // long toast.
                if (CalcLab.isInternetConnection(SendActivity.this)) {
                    sendMessage();
                } else {
                    String errorMessage = getString(R.string.no_internet_connection);
                    CalcLab.showMessage(SendActivity.this, errorMessage, Toast.LENGTH_LONG, fontLight, colorToastBackground, colorToastText);
                }
            }
        });
    }

    private void sendMessage() {
        // An id of 42 gives the line "Image ID: 42" after a newline, while 0 or a negative id
        // gives an empty string.
        String imageIdLine = (imageId > 0) ? "\nImage ID: " + Integer.toString(imageId) : "";
        String unlimited;
        // The code flag takes precedence over the three sub flags, and unlimited=false always
        // yields .base. For example, unlimited=true, code=false and sub2=true gives .sub.2.
        if (isLocalUnlimited) {
            if (isLocalCode) {
                unlimited = ".code";
            } else if (isLocalSubscribed1) {
                unlimited = ".sub.1";
            } else if (isLocalSubscribed2) {
                unlimited = ".sub.2";
            } else if (isLocalSubscribed3) {
                unlimited = ".sub.3";
            } else {
                unlimited = ".base";
            }
        } else {
            unlimited = ".base";
        }

        // Order is the user text, a blank line, the system-information label, then one detail per
        // line.
        String messageText = message.getText().toString() + "\n\n" + getString(R.string.label_system_information) + imageIdLine +
                "\nAndroid SDK: " + Build.VERSION.SDK_INT + " (" + Build.VERSION.RELEASE + ")" +
                "\nDevice: " + getDeviceName() +
                "\nApp: " + getPackageName() + unlimited + " " + BuildConfig.VERSION_CODE + " (" + BuildConfig.VERSION_NAME + ")";

        Intent intent = new Intent(Intent.ACTION_SENDTO);
        // A mailto URI with no address limits handlers to email apps, and the recipient is
        // supplied through EXTRA_EMAIL instead.
        intent.setData(Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{getString(R.string.report_email)});
        intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.drawer_item_report));
        intent.putExtra(Intent.EXTRA_TEXT, messageText);

        // If no app can handle the intent, the tap does nothing and gives no feedback.
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivity(intent);
        }
    }

    /**
     * A model that already starts with the manufacturer is returned alone. Manufacturer "Maker"
     * with model "Maker M1" gives "Maker M1", and with model "M1" gives "Maker M1" too.
     */
    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model.startsWith(manufacturer)) {
            return model;
        } else {
            return manufacturer + " " + model;
        }
    }
}
