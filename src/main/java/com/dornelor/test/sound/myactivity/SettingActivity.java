/*
 * Settings screen with four clickable rows: back, a progress display switch, rate us, and a GDPR
 * reset row. The switch state is stored as the preference "progressVisibility" (default true) and
 * shown through the bar_switch image as on or off. The GDPR row appears only when
 * AndroidSdk.hasGDPR() is true. One click handler serves all rows and dispatches on the view id.
 */
package com.dornelor.test.sound.myactivity;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.BindView;

import com.android.client.AndroidSdk;
import com.dornelor.test.sound.R;
import com.dornelor.test.sound.util.Prefs;

public class SettingActivity extends BaseActivity implements View.OnClickListener {

    @BindView(R.id.title_back)
    ImageView title_back;
    @BindView(R.id.setting_progressview)
    FrameLayout setting_progressview;
    @BindView(R.id.setting_rate)
    LinearLayout setting_rate;
    @BindView(R.id.eu)
    LinearLayout eu;
    @BindView(R.id.bar_switch)
    ImageView bar_switch;
    /**
     * Holds the state read from "progressVisibility" in onCreate; each tap flips it and writes it
     * back at once.
     */
    private boolean progressVisible;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // bar_switch and eu are used just after this, so the layout must be set before them.
        setContentView(R.layout.activity_setting);
        // A missing preference counts as true, so on first launch the switch shows on.
        progressVisible = Prefs.getBoolean(this, "progressVisibility", true);
        if (progressVisible) {
            bar_switch.setImageResource(R.mipmap.on);
        } else {
            bar_switch.setImageResource(R.mipmap.off);

        }
        // When the row is GONE it cannot be tapped, even though a listener is still attached
        // below.
        if (AndroidSdk.hasGDPR()) {
            eu.setVisibility(View.VISIBLE);

        } else {
            eu.setVisibility(View.GONE);
        }
        // Listeners are attached only after the icon and row visibility reflect the stored state.
        initListeners();


    }
    private void initListeners() {
        title_back.setOnClickListener(this);
        // The click target is the surrounding FrameLayout, not bar_switch; the image only shows
        // the state.
        setting_progressview.setOnClickListener(this);
        setting_rate.setOnClickListener(this);
        eu.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back:
                onBackPressed();
                break;
            case R.id.setting_progressview:
                // Flips the flag and swaps the icon, then saves it so that the next onCreate
                // restores the same state. For example, on becomes off with the off image and
                // false stored.
                if (progressVisible) {
                    progressVisible = false;
                    bar_switch.setImageResource(R.mipmap.off);

                } else {
                    progressVisible = true;
                    bar_switch.setImageResource(R.mipmap.on);
                }
                Prefs.put(this, "progressVisibility", progressVisible);

                break;
            case R.id.setting_rate:
                AndroidSdk.rateUs();
                break;
                // Only reachable when the eu row is visible, which requires hasGDPR() at creation.
                case R.id.eu:
                    AndroidSdk.resetGDPR();

                    break;
        }
    }
}
