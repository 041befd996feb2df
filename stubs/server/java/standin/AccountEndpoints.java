package standin;

import static standin.CloudStandIn.error;
import static standin.CloudStandIn.ok;
import static standin.CloudStandIn.str;

import java.security.SecureRandom;
import java.util.Map;
import java.util.UUID;

/**
 * Setting up an invited account and resetting a forgotten password: SMS codes, reset tokens, the
 * new password and (for the setup wizard's PIN step) the first disarm PIN.
 * An invited account (User.userStatus 1) has a mobile number but no e-mail or password yet; it
 * is reached by its mobile number plus an SMS code, or by its invitation token. A forgotten
 * password is reached by the account's e-mail plus an SMS code to its mobile.
 * The SMS sent is recorded in CloudState.messages, its code in CloudState.verificationCodes.
 */
final class AccountEndpoints {

    static final int ERR_INVALID = 1102;
    static final int ERR_CODE_INCORRECT = 1103;
    static final int ERR_TOKEN_INVALID = 1106;
    static final int ERR_MOBILE_IN_USE = 1115;
    static final int ERR_MOBILE_NOT_INVITED = 1116;
    static final int ERR_INVALID_EMAIL = 1117;
    static final int ERR_EMAIL_IN_USE = 1118;

    private static final SecureRandom RANDOM = new SecureRandom();

    private AccountEndpoints() {
    }

    static void register(CloudStandIn s) {
        s.api("v2/requestPasswordResetCode", AccountEndpoints::requestPasswordResetCode);
        s.api("v2/checkPasswordResetCode", AccountEndpoints::checkPasswordResetCode);
        s.api("v2/getPasswordResetToken", AccountEndpoints::getPasswordResetToken);
        s.api("v2/resetPassword", AccountEndpoints::resetPassword);
        s.api("v2/setNewPin", AccountEndpoints::setNewPin);
    }

    private static String digits(String mobile) {
        return mobile == null ? "" : mobile.replaceAll("[^0-9]", "");
    }

    /** "+64215550101" -> "+*********101". */
    private static String mask(String mobile) {
        String number = (mobile.startsWith("+") ? "+" : "") + digits(mobile);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < number.length(); i++) {
            char c = number.charAt(i);
            sb.append(c == '+' || i >= number.length() - 3 ? c : '*');
        }
        return sb.toString();
    }

    /** Makes a new code for the user and "sends" it to the user's mobile. */
    private static Map<String, Object> sendCode(CloudState state, CloudState.User user) {
        String code = String.format("%06d", RANDOM.nextInt(1_000_000));
        state.verificationCodes.put(user.userId, code);
        state.messages.add("sms " + user.mobile + " Your verification code is "
                + code.substring(0, 3) + "-" + code.substring(3));
        Map<String, Object> reply = ok();
        reply.put("mobileWithMask", mask(user.mobile));
        return reply;
    }

    private static boolean codeMatches(CloudState state, CloudState.User user, String code) {
        String sent = state.verificationCodes.get(user.userId);
        return sent != null && sent.equals(code);
    }

    /** Forgotten password: "username"; setup wizard: "mobile" of an invited account. */
    static Map<String, Object> requestPasswordResetCode(Map<String, Object> params, CloudState state) {
        String username = str(params, "username");
        if (username != null) {
            CloudState.User user = state.userByName(username);
            if (user == null || user.userStatus == 1 || user.mobile == null) {
                return error(CloudStandIn.ERR_USER_NOT_EXIST, "user does not exist");
            }
            return sendCode(state, user);
        }
        CloudState.User user = state.userByMobile(str(params, "mobile"));
        if (user == null) {
            return error(ERR_MOBILE_NOT_INVITED, "mobile number not invited");
        }
        if (user.userStatus != 1) {
            return error(ERR_MOBILE_IN_USE, "mobile number already in use");
        }
        return sendCode(state, user);
    }

    static Map<String, Object> checkPasswordResetCode(Map<String, Object> params, CloudState state) {
        CloudState.User user = state.userByMobile(str(params, "mobile"));
        if (user == null) {
            return error(ERR_MOBILE_NOT_INVITED, "mobile number not invited");
        }
        if (!codeMatches(state, user, str(params, "verificationCode"))) {
            return error(ERR_CODE_INCORRECT, "verification code incorrect");
        }
        return ok();
    }

    /**
     * Invitation: "verificationToken" + the new account's "username"; setup wizard: "mobile",
     * "verificationCode" + the new "username"; forgotten password: the account's "username" +
     * "verificationCode".
     */
    static Map<String, Object> getPasswordResetToken(Map<String, Object> params, CloudState state) {
        String username = str(params, "username");
        String token = str(params, "verificationToken");
        CloudState.User user;
        boolean newAccount = token != null || str(params, "mobile") != null;
        if (token != null) {
            Integer userId = state.invitationTokens.get(token);
            user = userId == null ? null : state.user(userId);
            if (user == null || user.userStatus != 1) {
                return error(ERR_TOKEN_INVALID, "invitation invalid");
            }
        } else {
            user = newAccount ? state.userByMobile(str(params, "mobile")) : state.userByName(username);
            if (user == null || (newAccount && user.userStatus != 1)) {
                return error(CloudStandIn.ERR_USER_NOT_EXIST, "user does not exist");
            }
            if (!codeMatches(state, user, str(params, "verificationCode"))) {
                return error(ERR_CODE_INCORRECT, "verification code incorrect");
            }
        }
        CloudState.ResetToken reset = new CloudState.ResetToken();
        reset.userId = user.userId;
        if (newAccount) {
            if (username == null || !username.trim().matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
                return error(ERR_INVALID_EMAIL, "invalid e-mail address");
            }
            CloudState.User owner = state.userByName(username);
            if (owner != null && owner != user) {
                return error(ERR_EMAIL_IN_USE, "The e-mail address " + username.trim()
                        + " is already used by another account.");
            }
            reset.username = username.trim();
        }
        String resetToken = UUID.randomUUID().toString();
        state.resetTokens.put(resetToken, reset);
        Map<String, Object> reply = ok();
        reply.put("passwordResetToken", resetToken);
        reply.put("mobile", user.mobile);
        return reply;
    }

    /** Sets the password; a new account also gets its e-mail and is set up. */
    static Map<String, Object> resetPassword(Map<String, Object> params, CloudState state) {
        CloudState.ResetToken reset = state.resetTokens.get(str(params, "passwordResetToken"));
        CloudState.User user = reset == null ? null : state.user(reset.userId);
        if (user == null) {
            return error(ERR_TOKEN_INVALID, "password reset token invalid");
        }
        String password = str(params, "newPassword");
        if (password == null || password.isEmpty()) {
            return error(ERR_INVALID, "new password missing");
        }
        if (reset.username != null) {
            CloudState.User owner = state.userByName(reset.username);
            if (owner != null && owner != user) {
                return error(ERR_EMAIL_IN_USE, "The e-mail address " + reset.username
                        + " is already used by another account.");
            }
            user.username = reset.username;
            user.userStatus = 0;
            state.invitationTokens.values().removeIf(id -> id == user.userId);
        }
        user.password = password;
        state.verificationCodes.remove(user.userId);
        return ok();
    }

    /** The first disarm PIN of the account on its current panel. */
    static Map<String, Object> setNewPin(Map<String, Object> params, CloudState state) {
        CloudState.ResetToken reset = state.resetTokens.get(str(params, "passwordResetToken"));
        CloudState.User user = reset == null ? null : state.user(reset.userId);
        if (user == null) {
            return error(ERR_TOKEN_INVALID, "password reset token invalid");
        }
        CloudState.Panel panel = state.currentPanel(user);
        if (panel == null) {
            return error(9999, "user not assigned to a panel");
        }
        String pin = str(params, "newPin");
        Map<String, Object> refusal = CloudStandIn.pinRefusal(panel, pin, user.userId);
        if (refusal != null) {
            return refusal;
        }
        panel.user(user.userId).pin = pin;
        Map<String, Object> reply = ok();
        reply.put("panelId", panel.panelId);
        return reply;
    }
}
