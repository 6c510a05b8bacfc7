/*
 * Shows a ColorPickerDialog over the text screen, starting at blue, with a listener that records
 * each reported colour in a list. One test touches the picker and presses OK, the other presses
 * Cancel, and each checks what the list holds afterwards.
 */
package mineren.giftextmaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ColorPickerDialogTest {

    private final List<Integer> reported = new ArrayList<>();

    private ColorPickerDialog show() {
        ActivityMainText activity = Robolectric.buildActivity(ActivityMainText.class).setup().get();
        ColorPickerDialog dialog = new ColorPickerDialog(activity, Color.BLUE, reported::add);
        dialog.show();
        // Idled so the dialog is laid out before the tests read the picker's size.
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    /**
     * Searches the dialog's view tree depth-first for the first ColorPicker, finding it by type
     * rather than by id. Returns null when there is none.
     */
    private static ColorPicker picker(View view) {
        if (view instanceof ColorPicker) {
            return (ColorPicker) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ColorPicker found = picker(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void touchPicksAColourThatOkReports() {
        ColorPickerDialog dialog = show();
        ColorPicker picker = picker(dialog.getWindow().getDecorView());
        assertEquals(Color.BLUE, picker.getColor());
        assertTrue(picker.getWidth() > 0);

        // A third of the way along the spectrum is green.
        picker.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN,
                picker.getWidth() / 3f, picker.getHeight() / 4f, 0));
        // A y of a quarter of the height lies inside the spectrum band, which ends at three
        // quarters. An x at a third of the width gives hue 120, which ColorPicker turns into
        // exactly Color.GREEN.
        assertEquals(Color.GREEN, picker.getColor());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // OK must report the picked colour exactly once, not the starting blue.
        assertEquals(List.of(Color.GREEN), reported);
        assertEquals("OK", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
    }

    @Test
    public void cancelReportsNothing() {
        ColorPickerDialog dialog = show();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Cancel must close the dialog without calling the listener even once.
        assertEquals(List.of(), reported);
        assertFalse(dialog.isShowing());
    }
}
