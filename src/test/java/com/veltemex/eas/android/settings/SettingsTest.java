/*
 * Drives MainActivity's Settings page and each screen its rows open, checking results against the
 * cloud state reached through Settings.state(). Before each test, openSettingsPage logs in, opens
 * the page and waits until getUserInfo has stored user id 1. A test taps a row, reads the intent
 * that the tap started, and builds that screen itself with Robolectric from the intent, because
 * the started screen does not run on its own. Results are checked in three places: view texts,
 * values stored in EasCfg's user and app settings, and the cloud state, including how many times
 * each endpoint was called.
 */
package com.veltemex.eas.android.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.veltemex.eas.android.EasApplication;
import com.veltemex.eas.android.R;
import com.veltemex.eas.android.UserRole;
import com.veltemex.eas.android.Wait;
import com.veltemex.eas.android.activity.DisarmSecurityPinCodeActivity;
import com.veltemex.eas.android.activity.DisarmSecuritySettingActivity;
import com.veltemex.eas.android.activity.MainActivity;
import com.veltemex.eas.android.activity.NicknameSettingActivity;
import com.veltemex.eas.android.activity.NotificationsSettingActivity;
import com.veltemex.eas.android.activity.OpenSourceLicenseActivity;
import com.veltemex.eas.android.activity.MobileNumberSettingActivity;
import com.veltemex.eas.android.activity.PasswordSettingEnterAgainActivity;
import com.veltemex.eas.android.activity.PasswordSettingEnterNewActivity;
import com.veltemex.eas.android.activity.PasswordSettingVerifyOldActivity;
import com.veltemex.eas.android.activity.PinCodeSettingActivity;
import com.veltemex.eas.android.fragment.SettingsFragment;
import com.veltemex.eas.android.util.EasCfg;
import com.veltemex.eas.android.util.Util;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowFingerprintManager;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import standin.AppTestRunner;
import standin.CloudState;

/** MainActivity's Settings page and the screens its rows open (own settings). */
@RunWith(AppTestRunner.class)
public class SettingsTest {

    /**
     * The controller is kept so that a test can pause and stop MainActivity itself, as the
     * auto-login test does to move the app to the background.
     */
    private ActivityController<MainActivity> mainController;
    private MainActivity main;
    /**
     * This is the SettingsFragment's root view; it stays null if no SettingsFragment is found
     * after the tap.
     */
    private View page;

    @Before
    public void openSettingsPage() throws Exception {
        Settings.logIn();
        mainController = Robolectric.buildActivity(MainActivity.class).setup();
        main = mainController.get();
        main.findViewById(R.id.btn_setting).performClick();
        // The page is found by type among the activity's fragments; if there were more than one
        // SettingsFragment, the last one found would win.
        for (androidx.fragment.app.Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof SettingsFragment) {
                page = fragment.getView();
            }
        }
        // getUserInfo has answered once the user id is stored.
        Wait.until(() -> EasCfg.getUserCfg().readInt("user_id", -1) == 1);
    }

    private String pageText(int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    /** Taps a row of the page and returns the screen it starts. */
    private Intent tapRow(int id) {
        // Settings.tap idles the main looper after the click, so the started intent is already
        // recorded when it is read; getNextStartedActivity also takes it off the queue, so a
        // second read returns the next intent or null.
        Settings.tap(page.findViewById(id));
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void pageShowsTheProfileFromGetUserInfo() {
        // The profile is changed on the server side after setup, so the page only shows it once it
        // has read the user again.
        CloudState.User master = Settings.state().user(1);
        master.nickName = "Home owner";
        master.mobile = "+64219876543";
        Settings.state().picture("avatar/1-photo.png", 0x3366CC);
        master.avatar = "https://api.panelhost.example/avatar/1-photo.png";
        // Switching to the security tab and back to settings makes the page show the changed
        // profile, which the wait below relies on.
        main.findViewById(R.id.btn_security).performClick();
        main.findViewById(R.id.btn_setting).performClick();
        Wait.until(() -> pageText(R.id.nickname_tv).equals("Home owner"));

        assertEquals("Home owner", pageText(R.id.user_nickname_type_tv));
        assertEquals(UserRole.toText(main, UserRole.ROLE_MASTER_USER), pageText(R.id.role_tv));
        assertEquals("master@home.example", pageText(R.id.email_tv));
        assertEquals(Util.formatPhoneNumber("+64219876543"), pageText(R.id.mobile_number_value_tv));
        assertEquals(main.getString(R.string.pin_code), pageText(R.id.disarm_security_type_tv));
        // The stored mobile number is the raw value the server sent, while the page shows the form
        // produced by Util.formatPhoneNumber.
        assertEquals("+64219876543", EasCfg.getUserCfg().readString("mobile", ""));
        // The server's avatar is downloaded once and shown.
        Wait.until(() -> master.avatar.equals(EasCfg.getUserCfg().readString("avatar_server", "")));
        // The downloaded avatar is saved locally as a file ending in /avatar.png, apart from the
        // server URL kept under avatar_server.
        String local = EasCfg.getUserCfg().readString("avatar", "");
        assertTrue(local, local.endsWith("/avatar.png"));
        // The local file must decode to a width of 64 pixels, the width the test expects from the
        // picture seeded at avatar/1-photo.png.
        assertEquals(64, android.graphics.BitmapFactory.decodeFile(local).getWidth());
    }

    @Test
    public void autoLoginRowKeepsTheChoiceThatLogoutInTheBackgroundReads() {
        // Auto login starts switched on; tapping container1 flips it, and false is read back even
        // though the read's default is true, so false must have been written.
        assertTrue(((CompoundButton) page.findViewById(R.id.auto_login_switch)).isChecked());
        Settings.tap(page.findViewById(R.id.container1));
        assertFalse(((CompoundButton) page.findViewById(R.id.auto_login_switch)).isChecked());
        assertFalse(EasCfg.getUserCfg().readBoolean("auto_login", true));

        // The background flag makes the stop count as the app leaving the foreground; the finally
        // block clears this static flag again even if the stop throws.
        EasApplication.setAppAtBackground(true);
        try {
            mainController.pause().stop();
        } finally {
            EasApplication.setAppAtBackground(false);
        }
        // With auto login off, going to the background logs the user out: logined in the app
        // settings becomes false and MainActivity finishes.
        assertFalse(EasCfg.getEasCfg().readBoolean("logined", true));
        assertTrue(main.isFinishing());
    }

    @Test
    public void disarmMethodNoneOrFingerprintNeedsTheCurrentPin() {
        // container2 is the disarm-method row, and it opens DisarmSecuritySettingActivity.
        Intent intent = tapRow(R.id.container2);
        Settings.assertStarts(DisarmSecuritySettingActivity.class, intent);
        DisarmSecuritySettingActivity methods = Robolectric.buildActivity(DisarmSecuritySettingActivity.class, intent).setup().get();
        // No fingerprint hardware here: the row is hidden.
        assertEquals(View.GONE, methods.findViewById(R.id.container_fingerprint).getVisibility());
        assertEquals(View.VISIBLE, methods.findViewById(R.id.check_box3).getVisibility());

        // Choosing no authentication does not switch at once: it first starts
        // DisarmSecurityPinCodeActivity to check the current PIN.
        Settings.tap(methods.findViewById(R.id.container_no_auth));
        intent = shadowOf(methods).getNextStartedActivity();
        Settings.assertStarts(DisarmSecurityPinCodeActivity.class, intent);
        DisarmSecurityPinCodeActivity pin = Robolectric.buildActivity(DisarmSecurityPinCodeActivity.class, intent).setup().get();
        // A wrong PIN shows current_pin_incorrect and leaves the method unchanged.
        Settings.typePin(pin, "9999");
        Wait.until(() -> Settings.text(pin, R.id.error_note).equals(pin.getString(R.string.current_pin_incorrect)));
        // The default of 2 matches the PIN method the page showed at start, so this passes whether
        // auth_type was never written or was written as 2.
        assertEquals(2, EasCfg.getUserCfg().readInt("auth_type", 2));

        // The right PIN, 1234, finishes the screen and stores auth_type 1; the call count of 2 is
        // one v2/verifyDisarmPin call for each PIN typed.
        Settings.typePin(pin, "1234");
        Wait.until(pin::isFinishing);
        assertEquals(1, EasCfg.getUserCfg().readInt("auth_type", 2));
        assertEquals(2, Settings.count("v2/verifyDisarmPin"));

        // PIN is chosen without a check.
        Settings.tap(methods.findViewById(R.id.container_pin_code));
        assertNull(shadowOf(methods).getNextStartedActivity());
        // The default is 1 here, so reading 2 proves the PIN method was written, and no
        // confirmation screen was started for it.
        assertEquals(2, EasCfg.getUserCfg().readInt("auth_type", 1));

        // With an enrolled finger the row shows, and choosing it also asks the PIN.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.USE_FINGERPRINT);
        // The shadow is told to report fingerprint hardware and one enrolled finger; the
        // permission is granted first so the screen can query them.
        FingerprintManager fingerprints = main.getSystemService(FingerprintManager.class);
        ShadowFingerprintManager shadowFingerprints = Shadow.extract(fingerprints);
        shadowFingerprints.setIsHardwareDetected(true);
        shadowFingerprints.setDefaultFingerprints(1);
        // A new screen is built from a new tap on the row, so it reads the fingerprint state as
        // the shadow now reports it.
        DisarmSecuritySettingActivity withFinger = Robolectric.buildActivity(DisarmSecuritySettingActivity.class, tapRow(R.id.container2)).setup().get();
        assertEquals(View.VISIBLE, withFinger.findViewById(R.id.container_fingerprint).getVisibility());
        Settings.tap(withFinger.findViewById(R.id.container_fingerprint));
        intent = shadowOf(withFinger).getNextStartedActivity();
        DisarmSecurityPinCodeActivity pin2 = Robolectric.buildActivity(DisarmSecurityPinCodeActivity.class, intent).setup().get();
        Settings.typePin(pin2, "1234");
        Wait.until(pin2::isFinishing);
        // The default of 2 means a reading of 3 can only come from a write made after the PIN was
        // accepted for the fingerprint method.
        assertEquals(3, EasCfg.getUserCfg().readInt("auth_type", 2));
    }

    @Test
    public void changePinAfterThePasswordCheckResetsIt() {
        // container3, for changing the PIN, goes through the password check first and then opens
        // PinCodeSettingActivity.
        Intent intent = tapRow(R.id.container3);
        Settings.assertStarts(PasswordSettingVerifyOldActivity.class, intent);
        PasswordSettingVerifyOldActivity verify = Robolectric.buildActivity(PasswordSettingVerifyOldActivity.class, intent).setup().get();
        // Master123! is the master's password in the seed data, and the password test below also
        // accepts it; submitPassword runs the clock 500 ms for the delayed send.
        Settings.submitPassword(verify, "Master123!");
        intent = Settings.nextStarted(verify);
        Settings.assertStarts(PinCodeSettingActivity.class, intent);
        // The password screen finishes once it has started the next screen.
        assertTrue(verify.isFinishing());

        PinCodeSettingActivity pin = Robolectric.buildActivity(PinCodeSettingActivity.class, intent).setup().get();
        // Coming from the password check, the PIN screen asks for a new PIN straight away instead
        // of the current one.
        assertEquals(pin.getString(R.string.enter_new_pin_code), Settings.text(pin, R.id.enterPinTextView));
        // 5678 followed by 5679 is a mismatched pair, so new_pin_not_match shows and nothing is
        // sent; the next two entries must match.
        Settings.typePin(pin, "5678");
        Settings.typePin(pin, "5679");
        assertEquals(pin.getString(R.string.new_pin_not_match), Settings.text(pin, R.id.error_note));
        Settings.typePin(pin, "5678");
        Settings.typePin(pin, "5678");
        Wait.until(() -> Settings.text(pin, R.id.enterPinTextView).equals(pin.getString(R.string.disarm_pin_changed_ok)));
        // Only the matching pair reached the server: user 1's PIN is 5678 and v2/resetUserPin was
        // called once.
        assertEquals("5678", Settings.state().panel(1001).user(1).pin);
        assertEquals(1, Settings.count("v2/resetUserPin"));
    }

    @Test
    public void changePinWithTheOldPinAndServerRefusals() {
        // Another user of the panel already disarms with 4321.
        CloudState.PanelUser other = new CloudState.PanelUser();
        // A second panel user already holds 4321, which sets up the refusal below.
        other.userId = 2;
        other.pin = "4321";
        Settings.state().panel(1001).users.add(other);

        // With RESET_USER_PIN false the screen starts by asking for the current PIN, as the label
        // check below shows.
        Intent intent = new Intent(main, PinCodeSettingActivity.class).putExtra(PinCodeSettingActivity.RESET_USER_PIN, false);
        PinCodeSettingActivity pin = Robolectric.buildActivity(PinCodeSettingActivity.class, intent).setup().get();
        assertEquals(pin.getString(R.string.enter_current_pin_code), Settings.text(pin, R.id.enterPinTextView));
        // 1111 is refused as the current PIN, and 1234 moves the screen on to entering a new PIN.
        Settings.typePin(pin, "1111");
        Wait.until(() -> Settings.text(pin, R.id.error_note).equals(pin.getString(R.string.current_pin_incorrect)));
        Settings.typePin(pin, "1234");
        Wait.until(() -> Settings.text(pin, R.id.enterPinTextView).equals(pin.getString(R.string.enter_new_pin_code)));

        // 4321 belongs to user 2, so the server refuses it; the screen shows
        // setup_error_invalid_pin_code.
        Settings.typePin(pin, "4321");
        Settings.typePin(pin, "4321");
        Wait.until(() -> Settings.text(pin, R.id.error_note).equals(pin.getString(R.string.setup_error_invalid_pin_code)));
        // After the refusal, user 1 keeps the PIN 1234.
        assertEquals("1234", Settings.state().panel(1001).user(1).pin);

        Settings.typePin(pin, "2468");
        Settings.typePin(pin, "2468");
        Wait.until(() -> "2468".equals(Settings.state().panel(1001).user(1).pin));
        // Two v2/setDisarmPin calls were made: the refused 4321 pair and the accepted 2468 pair.
        assertEquals(2, Settings.count("v2/setDisarmPin"));
    }

    @Test
    public void notificationSwitchesPostTheirStateRollBackOnFailureAndFollowTheSystem() {
        // container4 opens NotificationsSettingActivity.
        Intent intent = tapRow(R.id.container4);
        Settings.assertStarts(NotificationsSettingActivity.class, intent);
        NotificationsSettingActivity screen = Robolectric.buildActivity(NotificationsSettingActivity.class, intent).setup().get();
        CompoundButton alarm = screen.findViewById(R.id.notify_alarm_switch);
        CompoundButton arm = screen.findViewById(R.id.notify_arm_switch);
        // Both switches start on, and the notify-me container is visible.
        assertTrue(alarm.isChecked() && arm.isChecked());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.container_notify_me).getVisibility());

        // Tapping the arm/disarm row turns notifyArm off on the server while notifyAlarm stays on,
        // hides the notify-me container, and stores "1-0-0" in the user settings.
        Settings.tap(screen.findViewById(R.id.container_arm_disarm));
        CloudState.PanelUser me = Settings.state().panel(1001).user(1);
        Wait.until(() -> !me.notifyArm);
        assertTrue(me.notifyAlarm);
        assertEquals(View.GONE, screen.findViewById(R.id.container_notify_me).getVisibility());
        Wait.until(() -> "1-0-0".equals(EasCfg.getUserCfg().readString("user_notification_settings", "")));

        // The server refuses (session gone): the switch goes back.
        Settings.state().sessions.clear();
        // The count reaches 3 because the first screen's upload on resume is call 1, the arm tap
        // is call 2 and this refused alarm tap is call 3.
        Settings.tap(screen.findViewById(R.id.container_alarm_panic_fire));
        Wait.until(() -> Settings.count("v2/setNotification") == 3);
        // The refused tap rolls the switch back to checked, and the server's notifyAlarm stays
        // true.
        Wait.until(alarm::isChecked);
        assertTrue(me.notifyAlarm);

        // The upload made on resume is refused too; the next tap is still sent.
        NotificationsSettingActivity again = Robolectric.buildActivity(NotificationsSettingActivity.class, intent).setup().get();
        // The new screen's own upload on resume is call 4, and it is refused as well.
        Wait.until(() -> Settings.count("v2/setNotification") == 4);
        Settings.tap(again.findViewById(R.id.container_alarm_panic_fire));
        // The tap after the refused upload still goes out, as call 5.
        Wait.until(() -> Settings.count("v2/setNotification") == 5);

        // While the system blocks the app's notifications the switches are disabled, nothing is sent.
        int sent = Settings.count("v2/setNotification");
        NotificationManager manager = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        // With the system blocking the app's notifications, a new screen shows the note and
        // disables both switches.
        shadowOf(manager).setNotificationsEnabled(false);
        NotificationsSettingActivity blocked = Robolectric.buildActivity(NotificationsSettingActivity.class, intent).setup().get();
        assertEquals(View.VISIBLE, blocked.findViewById(R.id.note).getVisibility());
        assertFalse(blocked.findViewById(R.id.notify_alarm_switch).isEnabled());
        assertFalse(blocked.findViewById(R.id.notify_arm_switch).isEnabled());
        // The test waits 300 ms so that any late request would be counted before the count is
        // compared with the snapshot.
        Wait.settle(300);
        assertEquals(sent, Settings.count("v2/setNotification"));
    }

    @Test
    public void nicknameIsSavedOnBackUnlessBlankOrUnchanged() {
        // container5 opens NicknameSettingActivity.
        Intent intent = tapRow(R.id.container5);
        Settings.assertStarts(NicknameSettingActivity.class, intent);
        NicknameSettingActivity screen = Robolectric.buildActivity(NicknameSettingActivity.class, intent).setup().get();
        TextView edit = screen.findViewById(R.id.nickname_edit);
        // The edit field starts with the seed nickname, Master.
        assertEquals("Master", edit.getText().toString());

        // A name made only of spaces counts as blank: back shows nickname_cannot_be_blank and the
        // screen stays open.
        edit.setText("   ");
        Settings.tap(screen.findViewById(R.id.backContainer));
        assertEquals(screen.getString(R.string.nickname_cannot_be_blank), Settings.text(screen, R.id.error_note));
        assertFalse(screen.isFinishing());

        // A changed name is saved on back, both to the server user and under nick_name in the user
        // settings.
        edit.setText("Home owner");
        Settings.tap(screen.findViewById(R.id.backContainer));
        Wait.until(screen::isFinishing);
        assertEquals("Home owner", Settings.state().user(1).nickName);
        assertEquals("Home owner", EasCfg.getUserCfg().readString("nick_name", ""));

        // A new screen built from the same intent finishes at once on back when nothing has
        // changed.
        NicknameSettingActivity again = Robolectric.buildActivity(NicknameSettingActivity.class, intent).setup().get();
        Settings.tap(again.findViewById(R.id.backContainer));
        assertTrue(again.isFinishing());
        // v2/updateNickname was called once, so neither the blank name nor the unchanged one
        // reached the server.
        assertEquals(1, Settings.count("v2/updateNickname"));
    }

    @Test
    public void passwordChangeChecksTheOldOneTheRulesAndTheRetype() {
        // container6 opens the password check, which leads to the change-password screens.
        Intent intent = tapRow(R.id.container6);
        PasswordSettingVerifyOldActivity verify = Robolectric.buildActivity(PasswordSettingVerifyOldActivity.class, intent).setup().get();
        // A wrong old password shows change_password_incorrect and the same screen accepts a
        // second try.
        Settings.submitPassword(verify, "Wrong123!");
        Wait.until(() -> Settings.text(verify, R.id.error_note).equals(verify.getString(R.string.change_password_incorrect)));
        Settings.submitPassword(verify, "Master123!");
        intent = Settings.nextStarted(verify);
        Settings.assertStarts(PasswordSettingEnterNewActivity.class, intent);

        PasswordSettingEnterNewActivity enterNew = Robolectric.buildActivity(PasswordSettingEnterNewActivity.class, intent).setup().get();
        TextView newEdit = enterNew.findViewById(R.id.password_edit);
        // A short password, one with no capital letter, and the current password are each refused,
        // and no next screen starts.
        for (String refused : new String[] {"short", "nouppercase1", "Master123!"}) {
            newEdit.setText(refused);
            Settings.tap(enterNew.findViewById(R.id.btn_next));
            assertNull(refused, shadowOf(enterNew).getNextStartedActivity());
        }
        // Garden#2024 passes the rules and starts the screen for typing the password again.
        newEdit.setText("Garden#2024");
        Settings.tap(enterNew.findViewById(R.id.btn_next));
        intent = shadowOf(enterNew).getNextStartedActivity();
        Settings.assertStarts(PasswordSettingEnterAgainActivity.class, intent);

        PasswordSettingEnterAgainActivity again = Robolectric.buildActivity(PasswordSettingEnterAgainActivity.class, intent).setup().get();
        TextView againEdit = again.findViewById(R.id.password_edit);
        // A mismatched second entry shows change_password_not_match; the matching one finishes the
        // screen with RESULT_OK and sets the server password.
        againEdit.setText("Garden#2025");
        Settings.tap(again.findViewById(R.id.btn_next));
        assertEquals(again.getString(R.string.change_password_not_match), Settings.text(again, R.id.error_note));
        againEdit.setText("Garden#2024");
        Settings.tap(again.findViewById(R.id.btn_next));
        Wait.until(again::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(again).getResultCode());
        assertEquals("Garden#2024", Settings.state().user(1).password);
    }

    @Test
    public void mobileNumberChangeAfterThePasswordCheck() {
        // container7 opens the password check, which leads to MobileNumberSettingActivity.
        Intent intent = tapRow(R.id.container7);
        PasswordSettingVerifyOldActivity verify = Robolectric.buildActivity(PasswordSettingVerifyOldActivity.class, intent).setup().get();
        Settings.submitPassword(verify, "Master123!");
        intent = Settings.nextStarted(verify);
        Settings.assertStarts(MobileNumberSettingActivity.class, intent);

        MobileNumberSettingActivity screen = Robolectric.buildActivity(MobileNumberSettingActivity.class, intent).setup().get();
        TextView edit = screen.findViewById(R.id.mobile_number_edit);
        // The picker's full number of an empty field is the country code alone: refused as invalid.
        for (String refused : new String[] {"", "12"}) {
            edit.setText(refused);
            Settings.tap(screen.findViewById(R.id.backContainer));
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            assertEquals(screen.getString(R.string.invalid_mobile_number_format),
                    ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
            dialog.dismiss();
        }
        assertFalse(screen.isFinishing());

        // "21 555 1234" is stored as "64215551234": the picker's code 64 followed by the digits,
        // with the spaces dropped.
        edit.setText("21 555 1234");
        Settings.tap(screen.findViewById(R.id.backContainer));
        Wait.until(screen::isFinishing);
        // Sent and stored as the picker's full number, without "+".
        assertEquals("64215551234", Settings.state().user(1).mobile);
        assertEquals("64215551234", EasCfg.getUserCfg().readString("mobile", ""));

        // With the number unchanged, back finishes at once, and v2/updateMobileNumber stays at one
        // call.
        MobileNumberSettingActivity unchanged = Robolectric.buildActivity(MobileNumberSettingActivity.class, intent).setup().get();
        Settings.tap(unchanged.findViewById(R.id.backContainer));
        assertTrue(unchanged.isFinishing());
        assertEquals(1, Settings.count("v2/updateMobileNumber"));
    }

    @Test
    public void aboutShowsTheServersLicencePage() throws Exception {
        Intent intent = tapRow(R.id.container8);
        Settings.assertStarts(OpenSourceLicenseActivity.class, intent);
        OpenSourceLicenseActivity about = Robolectric.buildActivity(OpenSourceLicenseActivity.class, intent).setup().get();
        String url = shadowOf((WebView) about.findViewById(R.id.webview)).getLastLoadedUrl();
        assertTrue(url, url.endsWith("/help/osl_android.html"));
        // The page is fetched directly from the loaded URL and must contain the licence heading.
        try (InputStream in = new URL(url).openStream()) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("Open source licences"));
        }
    }

    @Test
    public void avatarFromTheCameraIsCroppedUploadedAndShown() {
        // Tapping the avatar opens a dialog fragment held by SettingsFragment's child fragment
        // manager; take_photo is looked up in that dialog.
        Settings.tap(page.findViewById(R.id.avatar_iv));
        shadowOf(Looper.getMainLooper()).idle();
        View dialogTake = null;
        // If SettingsFragment has more than one child fragment, the last child's dialog supplies
        // take_photo.
        for (androidx.fragment.app.Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof SettingsFragment) {
                for (androidx.fragment.app.Fragment child : fragment.getChildFragmentManager().getFragments()) {
                    dialogTake = ((androidx.fragment.app.DialogFragment) child).getDialog().findViewById(R.id.take_photo);
                }
            }
        }
        dialogTake.performClick();
        // Take photo starts ACTION_IMAGE_CAPTURE for a result.
        Intent camera = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());

        // A 400 by 300 bitmap comes back in the data extra, the way the capture intent returns a
        // picture when no output file is given.
        Bitmap photo = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        shadowOf(main).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", photo));
        CloudState.User master = Settings.state().user(1);
        // The wait ends once the master's avatar URL no longer contains "default", meaning the
        // upload has replaced it.
        Wait.until(() -> !master.avatar.contains("default"));
        // The uploaded file is keyed by the part of the URL from "avatar/" on, the same form used
        // with picture() in the profile test.
        byte[] uploaded = Settings.state().files.get(master.avatar.substring(master.avatar.indexOf("avatar/")));
        // The test checks the first two bytes of the uploaded file.
        assertEquals((byte) 0xFF, uploaded[0]);
        assertEquals((byte) 0xD8, uploaded[1]);
        // The spinner goes away once the upload has finished; the local copy is saved as
        // avatar.jpg.
        Wait.until(() -> page.findViewById(R.id.imageView_spinner).getVisibility() == View.GONE);
        String local = EasCfg.getUserCfg().readString("avatar", "");
        assertTrue(local.endsWith("avatar.jpg"));
        Bitmap shown = android.graphics.BitmapFactory.decodeFile(local);
        // The 400 by 300 photo ends up 256 by 256, so it has been cropped to a square and scaled.
        assertEquals(256, shown.getWidth());
        assertEquals(256, shown.getHeight());
    }
}
