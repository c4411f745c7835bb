package com.taltavik.riextensions.ui.dialogbox.implementations;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.R;
import com.taltavik.riextensions.ui.dialogbox.DialogboxListener;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AndroidDialogboxTest {

    /**
     * The dialog shows its title, message and one button per option; a click reports the dialog
     * id and the button's index once, and the dialog then closes.
     */
    @Test
    public void clickReportsButtonIndexAndCloses() throws Exception {
        ExtensionManager.context = Robolectric.buildActivity(Activity.class).setup().get();
        final List<String> clicks = new ArrayList<>();
        AndroidDialogbox dialog = new AndroidDialogbox(4, "Permission Required", "Needed", new String[]{"Later", "Ok"}, new DialogboxListener() {
            @Override
            public void onButtonClicked(int dialogueBoxId, int buttonIndex, Runnable[] runnables) {
                clicks.add(dialogueBoxId + ":" + buttonIndex);
            }
        });
        dialog.show();
        assertTrue(AndroidDialogbox.isDialogueBoxShown);
        assertEquals("Permission Required", ((TextView) dialog.findViewById(R.id.title)).getText().toString());

        LinearLayout panel = dialog.findViewById(R.id.buttonPanel);
        assertEquals(2, panel.getChildCount());
        Button ok = (Button) panel.getChildAt(1);
        assertEquals("Ok", ok.getText().toString());
        ok.performClick();

        assertEquals("[4:1]", clicks.toString());
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertFalse(AndroidDialogbox.isDialogueBoxShown);
    }

    /**
     * A second tap before the dialog closes reports nothing more, and a dialog that the click
     * opens stays marked as shown when the first one closes.
     */
    @Test
    public void aClickThatOpensAnotherDialogKeepsItShown() throws Exception {
        ExtensionManager.context = Robolectric.buildActivity(Activity.class).setup().get();
        final List<String> clicks = new ArrayList<>();
        final AndroidDialogbox next = new AndroidDialogbox(5, "Thanks", "Saved", new String[]{"Ok"}, (DialogboxListener) null);
        AndroidDialogbox dialog = new AndroidDialogbox(4, "Permission Required", "Needed", new String[]{"Later", "Ok"}, new DialogboxListener() {
            @Override
            public void onButtonClicked(int dialogueBoxId, int buttonIndex, Runnable[] runnables) {
                clicks.add(dialogueBoxId + ":" + buttonIndex);
                next.show();
            }
        });
        dialog.show();
        Button ok = (Button) ((LinearLayout) dialog.findViewById(R.id.buttonPanel)).getChildAt(1);
        ok.performClick();
        ok.performClick();

        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[4:1]", clicks.toString());
        assertFalse(dialog.isShowing());
        assertTrue(next.isShowing());
        assertTrue(AndroidDialogbox.isDialogueBoxShown);
    }
}
