/*
 * A radio button that can tint its circle with colors derived from the current Material theme. The
 * constructor wraps the context in the theme overlay, applies an optional explicit buttonTint and
 * reads the useMaterialThemeColors flag. The flag is applied on attach, and only when no tint has
 * been set by then. setUseMaterialThemeColors applies or clears the theme tint on demand. The
 * theme-derived list is built once per view and reused.
 */
package material.radio;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.core.widget.CompoundButtonCompat;

import com.google.android.material.color.MaterialColors;

import com.google.android.material.R;
import com.google.android.material.internal.ThemeEnforcement;

import com.google.android.material.theme.overlay.MaterialThemeOverlay;

import com.google.android.material.resources.MaterialResources;

public class MaterialRadioButton extends AppCompatRadioButton {

    /**
     * Rows are matched in order, and row i pairs with colors[i] in getMaterialThemeColorsTintList:
     * enabled-checked, enabled-unchecked, disabled-checked, disabled-unchecked. A negative
     * attribute means that state must be absent.
     */
    private static final int[][] STATE_LIST =
            new int[][] {
                    {android.R.attr.state_enabled, android.R.attr.state_checked},
                    {android.R.attr.state_enabled, -android.R.attr.state_checked},
                    {-android.R.attr.state_enabled, android.R.attr.state_checked},
                    {-android.R.attr.state_enabled, -android.R.attr.state_checked},
            };

    /**
     * Fallback style used when the theme supplies no radioButtonStyle.
     */
    private static final int DEF_STYLE_RES = R.style.Widget_MaterialComponents_CompoundButton_RadioButton;

    @Nullable private ColorStateList materialTintList;




    private boolean useMaterialThemeColors;

    public MaterialRadioButton(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, R.attr.radioButtonStyle);
    }

    public MaterialRadioButton(
            @NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        // The view keeps the overlay-wrapped context, which is why attributes are read below from
        // getContext() and not from the context passed in.
        super(MaterialThemeOverlay.wrap(context, attrs, defStyleAttr, DEF_STYLE_RES), attrs, defStyleAttr);

        Context context2 = getContext();

        TypedArray a =
                ThemeEnforcement.obtainStyledAttributes(
                        context2, attrs, R.styleable.MaterialRadioButton, defStyleAttr, DEF_STYLE_RES);

        // An explicit buttonTint is applied at once, and it also makes onAttachedToWindow skip the
        // theme tint.
        if (a.hasValue(R.styleable.MaterialRadioButton_buttonTint)) {
            CompoundButtonCompat.setButtonTintList(
                    this,
                    MaterialResources.getColorStateList(
                            context2, a, R.styleable.MaterialRadioButton_buttonTint));
        }

        useMaterialThemeColors =
                a.getBoolean(R.styleable.MaterialRadioButton_useMaterialThemeColors, false);

        // The TypedArray must be recycled once all values have been read.
        a.recycle();
    }


    /**
     * Colors are resolved from the view's theme on the first call, cached in materialTintList and
     * reused on later calls.
     */
    private ColorStateList getMaterialThemeColorsTintList() {
        if (materialTintList != null) {
            return materialTintList;
        }

        int colorControlActivated = MaterialColors.getColor(this, R.attr.colorControlActivated);
        int colorOnSurface = MaterialColors.getColor(this, R.attr.colorOnSurface);
        int colorSurface = MaterialColors.getColor(this, R.attr.colorSurface);

        int[] colors = new int[STATE_LIST.length];

        // Each color is a theme color layered over colorSurface at the given alpha.
        // Enabled-checked uses colorControlActivated at full opacity, and enabled-unchecked uses
        // colorOnSurface at 0.54. Both disabled states use colorOnSurface at 0.38, so disabled
        // checked and unchecked look alike.
        colors[0] = MaterialColors.layer(colorSurface, colorControlActivated, 1f);
        colors[1] = MaterialColors.layer(colorSurface, colorOnSurface, 0.54f);
        colors[2] = MaterialColors.layer(colorSurface, colorOnSurface, 0.38f);
        colors[3] = MaterialColors.layer(colorSurface, colorOnSurface, 0.38f);

        materialTintList = new ColorStateList(STATE_LIST, colors);
        return materialTintList;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Runs on every attach, but a tint set earlier, from XML or code, makes it skip; once the
        // theme tint is set, later attaches find a tint and skip as well.
        if (useMaterialThemeColors && CompoundButtonCompat.getButtonTintList(this) == null) {
            setUseMaterialThemeColors(true);
        }
    }

    /**
     * Sets whether or not we should load the button tint with Material theme colors. If true, it
     * will override any custom buttonTint set on this view. Otherwise, it will remove the button
     * tint.
     *
     * @param useMaterialThemeColors If true tint with colors derived from the Material theme.
     * Else, clear the tint.
     */
    public void setUseMaterialThemeColors(boolean useMaterialThemeColors) {
        this.useMaterialThemeColors = useMaterialThemeColors;

        if (useMaterialThemeColors) {
            CompoundButtonCompat.setButtonTintList(this, getMaterialThemeColorsTintList());
        } else {
            CompoundButtonCompat.setButtonTintList(this, null);
        }
    }
}
