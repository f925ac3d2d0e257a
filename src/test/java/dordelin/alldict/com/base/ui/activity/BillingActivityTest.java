/*
 * Drives BillingActivity under Robolectric against the billing stubs. Each test seeds owned
 * purchases through Account, opens the activity, feeds purchases to handlePurchase and idles the
 * main looper so posted billing callbacks run. It then checks the dialog, the stored purchased
 * flag, the progress bar and log lines. Owned purchases live in a static list, so clearAccount
 * must run after every test or later tests would see earlier purchases.
 */
package dordelin.alldict.com.base.ui.activity;

import static com.android.billingclient.api.Account.purchase;
import static com.android.billingclient.api.Purchase.PurchaseState.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.widget.*;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.android.billingclient.api.Account;
import com.android.billingclient.api.Purchase;

import dordelin.alldict.com.R;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class BillingActivityTest {

    /**
     * The tests expect the activity to offer and accept this id, and to ignore purchases under any
     * other id such as "other".
     */
    private static final String PRODUCT = "dordelin.alldict.frid.buy";
    private BillingActivity activity;

    @After
    public void clearAccount() {
        Account.clear();
    }

    private void open() {
        activity = Robolectric.setupActivity(BillingActivity.class);
    }

    /**
     * Calls handlePurchase directly, then idles the main looper so the acknowledge result, which
     * the stub posts, reaches the activity before any assertion.
     */
    private void handle(Purchase purchase) {
        activity.handlePurchase(purchase);
        idleMainLooper();
    }

    /**
     * Counts ShadowLog entries of any tag whose message starts with the prefix; the stub's Offered
     * lines are logged under its own tag.
     */
    private static long logs(String start) {
        return ShadowLog.getLogs().stream().filter(log -> log.msg.startsWith(start)).count();
    }

    // The dialog's message (none: 0), the purchased flag and whether the progress bar shows.
    private void assertShows(int message, boolean purchased, boolean progress) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // getLatestDialog is null when nothing was shown; a missing dialog and message 0 both
        // compare as an empty string.
        assertEquals(message == 0 ? "" : activity.getString(message),
                dialog == null ? "" : ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // Reads the same file and key that Preferences writes, defaulting to false when the
        // activity never stored the flag.
        assertEquals(purchased, activity.getSharedPreferences("preferences", Context.MODE_PRIVATE).getBoolean("purchased", false));
        // isShown is false if the view or any ancestor is hidden, so this tracks what is actually
        // visible.
        assertEquals(progress, activity.findViewById(R.id.progress).isShown());
    }

    @Test
    public void opensWithToolbarBarColoursProgressAndConnection() {
        open();
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        assertNotNull(toolbar.getLogo());
        assertNotNull(toolbar.getNavigationIcon());
        assertEquals(0xFF303F9F, activity.getWindow().getStatusBarColor()); // baseColorPrimaryDark, baseColorBackground
        assertEquals(0xFFFAFAFA, activity.getWindow().getNavigationBarColor());
        assertShows(0, false, true);
    }

    @Test
    public void restoresOwnedPurchase() {
        // Owned and already acknowledged, so opening alone should reach the restore thank-you with
        // no acknowledge step.
        purchase(PRODUCT, PURCHASED, true, true);
        open();
        assertShows(R.string.billing_thank_you_restore, true, false);
    }

    @Test
    public void offersProductUnpaidThenAcknowledgesPurchase() {
        open();
        // The stub logs this line once per offered product, so a count of one shows exactly one
        // purchase flow was started.
        assertEquals(1, logs("Offered " + PRODUCT + ": not paid"));
        // Owned but unacknowledged: the stub acknowledges only tokens in the owned list, so owned
        // must be true for isAcknowledged to turn true.
        Purchase purchase = purchase(PRODUCT, PURCHASED, false, true);
        handle(purchase);
        assertTrue(purchase.isAcknowledged());
        assertShows(R.string.billing_thank_you, true, false);
    }

    @Test
    public void thankYouOkReturnsToMainActivity() {
        purchase(PRODUCT, PURCHASED, true, true);
        open();
        Button ok = ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE);
        assertEquals(activity.getColor(R.color.baseColorAccent), ok.getCurrentTextColor());
        ok.performClick();
        // Idled so any work the click posts, such as finishing and starting MainActivity, runs
        // before the checks.
        idleMainLooper();
        assertTrue(activity.isFinishing());
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        // Equality on getFlags fails if the activity adds any flag beyond these two.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK, intent.getFlags());
    }

    @Test
    public void upFinishes() {
        open();
        // Simulates the toolbar's Up item, whose id is android.R.id.home.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void onlyPurchasedPurchasesOfTheProductCountAndAreAcknowledgedOnce() {
        // A pending owned purchase at start must not stop the offer, as the single Offered line
        // shows.
        purchase(PRODUCT, PENDING, false, true);
        open();
        assertEquals(1, logs("Offered"));
        // Pending and wrong-product purchases are expected to be ignored; the flag stays false
        // through them.
        handle(purchase(PRODUCT, PENDING, false, false));
        handle(purchase("other", PURCHASED, false, true));
        handle(purchase(PRODUCT, PURCHASED, false, false)); // not owned: billing refuses
        // Only the third call should try to acknowledge, failing with ITEM_NOT_OWNED, so exactly
        // one failure line appears and the screen is unchanged.
        assertEquals(1, logs("Failed to acknowledge purchase"));
        assertShows(0, false, true);
        handle(purchase(PRODUCT, PURCHASED, true, false)); // not owned, so not acknowledged again
        // So a purchased, already acknowledged purchase of the product counts even though billing
        // never acknowledged it in this run.
        assertShows(R.string.billing_thank_you, true, false);
    }
}
