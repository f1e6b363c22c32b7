/*
 * Turns a numeric server error code into a short toast that shows the caller's label followed by a
 * localized message. show picks the string resource for the code in one switch and uses the
 * application's base context, so it needs no Activity. Each listed code displays "label:message",
 * code -207 displays nothing, and any code without a case displays the label alone. Because it
 * creates a Toast, show is meant to run on a thread that has a Looper, such as the main thread.
 */
package com.pridavan.service.handler;

import android.content.Context;
import android.widget.Toast;

import com.pridavan.PiaoaoApplication;
import com.pridavan.R;

/**
 * Holds no state; its one static method is its only entry point.
 */
public class ErrorHandler {

	/**
	 * objStr is put before the colon exactly as given, and a null objStr prints as "null" through
	 * string concatenation in every listed case. nErrorId must match a case exactly, so codes
	 * between listed ones, such as -214 or -226, go to the default branch. Example: show("Login",
	 * -912) toasts "Login:" followed by the password_not_match text.
	 */
	public static void show(String objStr, int nErrorId) {
        // The application's base context is used both to build the toast and to read the string
        // resources, so callers need not pass any context.
        Context context = PiaoaoApplication.getInstance().getBaseContext();
        // Cases run from -199 downward with gaps. Their order does not matter to the switch, but
        // keeping it makes a missing code easy to spot.
        switch (nErrorId) {
            // 系统错误
            case -199: {
                Toast.makeText(
                        context,
                        objStr
                                + ":"
                                + context.getResources().getString(
                                R.string.can_not_connect_server),
                        Toast.LENGTH_SHORT).show();
                // Every case ends in break; without it control would fall into the next case and
                // queue a second toast for the same code.
                break;
            }

            // -200 reports invalid_command, with the label first, as for -199.
            case -200: {
                Toast.makeText(
                        context,
                        objStr
                                + ":"
                                + context.getResources().getString(
                                R.string.invalid_command), Toast.LENGTH_SHORT)
                        .show();
                break;
            }

            // -201 uses invalid_param; from here through -213 the cases differ only in the code
            // value and the resource id.
            case -201: {
                Toast.makeText(
                        context,
                        objStr
                                + ":"
                                + context.getResources().getString(
                                R.string.invalid_param), Toast.LENGTH_SHORT)
                        .show();
                break;
            }

            // -202 uses content_empty_error, so show("Post", -202) displays "Post:" plus that
            // text.
            case -202: {
                Toast.makeText(
                        context,
                        objStr
                                + ":"
                                + context.getResources().getString(
                                R.string.content_empty_error),
                        Toast.LENGTH_SHORT).show();
                break;
            }

            case -203: {
                Toast.makeText(
                        context,
                        objStr
                                + ":"
                                + context.getResources().getString(
                                R.string.repeat_same_msg_frequently),
                        Toast.LENGTH_SHORT).show();
                break;
            }

            // -204 reads email_same_error; resources are looked up on every call, so the text
            // follows the device language in effect at that moment.
            case -204: {
                Toast.makeText(
                        context,
                        objStr
                                + ":"
                                + context.getResources().getString(
                                R.string.email_same_error),
                        Toast.LENGTH_SHORT).show();
                break;
            }

            case -205: {
                Toast.makeText(
                        context,
                        objStr
                                + ":"
                                + context.getResources().getString(
                                R.string.user_not_exit), Toast.LENGTH_SHORT)
                        .show();
                break;
            }

            // -206 builds the same "label:message" text in one expression instead of the split
            // layout its neighbours use.
            case -206: {
                Toast.makeText(context,
                        objStr + ":" + context.getResources().getString(R.string.user_not_online), Toast.LENGTH_SHORT)
                        .show();
                break;
            }

            // -207 has an empty body, so this code produces no toast at all, unlike an unlisted
            // code, which still shows the label.
            case -207: {
                break;
            }

            // -208 to -210 use the invalid_user_name, invalid_email and invalid_nick_name
            // resources, all in the same colon-joined format.
            case -208: {
                Toast.makeText(
                        context,
                        objStr
                                + ":"
                                + context.getResources().getString(
                                R.string.invalid_user_name), Toast.LENGTH_SHORT)
                        .show();
                break;
            }

            case -209: {
                Toast.makeText(
                        context,
                        objStr
                                + ":"
                                + context.getResources().getString(
                                R.string.invalid_email), Toast.LENGTH_SHORT)
                        .show();
                break;
            }

            case -210: {
                Toast.makeText(
                        context,
                        objStr
                                + ":"
                                + context.getResources().getString(
                                R.string.invalid_nick_name), Toast.LENGTH_SHORT)
                        .show();
                break;
            }

            // -211 uses too_much_contact; getString is called without format arguments, so no
            // number or limit is filled into the text.
            case -211: {
                Toast.makeText(
                        context,
                        objStr
                                + ":"
                                + context.getResources().getString(
                                R.string.too_much_contact), Toast.LENGTH_SHORT)
                        .show();
                break;
            }

            case -212: {
                Toast.makeText(
                        context,
                        objStr
                                + ":"
                                + context.getResources().getString(
                                R.string.value_already_set), Toast.LENGTH_SHORT)
                        .show();
                break;
            }

            // -213 uses invalid_device; -214 has no case, so that code reaches default and shows
            // only the label.
            case -213: {
                Toast.makeText(
                        context,
                        objStr
                                + ":"
                                + context.getResources().getString(
                                R.string.invalid_device), Toast.LENGTH_SHORT)
                        .show();
                break;
            }

            // -215 reads user_already_exit_in_contact_list, and -216 below reports the opposite
            // contact-list state.
            case -215: {
                Toast.makeText(
                        context,
                        objStr
                                + ":"
                                + context
                                .getResources()
                                .getString(
                                        R.string.user_already_exit_in_contact_list),
                        Toast.LENGTH_SHORT).show();
                break;
            }

            case -216: {
                Toast.makeText(
                        context,
                        objStr
                                + ":"
                                + context.getResources().getString(
                                R.string.user_not_exit_in_contact_list),
                        Toast.LENGTH_SHORT).show();
                break;
            }

            case -217: {
                Toast.makeText(
                        context,
                        objStr
                                + ":"
                                + context.getResources().getString(
                                R.string.not_find_friend_request),
                        Toast.LENGTH_SHORT).show();
                break;
            }

            // -218 and -219 form a pair, relation_exit_already and relation_not_exit.
            case -218: {
                Toast.makeText(
                        context,
                        objStr
                                + ":"
                                + context.getResources().getString(
                                R.string.relation_exit_already),
                        Toast.LENGTH_SHORT).show();
                break;
            }

            case -219: {
                Toast.makeText(
                        context,
                        objStr
                                + ":"
                                + context.getResources().getString(
                                R.string.relation_not_exit), Toast.LENGTH_SHORT)
                        .show();
                break;
            }

            // -220 to -223 each show a limit resource: too_much_star, too_much_attend_group,
            // too_much_follow_group and too_many_groups.
            case -220: {
                Toast.makeText(
                        context,
                        objStr
                                + ":"
                                + context.getResources().getString(
                                R.string.too_much_star), Toast.LENGTH_SHORT)
                        .show();
                break;
            }

            case -221: {
                Toast.makeText(
                        context,
                        objStr
                                + ":"
                                + context.getResources().getString(
                                R.string.too_much_attend_group),
                        Toast.LENGTH_SHORT).show();
                break;
            }

            case -222: {
                Toast.makeText(
                        context,
                        objStr
                                + ":"
                                + context.getResources().getString(
                                R.string.too_much_follow_group),
                        Toast.LENGTH_SHORT).show();
                break;
            }

            case -223: {
                Toast.makeText(
                        context,
                        objStr
                                + ":"
                                + context.getResources().getString(
                                R.string.too_many_groups), Toast.LENGTH_SHORT)
                        .show();
                break;
            }

            // -224 and -229 both concern group names, through invalid_group_name and
            // group_name_too_long.
            case -224: {
                Toast.makeText(
                        context,
                        objStr
                                + ":"
                                + context.getResources().getString(
                                R.string.invalid_group_name),
                        Toast.LENGTH_SHORT).show();
                break;
            }

            // -225 is followed directly by -229; codes -226 to -228 have no case and reach
            // default.
            case -225: {
                Toast.makeText(
                        context,
                        objStr
                                + ":"
                                + context.getResources().getString(
                                R.string.user_not_exit_in_group),
                        Toast.LENGTH_SHORT).show();
                break;
            }

            case -229: {
                Toast.makeText(
                        context,
                        objStr
                                + ":"
                                + context.getResources().getString(
                                R.string.group_name_too_long),
                        Toast.LENGTH_SHORT).show();
                break;
            }

            // -230 and -231 form a pair, group_not_exit and group_already_exit.
            case -230: {
                Toast.makeText(
                        context,
                        objStr
                                + ":"
                                + context.getResources().getString(
                                R.string.group_not_exit), Toast.LENGTH_SHORT)
                        .show();
                break;
            }

            case -231: {
                Toast.makeText(
                        context,
                        objStr
                                + ":"
                                + context.getResources().getString(
                                R.string.group_already_exit),
                        Toast.LENGTH_SHORT).show();
                break;
            }

            // -232 and -233 have no case; -234 to -236 report circle states through
            // circle_not_exit, circle_already_exit and circle_closed.
            case -234: {
                Toast.makeText(
                        context,
                        objStr + ":"
                                + context.getResources().getString(R.string.circle_not_exit),
                        Toast.LENGTH_SHORT).show();
                break;
            }

            case -235: {
                Toast.makeText(
                        context,
                        objStr + ":"
                                + context.getResources().getString(R.string.circle_already_exit),
                        Toast.LENGTH_SHORT).show();
                break;
            }

            case -236: {
                Toast.makeText(
                        context,
                        objStr + ":"
                                + context.getResources().getString(R.string.circle_closed),
                        Toast.LENGTH_SHORT).show();
                break;
            }

            // -237 uses data_not_exit; -238 and -239 are unlisted and fall to default.
            case -237: {
                Toast.makeText(
                        context,
                        objStr + ":"
                                + context.getResources().getString(R.string.data_not_exit),
                        Toast.LENGTH_SHORT).show();
                break;
            }

            // -240 uses invalid_msg_score; -241 to -244 have no case.
            case -240: {
                Toast.makeText(
                        context,
                        objStr
                                + ":"
                                + context.getResources().getString(
                                R.string.invalid_msg_score),
                        Toast.LENGTH_SHORT).show();
                break;
            }

            // Example: show("Verify", -245) displays "Verify:" plus the mail_already_confirm text.
            case -245: {
                Toast.makeText(context,
                        objStr + ":" + context.getResources().getString(R.string.mail_already_confirm), Toast.LENGTH_SHORT).show();
                break;
            }

            // -250 uses too_much_exp; -251 to -253 are unlisted.
            case -250: {
                Toast.makeText(context,
                        objStr + ":" + context.getResources().getString(R.string.too_much_exp), Toast.LENGTH_SHORT).show();                 
                break;
            }
            
            // -254 uses account_blocked and is the last case in the -2xx range; every -2xx value
            // not listed above goes to default.
            case -254: {
                Toast.makeText(context,
                        objStr + ":" + context.getResources().getString(R.string.account_blocked), Toast.LENGTH_SHORT).show();                 
                break;
            }

            // -301 uses safe_question_not_be_choosen; from here on the listed codes are spread out
            // rather than consecutive.
            case -301: {
                Toast.makeText(context,
                        objStr + ":" + context.getResources().getString(R.string.safe_question_not_be_choosen), Toast.LENGTH_SHORT).show();
                break;
            }

            // -400 maps to the melrirel_not_exit resource.
            case -400: {
                Toast.makeText(context, objStr + ":" + context.getResources().getString(R.string.melrirel_not_exit), Toast.LENGTH_SHORT).show();
                break;
            }

            // -500 and -600 below use internal_server_error and server_busy.
            case -500: {
                Toast.makeText(
                        context,
                        objStr + ":"
                                + context.getResources().getString(R.string.internal_server_error),
                        Toast.LENGTH_SHORT).show();
                break;
            }

            case -600: {
                Toast.makeText(
                        context,
                        objStr + ":"
                                + context.getResources().getString(R.string.server_busy),
                        Toast.LENGTH_SHORT).show();
                break;
            }

            // -911 uses ticket_error and -912 uses password_not_match; -910 and -913 are not
            // handled.
            case -911: {
                Toast.makeText(
                        context,
                        objStr + ":"
                                + context.getResources().getString(R.string.ticket_error),
                        Toast.LENGTH_SHORT).show();
                break;
            }

            case -912: {
                Toast.makeText(
                        context,
                        objStr + ":"
                                + context.getResources().getString(R.string.password_not_match),
                        Toast.LENGTH_SHORT).show();
                break;
            }

            // -1000 uses no_author and -1100 uses client_version_too_low; the method only shows
            // text, and nothing here blocks further requests.
            case -1000: {
                Toast.makeText(
                        context,
                        objStr + ":"
                                + context.getResources().getString(R.string.no_author),
                        Toast.LENGTH_SHORT).show();
                break;

            }

            case -1100: {
                Toast.makeText(
                        context,
                        objStr + ":"
                                + context.getResources().getString(R.string.client_version_too_low),
                        Toast.LENGTH_SHORT).show();
                break;

            }

            // -1300 and -1400 use nickname_reserved and circlename_reserved.
            case -1300: {
                Toast.makeText(
                        context,
                        objStr + ":"
                                + context.getResources().getString(R.string.nickname_reserved),
                        Toast.LENGTH_SHORT).show();
                break;
            }

            case -1400: {
                Toast.makeText(
                        context,
                        objStr + ":"
                                + context.getResources().getString(R.string.circlename_reserved),
                        Toast.LENGTH_SHORT).show();
                break;
            }

            // -1501 uses sns_has_bind and is the lowest code with its own message; -1500 is
            // unlisted.
            case -1501: {
                Toast.makeText(
                        context,
                        objStr + ":"
                                + context.getResources().getString(R.string.sns_has_bind),
                        Toast.LENGTH_SHORT).show();
                break;
            }
            
            
            // Every unlisted code, whether positive, zero or negative, shows objStr alone with no
            // colon and no resource text; for example show("Upload", -214) toasts just "Upload".
            default: {
        		Toast.makeText(context, objStr, Toast.LENGTH_SHORT).show();
                break;
            }

        }
    }

}
