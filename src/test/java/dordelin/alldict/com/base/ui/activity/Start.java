/*
 * Opens BillingActivity and prints whether the progress bar shows and the latest dialog's message,
 * or none; it asserts nothing.
 */
package dordelin.alldict.com.base.ui.activity;

import android.app.Dialog;
import android.widget.TextView;

import dordelin.alldict.com.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

// The start (no test): Robolectric hosts the billing screen; this prints what it shows.
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() {
        // Sends Robolectric's captured log output, including the stub's Offered lines, to standard
        // output.
        ShadowLog.stream = System.out;
        BillingActivity activity = Robolectric.setupActivity(BillingActivity.class);
        Dialog dialog = ShadowDialog.getLatestDialog();
        System.out.println("progress bar shown: " + activity.findViewById(R.id.progress).isShown()
                + ", dialog: " + (dialog == null ? "none" : ((TextView) dialog.findViewById(android.R.id.message)).getText()));
    }
}
