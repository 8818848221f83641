/*
 * Stand-in for RadioGroupPlus (worker8, not served by the registries here): the members that the
 * project calls. A LinearLayout whose RadioButtons, at any depth, are checked one at a time.
 */
package worker8.com.github.radiogroupplus;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;

public class RadioGroupPlus extends LinearLayout {

    private int checkedId = View.NO_ID;

    public RadioGroupPlus(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Buttons are hooked up only here, once after inflation, so buttons added later are not
        // grouped, unlike the library, which also tracks buttons added afterwards.
        watch(this);
    }

    private void watch(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof RadioButton) {
                RadioButton button = (RadioButton) child;
                if (button.isChecked()) checkedId = button.getId();
                button.setOnCheckedChangeListener((b, isChecked) -> {
                    if (!isChecked) return;
                    int previous = checkedId;
                    checkedId = b.getId();
                    if (previous != View.NO_ID && previous != checkedId) {
                        RadioButton old = findViewById(previous);
                        if (old != null) old.setChecked(false);
                    }
                });
            } else if (child instanceof ViewGroup) {
                watch((ViewGroup) child);
            }
        }
    }

    public int getCheckedRadioButtonId() {
        return checkedId;
    }
}
