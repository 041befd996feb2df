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
 * The panel concerned is the caller's current one (UserEndpoints.currentPanel).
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

    private static CloudState.User caller(Map<String, Object> params, CloudState state) {
        CloudState.Session session = CloudStandIn.session(params, state);
        return session == null ? null : state.user(session.userId);
    }

    /** The caller's membership of their current panel, or null. */
    private static CloudState.PanelUser onPanel(CloudState.User user, CloudState state) {
        CloudState.Panel panel = UserEndpoints.currentPanel(user, state);
        return panel == null ? null : panel.user(user.userId);
    }

    private static Map<String, Object> tokenError() {
        return error(CloudStandIn.ERR_TOKEN_INVALID, "access token invalid");
    }

    /** After the current PIN is checked as verifyDisarmPin does. */
    static Map<String, Object> setDisarmPin(Map<String, Object> params, CloudState state) {
        Map<String, Object> check = SecurityEndpoints.verifyDisarmPin(params, state);
        if (!Boolean.TRUE.equals(check.get("success"))) {
            return check;
        }
        CloudState.User user = caller(params, state);
        CloudState.Panel panel = UserEndpoints.currentPanel(user, state);
        String pin = str(params, "newPin");
        if (pin == null || !pin.matches("[0-9]{4}")) {
            return error(ERR_INVALID, "invalid pin code");
        }
        for (CloudState.PanelUser other : panel.users) {
            if (other.userId != user.userId && pin.equals(other.pin)) {
                return error(ERR_INVALID, "pin code already in use");
            }
        }
        panel.user(user.userId).pin = pin;
        return ok();
    }

    static Map<String, Object> checkPassword(Map<String, Object> params, CloudState state) {
        CloudState.User user = caller(params, state);
        if (user == null) {
            return tokenError();
        }
        if (!user.password.equals(str(params, "password"))) {
            return error(CloudStandIn.ERR_PASSWORD_INCORRECT, "password incorrect");
        }
        return ok();
    }

    /** The new password must meet the app's rules (6+ characters, lower, upper, digit or symbol). */
    static Map<String, Object> updatePassword(Map<String, Object> params, CloudState state) {
        CloudState.User user = caller(params, state);
        if (user == null) {
            return tokenError();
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
        CloudState.User user = caller(params, state);
        if (user == null) {
            return tokenError();
        }
        CloudState.PanelUser onPanel = onPanel(user, state);
        if (onPanel == null) {
            return error(9999, "user not assigned to a panel");
        }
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
        CloudState.User user = caller(params, state);
        if (user == null) {
            return tokenError();
        }
        byte[] image = CloudStandIn.BODY.get();
        if (image == null || image.length == 0) {
            return error(ERR_INVALID, "image missing");
        }
        CloudState.User target = user;
        if (str(params, "userId") != null) {
            target = state.user((int) Double.parseDouble(str(params, "userId")));
            CloudState.Panel panel = UserEndpoints.currentPanel(user, state);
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
