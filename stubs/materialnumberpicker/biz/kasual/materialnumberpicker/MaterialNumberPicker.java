// Stand-in for the unavailable biz.kasual MaterialNumberPicker library (served by no registry):
// a small subclass of android.widget.NumberPicker offering the constructors and the Builder the app
// uses, applying each setting as far as the platform's NumberPicker allows.
package biz.kasual.materialnumberpicker;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.NumberPicker;

public class MaterialNumberPicker extends NumberPicker {

    public MaterialNumberPicker(Context context) {
        super(context);
    }

    public MaterialNumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The range a layout gives with app:minValue and app:maxValue.
        for (int i = 0; i < attrs.getAttributeCount(); i++) {
            if ("minValue".equals(attrs.getAttributeName(i))) {
                setMinValue(attrs.getAttributeIntValue(i, 0));
            } else if ("maxValue".equals(attrs.getAttributeName(i))) {
                setMaxValue(attrs.getAttributeIntValue(i, 0));
            }
        }
    }

    /** Collects the settings and applies them to a new picker in build(). */
    public static class Builder {
        private final Context context;
        private int minValue = 0;
        private int maxValue = 0;
        private Integer defaultValue;
        private Integer backgroundColor;
        private Integer separatorColor;
        private Integer textColor;
        private Integer textSizeSp;
        private boolean focusability = true;
        private boolean wrapSelectorWheel = true;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder minValue(int minValue) {
            this.minValue = minValue;
            return this;
        }

        public Builder maxValue(int maxValue) {
            this.maxValue = maxValue;
            return this;
        }

        public Builder defaultValue(int defaultValue) {
            this.defaultValue = defaultValue;
            return this;
        }

        public Builder backgroundColor(int color) {
            this.backgroundColor = color;
            return this;
        }

        public Builder separatorColor(int color) {
            this.separatorColor = color;
            return this;
        }

        public Builder textColor(int color) {
            this.textColor = color;
            return this;
        }

        /** Text size in sp. */
        public Builder textSize(int sp) {
            this.textSizeSp = sp;
            return this;
        }

        public Builder enableFocusability(boolean enabled) {
            this.focusability = enabled;
            return this;
        }

        public Builder wrapSelectorWheel(boolean wrap) {
            this.wrapSelectorWheel = wrap;
            return this;
        }

        public MaterialNumberPicker build() {
            MaterialNumberPicker picker = new MaterialNumberPicker(context);
            picker.setMinValue(minValue);
            picker.setMaxValue(maxValue);
            if (defaultValue != null) {
                // NumberPicker clamps (or wraps) values outside the range itself.
                picker.setValue(defaultValue);
            }
            if (backgroundColor != null) {
                picker.setBackgroundColor(backgroundColor);
            }
            if (!focusability) {
                // Keeps the soft keyboard away: the inner text field can't take focus.
                picker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
            }
            // Set after min/max: NumberPicker only wraps when the range exceeds the visible items.
            picker.setWrapSelectorWheel(wrapSelectorWheel);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                if (textColor != null) {
                    picker.setTextColor(textColor);
                }
                if (textSizeSp != null) {
                    float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, textSizeSp,
                            context.getResources().getDisplayMetrics());
                    picker.setTextSize(px);
                }
                if (separatorColor != null && Color.alpha(separatorColor) == 0) {
                    // The platform divider can't be recoloured; a transparent one is hidden.
                    picker.setSelectionDividerHeight(0);
                }
            }
            return picker;
        }
    }
}
