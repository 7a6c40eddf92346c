/*
 * Opens a mail draft to the feedback address, with a toast when no app can handle it. The static
 * open is shared by other buttons for their links.
 */
package unnamed;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import cn.com.lw.LockScreenPreferenceActivity;

/**
 * 提点意见: 给作者(字符串feedback_mail)写邮件。
 */
public class FeedbackListener extends DialogButtonListener {

	public FeedbackListener(LockScreenPreferenceActivity activity) {
		super(activity);
	}

	static void open(LockScreenPreferenceActivity activity, String uri, String failText) {
		try {
			// Mail links use SENDTO so only mail apps answer; other links use VIEW.
			activity.startActivity(new Intent(uri.startsWith("mailto:") ? Intent.ACTION_SENDTO : Intent.ACTION_VIEW, Uri.parse(uri)));
		} catch (ActivityNotFoundException e) {
			activity.helper.makeToast(failText).show();
		}
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		open(activity, "mailto:" + activity.getString(activity.helper.getResId("string", "feedback_mail")), "没有找到邮件应用。");
	}
}
