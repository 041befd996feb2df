package standin;

import static standin.CloudStandIn.error;
import static standin.CloudStandIn.ok;
import static standin.CloudStandIn.str;

import java.util.Map;

/**
 * The caller's own settings: disarm PIN change, password check and change, notification
 * switches, avatar upload; and the files served by GET (help pages, avatars). getUserInfo,
 * resetUserPin, updateNickname and updateMobileNumber are in UserEndpoints, verifyDisarmPin in
 * SecurityEndpoints.
 * The panel concerned is the caller's current one (CloudState.currentPanel).
 */
final class SettingsEndpoints {

    static final int ERR_INVALID = 1102;
    static final int ERR_PERMISSION = 1110;

    private SettingsEndpoints() {
    }

    static void register(CloudStandIn s) {
        s.api("v2/setDisarmPin", SettingsEndpoints::setDisarmPin);
        s.api("v2/checkPassword", SettingsEndpoints::checkPassword);
        s.api("v2/updatePassword", SettingsEndpoints::updatePassword);
        s.api("v2/setNotification", SettingsEndpoints::setNotification);
        s.api("v2/uploadAvatar", SettingsEndpoints::uploadAvatar);
        s.endpoints.put("/help/", SettingsEndpoints::file);
        s.endpoints.put("/avatar/", SettingsEndpoints::file);
    }

    /** After the current PIN is checked as verifyDisarmPin does. */
    static Map<String, Object> setDisarmPin(Map<String, Object> params, CloudState state) {
        Map<String, Object> check = SecurityEndpoints.verifyDisarmPin(params, state);
        if (!Boolean.TRUE.equals(check.get("success"))) {
            return check;
        }
        CloudState.User user = CloudStandIn.caller(params, state);
        CloudState.Panel panel = state.currentPanel(user);
        String pin = str(params, "newPin");
        Map<String, Object> refusal = CloudStandIn.pinRefusal(panel, pin, user.userId);
        if (refusal != null) {
            return refusal;
        }
        panel.user(user.userId).pin = pin;
        return ok();
    }

    static Map<String, Object> checkPassword(Map<String, Object> params, CloudState state) {
        CloudState.User user = CloudStandIn.caller(params, state);
        if (user == null) {
            return CloudStandIn.tokenInvalid();
        }
        if (!user.password.equals(str(params, "password"))) {
            return error(CloudStandIn.ERR_PASSWORD_INCORRECT, "password incorrect");
        }
        return ok();
    }

    /** The new password must meet the app's rules (6+ characters, lower, upper, digit or symbol). */
    static Map<String, Object> updatePassword(Map<String, Object> params, CloudState state) {
        CloudState.User user = CloudStandIn.caller(params, state);
        if (user == null) {
            return CloudStandIn.tokenInvalid();
        }
        if (!user.password.equals(str(params, "oldPassword"))) {
            return error(CloudStandIn.ERR_PASSWORD_INCORRECT, "password incorrect");
        }
        String password = str(params, "newPassword");
        if (password == null || password.length() < 6 || !password.matches(".*[a-z].*")
                || !password.matches(".*[A-Z].*") || !password.matches(".*[^a-zA-Z].*")
                || password.equals(user.password)) {
            return error(ERR_INVALID, "invalid password");
        }
        user.password = password;
        return ok();
    }

    static Map<String, Object> setNotification(Map<String, Object> params, CloudState state) {
        CloudStandIn.Call call = CloudStandIn.call(new CloudStandIn.Call(), params, state, error(9999, "user not assigned to a panel"));
        if (call.error != null) {
            return call.error;
        }
        CloudState.PanelUser onPanel = call.onPanel();
        onPanel.notifyAlarm = "1".equals(str(params, "alarm"));
        onPanel.notifyArm = "1".equals(str(params, "arm"));
        onPanel.notifyArmByMe = "1".equals(str(params, "armByMe"));
        return ok();
    }

    /**
     * The raw JPEG body becomes the avatar of the caller, or of "userId" when the caller is the
     * master user of a panel that user is on; served at https://host/avatar/<userId>-<n>.jpg.
     */
    static Map<String, Object> uploadAvatar(Map<String, Object> params, CloudState state) {
        CloudState.User user = CloudStandIn.caller(params, state);
        if (user == null) {
            return CloudStandIn.tokenInvalid();
        }
        byte[] image = CloudStandIn.BODY.get();
        if (image == null || image.length == 0) {
            return error(ERR_INVALID, "image missing");
        }
        CloudState.User target = user;
        if (str(params, "userId") != null) {
            target = state.user((int) Double.parseDouble(str(params, "userId")));
            CloudState.Panel panel = state.currentPanel(user);
            if (target == null || panel == null || panel.user(target.userId) == null) {
                return error(CloudStandIn.ERR_USER_NOT_EXIST, "user does not exist");
            }
            if (target != user && panel.user(user.userId).userRoleOnPanel != 5) {
                return error(ERR_PERMISSION, "permission denied");
            }
        }
        String name = "avatar/" + target.userId + "-" + (state.files.size() + 1) + "." + str(params, "imageFileType");
        state.files.put(name, image);
        target.avatar = "https://api.panelhost.example/" + name;
        return ok();
    }

    /** A GET of one of state.files. */
    static Map<String, Object> file(Map<String, Object> params, CloudState state) {
        String path = CloudStandIn.EXCHANGE.get().getRequestURI().getPath().substring(1);
        byte[] bytes = state.files.get(path);
        if (bytes == null) {
            return CloudStandIn.status(404);
        }
        return CloudStandIn.file(bytes, path.endsWith(".html") ? "text/html; charset=utf-8"
                : path.endsWith(".png") ? "image/png" : "image/jpeg");
    }
}
