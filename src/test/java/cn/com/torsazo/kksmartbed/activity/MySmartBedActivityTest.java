/*
 * Exercises MySmartBedActivity against the shared CloudServer. open() loads one account bound to
 * one bed and logs in. It stores the bed name and status in MMKV the way the app keeps them, then
 * builds the screen. Tests wait for the first cloud answer, the side label turning to 左, before
 * acting. They tap rows to raise dialog fragments, which dialogView finds, and read results back
 * through blocking ApiClient calls. The sharing test decodes the QR bitmap with ZXing and advances
 * the main looper to watch it expire. The last test checks dialogs across recreation and a second
 * show.
 */
package cn.com.torsazo.kksmartbed.activity;

import static cn.com.torsazo.kksmartbed.CloudTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.tencent.mmkv.MMKV;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import cn.com.torsazo.kksmartbed.CloudTestSupport;
import cn.com.torsazo.kksmartbed.Finger;
import cn.com.torsazo.kksmartbed.R;
import cn.com.torsazo.kksmartbed.bean.SelectBedSideInfo;
import cn.com.torsazo.kksmartbed.dialog.CommonDialog;
import cn.com.torsazo.kksmartbed.dialog.LoadingDialogFragment;
import cn.com.torsazo.kksmartbed.dialog.SelectSideDialog;
import retrofit2.HttpException;
import standin.CloudServer;
import unnamed.ApiClient;

/** The bound bed's settings screen and sharing the bed, against the stand-in cloud. */
@RunWith(RobolectricTestRunner.class)
public class MySmartBedActivityTest {

    /** A new account with its own bed of the given mode on the cloud, logged in and stored as the app keeps it. */
    private static MySmartBedActivity open(String phone, String bed, int mode) throws Exception {
        // An account bed_side of 1 shows as 左 (left), and the right side reads back as 0 below.
        // device_status 1 shows the online text, and bed_mode 3 is a bed with sensors while mode 0
        // is one without.
        CloudServer.shared().load(JsonParser.parseString("{beds: [{device_id: '" + bed + "', bed_mode: " + mode
                + ", device_status: 1}], accounts: [{phone: '" + phone + "', password: 'pw', device_id: '" + bed
                + "', bed_side: 1}]}").getAsJsonObject());
        CloudTestSupport.logIn(phone, "pw");
        MMKV mmkv = MMKV.defaultMMKV();
        // The bed name and its status are stored before the screen is built, so its first requests
        // concern this bed.
        mmkv.encode("mBleName", bed);
        mmkv.encode("deviceStatus", 1);
        return Robolectric.buildActivity(MySmartBedActivity.class).setup().get();
    }

    private static String text(View screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static View dialogView(MySmartBedActivity screen) {
        // Showing a DialogFragment commits a transaction that runs on the main looper; idling
        // first makes sure the dialog is added before the search.
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
            if (f instanceof DialogFragment && f.isAdded()) {
                return f.getView();
            }
        }
        // Reaching here means the preceding tap showed no dialog.
        throw new AssertionError("no dialog");
    }

    private static SelectBedSideInfo sideOnCloud(String phone) {
        // toBlocking().first() waits on the calling thread for the cloud's answer; an HTTP error
        // status comes out as an exception, which the delete check relies on.
        return ApiClient.getApi().requestSelectBedSideInfo(phone).toBlocking().first();
    }

    @Test
    public void sideAntiSnoreAndDelete() throws Exception {
        MySmartBedActivity screen = open("13700137001", "KSWF_J12001", 3);
        View root = screen.getWindow().getDecorView();
        // The left label only appears once the side request has come back, so every later step
        // waits for it.
        waitUntil(() -> text(root, R.id.text_select_side).equals("左"));
        assertEquals("输出左床的睡眠报告", text(root, R.id.text_report_side));
        assertEquals(screen.getString(R.string.online), text(root, R.id.device_states));

        ((Switch) root.findViewById(R.id.swh_open)).setChecked(true);
        // Waits for the locally stored level, then reads the cloud, so both the local copy and the
        // server must hold level 2.
        waitUntil(() -> MMKV.defaultMMKV().decodeInt("anti_snore_level") == 2);
        assertEquals(2, (int) ApiClient.getApi().requestTotalBedInfo("KSWF_J12001").toBlocking().first().getData().getAntiSnoreLevel());

        Finger.tap(root.findViewById(R.id.linear_select_side));
        View side = dialogView(screen);
        Finger.tap(side.findViewById(R.id.linear_right_side));
        // Picks the right side and confirms; the label becomes 右 and the cloud records side 0.
        Finger.tap(side.findViewById(R.id.text_confirm));
        waitUntil(() -> text(root, R.id.text_select_side).equals("右"));
        assertEquals(0, (int) sideOnCloud("13700137001").getData().getBedSelect().getBedSide());

        // Delete asks for confirmation in a second dialog; confirming clears the stored bed name,
        // starts the bed screen and removes the account's binding on the cloud.
        Finger.tap(root.findViewById(R.id.btn_delete));
        Finger.tap(dialogView(screen).findViewById(R.id.text_confirm));
        waitUntil(() -> "".equals(MMKV.defaultMMKV().decodeString("mBleName")));
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(BedsteadActivity.class.getName(), next.getComponent().getClassName());
        assertThrows(HttpException.class, () -> sideOnCloud("13700137001")); // 404: no bed bound
    }

    @Test
    public void aRefusedAntiSnoreChangeIsUndoneAndNotSentAgain() throws Exception {
        MySmartBedActivity screen = open("13700137004", "KSWF_J12003", 3);
        View root = screen.getWindow().getDecorView();
        waitUntil(() -> text(root, R.id.text_select_side).equals("左"));
        Switch antiSnore = root.findViewById(R.id.swh_open);
        MMKV.defaultMMKV().encode("token", "expired"); // the session has ended: the cloud refuses each request
        Finger.tap(antiSnore);
        // When the refusal comes back, the switch is turned off again.
        waitUntil(() -> !antiSnore.isChecked());
        // The real sleep gives any request triggered by the undo time to post back; an idle main
        // looper afterwards shows that turning the switch back sent nothing.
        Thread.sleep(300);
        assertTrue("the undo sent another request", shadowOf(Looper.getMainLooper()).isIdle());
        assertFalse(antiSnore.isChecked());
    }

    @Test
    public void shareRowOpensTheQrOfTheBedThatExpiresAfterThreeMinutes() throws Exception {
        MySmartBedActivity screen = open("13700137002", "KSWF_J13001", 3);
        View root = screen.getWindow().getDecorView();
        waitUntil(() -> text(root, R.id.text_select_side).equals("左"));
        // The share row asks for confirmation first; confirming starts ShareBedActivity, which is
        // built below from that very intent.
        root.findViewById(R.id.linear_share_total).performClick();
        dialogView(screen).findViewById(R.id.text_confirm).performClick();
        Intent share = shadowOf(screen).getNextStartedActivity();
        ShareBedActivity qrScreen = Robolectric.buildActivity(ShareBedActivity.class, share).setup().get();
        ImageView qr = qrScreen.findViewById(R.id.img_qr_code);
        // Epoch seconds taken just before the QR appears; the code's exp field must lie within 5
        // seconds of it.
        long before = System.currentTimeMillis() / 1000;
        waitUntil(() -> qr.getDrawable() != null);

        Bitmap bitmap = ((BitmapDrawable) qr.getDrawable()).getBitmap();
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        // The drawable's ARGB pixels are turned into luminance and binarized so ZXing can read the
        // QR back to its JSON text.
        String json = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText();
        JsonObject code = JsonParser.parseString(json).getAsJsonObject();
        // The payload carries the owner's account, the bed and a fixed app tag.
        assertEquals("13700137002", code.get("user_account").getAsString());
        assertEquals("KSWF_J13001", code.get("device_id").getAsString());
        assertEquals("ibed_jinkeer_v1.0", code.get("qr_code").getAsString());
        assertEquals(before, code.get("exp").getAsLong(), 5);

        // 179 seconds is still under the three-minute limit, so the share hint stays visible; two
        // more seconds pass 180, the expiry text replaces the count and the hint is gone.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(179));
        assertEquals(View.VISIBLE, qrScreen.findViewById(R.id.share_text).getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("二维码已失效", text(qrScreen.getWindow().getDecorView(), R.id.text_count_down_unit));
        assertEquals(View.GONE, qrScreen.findViewById(R.id.share_text).getVisibility());

        // the screen after choosing a side offers the same page
        TryShareBedActivity offer = Robolectric.buildActivity(TryShareBedActivity.class).setup().get();
        // Confirming on that screen also starts ShareBedActivity.
        offer.findViewById(R.id.text_confirm).performClick();
        assertEquals(ShareBedActivity.class.getName(), shadowOf(offer).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aBedWithoutSensorsOffersNoSideAndNoSharing() throws Exception {
        // A mode-0 bed: the screen must hide sharing, show the no-sensor text and make the side
        // row inert.
        MySmartBedActivity screen = open("13700137003", "KSWF_J12002", 0);
        View root = screen.getWindow().getDecorView();
        // The share row is hidden only after the cloud answers, so its visibility is what the test
        // waits on.
        waitUntil(() -> root.findViewById(R.id.linear_share_total).getVisibility() == View.GONE);
        assertEquals("无传感器", text(root, R.id.text_select_side)); // the cloud's refusal 10017
        assertFalse(root.findViewById(R.id.linear_select_side).isClickable());
        assertEquals(View.GONE, root.findViewById(R.id.img_select).getVisibility());
    }

    @Test
    public void dialogsOpenWhenTheScreenIsRebuiltCloseAndOneShownAgainShows() throws Exception {
        // The screen from open() is left alone; a second one built through a controller can be
        // recreated.
        open("13700137004", "KSWF_J12003", 3);
        ActivityController<MySmartBedActivity> controller = Robolectric.buildActivity(MySmartBedActivity.class).setup();
        // Each row raises its dialog, and after a recreate no DialogFragment may be left.
        for (int row : new int[]{R.id.linear_select_side, R.id.btn_delete}) {
            View root = controller.get().getWindow().getDecorView();
            waitUntil(() -> text(root, R.id.text_select_side).equals("左"));
            Finger.tap(root.findViewById(row));
            dialogView(controller.get());
            controller.recreate(); // a rotation
            shadowOf(Looper.getMainLooper()).idle();
            // Neither the side dialog nor the delete dialog comes back after recreation.
            assertTrue(controller.get().getSupportFragmentManager().getFragments().stream().noneMatch(f -> f instanceof DialogFragment));
        }

        FragmentManager fm = controller.get().getSupportFragmentManager();
        LoadingDialogFragment loading = new LoadingDialogFragment();
        // Each dialog type is shown, dismissed and shown again as the same instance, and the
        // second show must display it.
        for (DialogFragment dialog : new DialogFragment[]{new CommonDialog("删除?", "确认"), new SelectSideDialog("确定"), loading}) {
            dialog.show(fm, null);
            shadowOf(Looper.getMainLooper()).idle();
            dialog.dismiss();
            shadowOf(Looper.getMainLooper()).idle();
            dialog.show(fm, null);
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(dialog.getDialog().isShowing());
        }
        // The loading dialog's window background is colour 0, fully transparent.
        assertEquals(0, ((ColorDrawable) loading.getDialog().getWindow().getDecorView().getBackground()).getColor());
    }
}
