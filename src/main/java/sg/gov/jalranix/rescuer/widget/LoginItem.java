/*
 * Shows a titled row with an on/off icon whose state flips when the icon is tapped. The boolean
 * field starts true and is what isOn returns. toggle flips it, swaps the drawable and then
 * notifies the listener. setIsOn sets the state and drawable without notifying.
 */
package sg.gov.jalranix.rescuer.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.common.DateRangeChecker;

import listener.LoginItemListener;

import sg.gov.jalranix.RescuerApp.R;

public class LoginItem extends LinearLayout {
    private ImageView iconView;
    private TextView titleView;
    /**
     * Starts true but no drawable is set here, so the icon comes from the inflated layout until
     * toggle or setIsOn runs.
     */
    private boolean on = true;
    private Context context;
    private LoginItemListener listener;

    public LoginItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    private void initViews(final Context context) {
        this.context = context;
        inflate(context, R.layout.layout_login_item, this);
        titleView = findViewById(R.id.textViewTitle);
        iconView = findViewById(R.id.imageView);

        iconView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggle();

            }
        });
    }

    /**
     * The flag and icon change before the listener runs, so a listener reading isOn sees the new
     * state: off becomes on, icon_on is shown, then onItemToggled fires.
     */
    public void toggle() {
        if (!on) {
            iconView.setImageDrawable(DateRangeChecker.getDrawable(R.drawable.icon_on, context));
            on = true;
        } else {
            iconView.setImageDrawable(DateRangeChecker.getDrawable(R.drawable.icon_off, context));
            on = false;
        }
        if (listener != null) {
            listener.onItemToggled();
        }
    }

    public boolean isOn() {
        return on;
    }

    /**
     * Unlike toggle, this never calls the listener, so state can be set in code without raising a
     * toggle callback.
     */
    public void setIsOn(Boolean on) {
        this.on = on;
        if (on) {
            iconView.setImageDrawable(DateRangeChecker.getDrawable(R.drawable.icon_on, context));
        } else {
            iconView.setImageDrawable(DateRangeChecker.getDrawable(R.drawable.icon_off, context));
        }
    }

    public void setLoginItemListener(LoginItemListener listener) {
        this.listener = listener;
    }

    public void setText(String text) {
        titleView.setText(text);
    }
}
