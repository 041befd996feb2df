package standin;

import static standin.CloudStandIn.error;
import static standin.CloudStandIn.ok;
import static standin.CloudStandIn.str;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Users of a panel: the master user's list, invitations (by mobile, attaching an existing account,
 * PIN-only users), editing another user, PIN reset, password-reset link, invitation resend and
 * removal; getUserInfo, resetUserPin, updateNickname and updateMobileNumber also serve the
 * caller's own account (no userId, or the caller's own).
 * The panel concerned is always the caller's current one (CloudState.currentPanel).
 */
final class UserEndpoints {

    static final int ERR_INVALID = 1102;
    static final int ERR_USER_EXISTS = 1107;
    static final int ERR_PERMISSION = 1110;
    static final int ERR_MOBILE_IN_USE = 1115;
    static final int ERR_INVALID_EMAIL = 1117;

    private UserEndpoints() {
    }

    static void register(CloudStandIn s) {
        s.api("v2/getUserList", UserEndpoints::getUserList);
        s.api("v2/queryUserByMobile", UserEndpoints::queryUserByMobile);
        s.api("v2/createUser", UserEndpoints::createUser);
        s.api("v2/queryPanelsByUser", UserEndpoints::queryPanelsByUser);
        s.api("v2/getUserInfo", UserEndpoints::getUserInfo);
        s.api("v2/changeUserType", UserEndpoints::changeUserType);
        s.api("v2/resetUserPin", UserEndpoints::resetUserPin);
        s.api("v2/sendResetPasswordEmail", UserEndpoints::sendResetPasswordEmail);
        s.api("v2/resendNewUserInvitaion", UserEndpoints::resendNewUserInvitation);
        s.api("v2/disassociateUser", UserEndpoints::disassociateUser);
        s.api("v2/deleteUser", UserEndpoints::deleteUser);
        s.api("v2/updateNickname", UserEndpoints::updateNickname);
        s.api("v2/updateMobileNumber", UserEndpoints::updateMobileNumber);
    }

    /** The caller, their current panel and the user a request is about; or the error reply. */
    private static final class Call extends CloudStandIn.Call {
        CloudState.User target;
        CloudState.PanelUser targetOnPanel;
    }

    /**
     * Checks the session; with masterOnly the caller must be the master user of the panel. The
     * target is "userId" when given (another user needs a master caller and must be on the
     * panel), else the caller.
     */
    private static Call call(Map<String, Object> params, CloudState state, boolean masterOnly) {
        Call call = CloudStandIn.call(new Call(), params, state, error(9999, "user not assigned to a panel"));
        if (call.error != null) {
            return call;
        }
        String userId = str(params, "userId");
        call.target = userId == null ? call.user : state.user(toInt(userId));
        boolean master = call.onPanel().userRoleOnPanel == 5;
        if ((masterOnly || call.target != call.user) && !master) {
            call.error = error(ERR_PERMISSION, "permission denied");
            return call;
        }
        call.targetOnPanel = call.target == null ? null : call.panel.user(call.target.userId);
        if (call.targetOnPanel == null && userId != null) {
            call.error = error(CloudStandIn.ERR_USER_NOT_EXIST, "user does not exist");
        }
        return call;
    }

    private static int toInt(String text) {
        try {
            return (int) Double.parseDouble(text);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static String digits(String mobile) {
        return mobile == null ? "" : mobile.replaceAll("[^0-9]", "");
    }

    private static Map<String, Object> userJson(CloudState.User user, CloudState.PanelUser onPanel) {
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("userId", user.userId);
        json.put("nickName", user.nickName);
        json.put("avatar", user.avatar);
        json.put("userStatus", user.userStatus);
        json.put("userRole", user.userRole);
        json.put("userRoleOnPanel", onPanel.userRoleOnPanel);
        json.put("mobile", user.mobile);
        json.put("username", user.username);
        return json;
    }

    static Map<String, Object> getUserList(Map<String, Object> params, CloudState state) {
        Call call = call(params, state, true);
        if (call.error != null) {
            return call.error;
        }
        List<Object> areas = new ArrayList<>();
        for (CloudState.Area area : call.panel.areas) {
            List<Object> users = new ArrayList<>();
            for (CloudState.PanelUser panelUser : call.panel.users) {
                if (panelUser.areaNos.contains(area.areaNo)) {
                    users.add(userJson(state.user(panelUser.userId), panelUser));
                }
            }
            Map<String, Object> json = new LinkedHashMap<>();
            json.put("areaNo", area.areaNo);
            json.put("areaName", area.areaName);
            json.put("users", users);
            areas.add(json);
        }
        Map<String, Object> reply = ok();
        reply.put("areas", areas);
        return reply;
    }

    static Map<String, Object> queryUserByMobile(Map<String, Object> params, CloudState state) {
        Call call = call(params, state, true);
        if (call.error != null) {
            return call.error;
        }
        CloudState.User user = state.userByMobile(str(params, "mobile"));
        Map<String, Object> reply = ok();
        reply.put("userExists", user != null);
        if (user != null) {
            reply.put("nickName", user.nickName);
        }
        return reply;
    }

    /**
     * With "mobile": attaches the account of that number, or creates it as a pending invitation
     * and sends the SMS. With "pin": creates a PIN-only user. Into area "areaNo", else all areas.
     */
    static Map<String, Object> createUser(Map<String, Object> params, CloudState state) {
        Call call = call(params, state, true);
        if (call.error != null) {
            return call.error;
        }
        CloudState.Panel panel = call.panel;
        List<Integer> areaNos = new ArrayList<>();
        for (CloudState.Area area : panel.areas) {
            if (str(params, "areaNo") == null || area.areaNo == toInt(str(params, "areaNo"))) {
                areaNos.add(area.areaNo);
            }
        }
        if (areaNos.isEmpty()) {
            return error(ERR_INVALID, "area does not exist");
        }
        String nickname = str(params, "nickname") == null ? "" : str(params, "nickname");
        String mobile = str(params, "mobile");
        String pin = str(params, "pin");
        CloudState.User user;
        CloudState.PanelUser onPanel;
        if (mobile != null) {
            if (digits(mobile).length() < 6) {
                return error(ERR_INVALID, "invalid mobile number");
            }
            user = state.userByMobile(mobile);
            if (user == null) {
                user = newUser(state, panel, nickname, 6);
                user.mobile = mobile;
                user.userStatus = 1;
                state.messages.add("sms " + mobile + " invitation");
            }
            onPanel = panel.user(user.userId);
            if (onPanel != null && onPanel.areaNos.containsAll(areaNos)) {
                return error(ERR_USER_EXISTS, "user already exists on this panel");
            }
        } else if (pin != null) {
            Map<String, Object> refusal = CloudStandIn.pinRefusal(panel, pin, 0);
            if (refusal != null) {
                return refusal;
            }
            user = newUser(state, panel, nickname, 7);
            onPanel = null;
        } else {
            return error(ERR_INVALID, "mobile or pin required");
        }
        if (onPanel == null) {
            onPanel = new CloudState.PanelUser();
            onPanel.userId = user.userId;
            onPanel.userRoleOnPanel = user.userRole;
            onPanel.pin = pin;
            panel.users.add(onPanel);
        }
        for (Integer areaNo : areaNos) {
            if (!onPanel.areaNos.contains(areaNo)) {
                onPanel.areaNos.add(areaNo);
            }
        }
        return ok();
    }

    private static CloudState.User newUser(CloudState state, CloudState.Panel panel, String nickname, int role) {
        CloudState.User user = new CloudState.User();
        for (CloudState.User other : state.users) {
            user.userId = Math.max(user.userId, other.userId);
        }
        user.userId++;
        user.nickName = nickname;
        user.userRole = role;
        user.selectedPanelId = panel.panelId;
        state.users.add(user);
        return user;
    }

    static Map<String, Object> queryPanelsByUser(Map<String, Object> params, CloudState state) {
        Call call = call(params, state, false);
        if (call.error != null) {
            return call.error;
        }
        List<Object> panels = new ArrayList<>();
        for (CloudState.Panel panel : state.panelsOf(call.target.userId)) {
            panels.add(panel.panelId);
        }
        Map<String, Object> reply = ok();
        reply.put("panels", panels);
        return reply;
    }

    /** The user's profile and their areas on the caller's current panel. */
    static Map<String, Object> getUserInfo(Map<String, Object> params, CloudState state) {
        Call call = call(params, state, false);
        if (call.error != null) {
            return call.error;
        }
        CloudState.User user = call.target;
        CloudState.Panel panel = call.panel;
        CloudState.PanelUser onPanel = call.targetOnPanel;
        Map<String, Object> reply = ok();
        reply.put("userId", user.userId);
        reply.put("nickName", user.nickName);
        reply.put("avatar", user.avatar);
        reply.put("mobile", user.mobile);
        reply.put("username", user.username);
        reply.put("userRole", user.userRole);

        Map<String, Object> current = new LinkedHashMap<>();
        current.put("panelId", panel.panelId);
        current.put("panelSN", panel.panelSN);
        current.put("panelName", panel.panelName);
        current.put("userRoleOnPanel", onPanel.userRoleOnPanel);
        List<Object> areas = new ArrayList<>();
        for (CloudState.Area area : panel.areas) {
            if (!onPanel.areaNos.contains(area.areaNo)) {
                continue;
            }
            int userCount = 0;
            for (CloudState.PanelUser panelUser : panel.users) {
                if (panelUser.areaNos.contains(area.areaNo)) {
                    userCount++;
                }
            }
            Map<String, Object> json = new LinkedHashMap<>();
            json.put("areaNo", area.areaNo);
            json.put("areaName", area.areaName);
            json.put("hasPIN", onPanel.pin == null ? "0" : "1");
            json.put("userCount", userCount);
            areas.add(json);
        }
        current.put("areas", areas);
        Map<String, Object> notification = new LinkedHashMap<>();
        notification.put("alarm", onPanel.notifyAlarm);
        notification.put("arm", onPanel.notifyArm);
        notification.put("armByMe", onPanel.notifyArmByMe);
        current.put("notificationSetting", notification);
        reply.put("currentPanel", current);
        return reply;
    }

    static Map<String, Object> changeUserType(Map<String, Object> params, CloudState state) {
        Call call = call(params, state, true);
        if (call.error != null) {
            return call.error;
        }
        int role = toInt(str(params, "userRole"));
        if ((role != 5 && role != 6) || call.targetOnPanel.userRoleOnPanel == 7) {
            return error(ERR_INVALID, "invalid user type");
        }
        call.targetOnPanel.userRoleOnPanel = role;
        call.target.userRole = role;
        return ok();
    }

    static Map<String, Object> resetUserPin(Map<String, Object> params, CloudState state) {
        Call call = call(params, state, false);
        if (call.error != null) {
            return call.error;
        }
        String pin = str(params, "newPin");
        Map<String, Object> refusal = CloudStandIn.pinRefusal(call.panel, pin, call.target.userId);
        if (refusal != null) {
            return refusal;
        }
        call.targetOnPanel.pin = pin;
        return ok();
    }

    static Map<String, Object> sendResetPasswordEmail(Map<String, Object> params, CloudState state) {
        Call call = call(params, state, true);
        if (call.error != null) {
            return call.error;
        }
        if (call.target.username == null || !call.target.username.contains("@")) {
            return error(ERR_INVALID_EMAIL, "the user has no e-mail address");
        }
        state.messages.add("email " + call.target.username + " password reset link");
        return ok();
    }

    static Map<String, Object> resendNewUserInvitation(Map<String, Object> params, CloudState state) {
        Call call = call(params, state, true);
        if (call.error != null) {
            return call.error;
        }
        CloudState.User user = state.userByMobile(str(params, "mobile"));
        if (user == null || call.panel.user(user.userId) == null) {
            return error(CloudStandIn.ERR_USER_NOT_EXIST, "user does not exist");
        }
        if (user.userStatus != 1) {
            return error(ERR_USER_EXISTS, "the user has already accepted the invitation");
        }
        state.messages.add("sms " + user.mobile + " invitation");
        return ok();
    }

    /** Takes the user out of area "areaNo", or off the panel when no area is left or none is given. */
    static Map<String, Object> disassociateUser(Map<String, Object> params, CloudState state) {
        Call call = call(params, state, true);
        if (call.error != null) {
            return call.error;
        }
        String areaNo = str(params, "areaNo");
        if (areaNo != null) {
            call.targetOnPanel.areaNos.remove(Integer.valueOf(toInt(areaNo)));
        }
        if (areaNo == null || call.targetOnPanel.areaNos.isEmpty()) {
            call.panel.users.remove(call.targetOnPanel);
        }
        return ok();
    }

    /** Removes the account: off every panel, its sessions ended. */
    static Map<String, Object> deleteUser(Map<String, Object> params, CloudState state) {
        Call call = call(params, state, true);
        if (call.error != null) {
            return call.error;
        }
        int userId = call.target.userId;
        for (CloudState.Panel panel : state.panels) {
            panel.users.remove(panel.user(userId));
        }
        state.users.remove(call.target);
        for (Iterator<CloudState.Session> it = state.sessions.values().iterator(); it.hasNext(); ) {
            if (it.next().userId == userId) {
                it.remove();
            }
        }
        return ok();
    }

    static Map<String, Object> updateNickname(Map<String, Object> params, CloudState state) {
        Call call = call(params, state, false);
        if (call.error != null) {
            return call.error;
        }
        String nickname = str(params, "nickname");
        if (nickname == null || nickname.trim().isEmpty()) {
            return error(ERR_INVALID, "nickname missing");
        }
        call.target.nickName = nickname;
        return ok();
    }

    static Map<String, Object> updateMobileNumber(Map<String, Object> params, CloudState state) {
        Call call = call(params, state, false);
        if (call.error != null) {
            return call.error;
        }
        String mobile = str(params, "mobileNumber");
        if (digits(mobile).length() < 6) {
            return error(ERR_INVALID, "invalid mobile number");
        }
        CloudState.User other = state.userByMobile(mobile);
        if (other != null && other != call.target) {
            return error(ERR_MOBILE_IN_USE, "mobile number already in use");
        }
        call.target.mobile = mobile;
        return ok();
    }
}
