/*
 * Robolectric tests of two dialogs shown over a plain AppCompatActivity built for each test.
 * NameInputDialog must reject a whitespace-only name with a toast, refuse a sixteenth character
 * and hand a valid name to onConfirm; SleepTimerDialog must select the 30 option when
 * trashKeepDays is 30, stay open on a custom value of 0 and hand back 45 then close. Each callback
 * appends to a list so the test can assert exactly what was delivered and when nothing was.
 */
package app.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import app.callback.AlbumNameInputCallback;
import app.common.AppConfig;
import media.album.photo.gallery.R;
import res.Ids;

@RunWith(RobolectricTestRunner.class)
public class DialogRulesTest {
    private final Activity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();

    @Test
    public void nameInputRefusesBlankNamesAndHandsBackTheTypedOne() {
        List<String> confirmed = new ArrayList<>();
        NameInputDialog dialog = new NameInputDialog(activity, true, new AlbumNameInputCallback() {
            public void onBindEditText(EditText editText) {
            }

            public void onConfirm(android.app.Dialog d, String name) {
                confirmed.add(name);
            }
        });
        dialog.show();
        EditText input = dialog.findViewById(Ids.input_edit);

        // Spaces only: the OK click must not reach onConfirm and the latest toast must be the
        // blank-name message.
        input.setText("   ");
        dialog.findViewById(Ids.dialog_ok).performClick();
        assertTrue(confirmed.isEmpty());
        assertEquals(activity.getString(R.string.name_blank), ShadowToast.getTextOfLatestToast());

        // The 16th character is refused with a message and taken off again.
        input.setText("abcdefghijklmno");
        // The cursor goes to the end so the append would make the text sixteen characters long.
        input.setSelection(15);
        input.getText().append("p");
        assertEquals("abcdefghijklmno", input.getText().toString());

        input.setText("Holidays");
        dialog.findViewById(Ids.dialog_ok).performClick();
        assertEquals(List.of("Holidays"), confirmed);
    }

    @Test
    public void sleepTimerRefusesACustomZeroAndHandsBackTheMinutes() {
        // Static setting written before the dialog is built, from which the dialog is expected to
        // preselect the 30 option.
        AppConfig.trashKeepDays = 30;
        List<Integer> picked = new ArrayList<>();
        SleepTimerDialog dialog = new SleepTimerDialog(activity, picked::add);
        dialog.show();
        assertTrue(dialog.findViewById(R.id.radio_30).isSelected());

        dialog.findViewById(R.id.timer_custom).performClick();
        ((EditText) dialog.findViewById(R.id.custom_input_et)).setText("0");
        // Zero is refused: nothing is delivered and the dialog stays showing.
        dialog.findViewById(R.id.ok_btn).performClick();
        assertTrue(picked.isEmpty());
        assertTrue(dialog.isShowing());

        ((EditText) dialog.findViewById(R.id.custom_input_et)).setText("45");
        dialog.findViewById(R.id.ok_btn).performClick();
        // Idles the main looper before checking the delivered minutes and that the dialog closed.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(45), picked);
        assertFalse(dialog.isShowing());
    }
}
