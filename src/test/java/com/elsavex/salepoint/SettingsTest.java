/*
 * Checks the password dialog in front of the settings screen and what that screen saves: a wrong
 * password starts nothing and shows a toast, "123" opens SettingActivity, a saved host and port
 * change the URLs Config builds, and changePassword leaves only the new password able to open the
 * screen. answerDialog types into the newest dialog's first EditText, clicks OK and idles the main
 * looper, so the work the click posts has run before the next assertion.
 */
package com.elsavex.salepoint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends StubTest {

    /** Types the text into the latest dialog's field and presses OK. */
    private static void answerDialog(String text) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        first(dialog.getWindow().getDecorView(), EditText.class).setText(text);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void settingsOpenOnlyBehindThePasswordAndStoreTheServer() {
        NewOrderActivity start = Robolectric.buildActivity(NewOrderActivity.class).setup().get();
        shadowOf(start).clickMenuItem(R.id.settings);
        answerDialog("999");
        // getNextStartedActivity takes the next queued intent, so null shows that the wrong
        // password launched nothing.
        assertNull(shadowOf(start).getNextStartedActivity());
        assertEquals("كلمة المرور غير صحيحة", ShadowToast.getTextOfLatestToast());

        shadowOf(start).clickMenuItem(R.id.settings);
        answerDialog("123");
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class, shadowOf(start).getNextStartedActivity()).setup().get();
        // The port field shows the port that StubTest saved through Config.setDevPort.
        assertEquals("" + server.port(), ((EditText) settings.findViewById(R.id.port_number)).getText().toString());

        ((EditText) settings.findViewById(R.id.server_address)).setText("pos.local");
        ((EditText) settings.findViewById(R.id.port_number)).setText("9090");
        settings.save(null);
        assertEquals("http://pos.local:9090/sale_point/viewInv.php", Config.getURL(settings, Config.URL.viewInv));

        settings.changePassword(null);
        answerDialog("777");
        shadowOf(start).clickMenuItem(R.id.settings);
        answerDialog("123");
        // After the change, the old password "123" no longer opens settings.
        assertNull(shadowOf(start).getNextStartedActivity());
        shadowOf(start).clickMenuItem(R.id.settings);
        answerDialog("777");
        assertEquals(SettingActivity.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());
    }
}
