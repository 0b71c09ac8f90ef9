/*
 * Builds an alert dialog whose only content is a grid of colour swatches made in code, eight to a
 * row. onCreateDialog reads the colour and listener while it builds the swatches, so both must be
 * set before the dialog is created. A tap stores the swatch as the new colour and calls the
 * listener; the dialog does not dismiss itself on a tap, and its cancel button closes it without a
 * choice.
 */
package unnamed;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.GridLayout;

import androidx.fragment.app.DialogFragment;

/**
 * A palette of colours; a tap reports the colour to the listener, which closes the dialog when it
 * has applied it. The current colour is outlined.
 */
public class ColorPickerDialog extends DialogFragment {
    public interface OnColorSelectedListener {
        void onColorSelected(int color);
    }

    private static final int COLUMNS = 8;
    /**
     * Forty opaque colours, filling five rows of COLUMNS; more colours would add rows.
     */
    private static final int[] PALETTE = {
            0xFF000000, 0xFF404040, 0xFF808080, 0xFFA9A9A9, 0xFFC0C0C0, 0xFFD3D3D3, 0xFFF5F5F5, 0xFFFFFFFF,
            0xFF800000, 0xFFB22222, 0xFFFF0000, 0xFFFF6347, 0xFFFF4500, 0xFFFF8C00, 0xFFFFA500, 0xFFFFD700,
            0xFF808000, 0xFF6B8E23, 0xFF008000, 0xFF32CD32, 0xFF00FF00, 0xFF7FFF00, 0xFFADFF2F, 0xFFFFFF00,
            0xFF008080, 0xFF20B2AA, 0xFF00CED1, 0xFF00FFFF, 0xFF87CEEB, 0xFF1E90FF, 0xFF0000FF, 0xFF000080,
            0xFF4B0082, 0xFF8A2BE2, 0xFF9400D3, 0xFFFF00FF, 0xFFFF1493, 0xFFFF69B4, 0xFFD2691E, 0xFF8B4513,
    };

    /**
     * Black when setColor is never called, so the black swatch is the one outlined.
     */
    private int color = Color.BLACK;
    private OnColorSelectedListener listener;

    public void setColor(int color) {
        this.color = color;
    }

    public void setOnColorSelectedListener(OnColorSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Context context = requireContext();
        float density = context.getResources().getDisplayMetrics().density;
        // 36 dp swatches with 4 dp margins, converted to pixels: at density 2 that gives 72 px and
        // 8 px.
        int size = (int) (36 * density);
        int margin = (int) (4 * density);

        GridLayout grid = new GridLayout(context);
        grid.setColumnCount(COLUMNS);
        grid.setPadding(margin * 2, margin * 2, margin * 2, margin * 2);
        for (final int swatch : PALETTE) {
            View view = new View(context);
            GradientDrawable background = new GradientDrawable();
            background.setColor(swatch);
            // The current colour (alpha ignored) gets a thick outline, the others a thin one.
            boolean current = (swatch & 0xFFFFFF) == (color & 0xFFFFFF);
            // The current swatch's outline is as wide as the margin, so it grows with density;
            // every other swatch gets 1 px.
            background.setStroke(current ? margin : 1, current ? Color.DKGRAY : Color.LTGRAY);
            view.setBackground(background);
            view.setOnClickListener(v -> {
                // The tapped colour is kept on this instance; outlines already drawn stay as they
                // are.
                color = swatch;
                if (listener != null) {
                    listener.onColorSelected(swatch);
                }
            });
            GridLayout.LayoutParams params = new GridLayout.LayoutParams();
            params.width = size;
            params.height = size;
            params.setMargins(margin, margin, margin, margin);
            grid.addView(view, params);
        }
        // There is no positive button: a colour is chosen by tapping its swatch.
        return new AlertDialog.Builder(context)
                .setView(grid)
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }
}
