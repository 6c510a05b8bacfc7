/*
 * Builds the whole dialog in its constructor: a ColorPicker set to the starting color goes into a
 * RelativeLayout that becomes the dialog's view. Both buttons share one ButtonClickListener, which
 * branches on the button pressed.
 */
package mineren.giftextmaker;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.RelativeLayout;

/**
 * Dialog showing a centered ColorPicker that starts at initialColor. OK reports the picker's
 * color to the listener; Cancel closes without reporting.
 */
public class ColorPickerDialog extends AlertDialog {

    /**
     * The listener must be non-null, because pressing OK calls it without a check.
     */
    public ColorPickerDialog(Context context, int initialColor, OnColorSelectedListener onColorSelectedListener) {
        super(context);

        this.onColorSelectedListener = onColorSelectedListener;

        RelativeLayout relativeLayout = new RelativeLayout(context);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.FILL_PARENT,
                RelativeLayout.LayoutParams.FILL_PARENT);
        // The layout params fill the parent and centre the picker inside it.
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);

        colorPickerView = new ColorPicker(context);
        colorPickerView.setColor(initialColor);
        relativeLayout.addView(colorPickerView, layoutParams);

        // onClickListener is already set at this point, since field initializers run before the
        // constructor body.
        setButton(DialogInterface.BUTTON_POSITIVE, "OK", onClickListener);
        setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", onClickListener);

        setView(relativeLayout);
    }

    private final OnColorSelectedListener onColorSelectedListener;

    public interface OnColorSelectedListener {

        void onColorSelected(int color);

    }

    private ColorPicker colorPickerView;
    private DialogInterface.OnClickListener onClickListener = new ButtonClickListener();

    class ButtonClickListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {

            switch (which) {
                case DialogInterface.BUTTON_NEGATIVE:
                    dialog.dismiss();
                    break;
                case DialogInterface.BUTTON_POSITIVE:
                    // The color is read at the moment OK is pressed, so it reflects the user's
                    // last change; AlertDialog closes itself after a button's listener returns.
                    onColorSelectedListener.onColorSelected(colorPickerView.getColor());
                    break;
            }

        }

    }

}
