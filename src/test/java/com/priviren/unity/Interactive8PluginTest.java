/*
 * Runs Interactive8Plugin under Robolectric. It covers opening the Play Store page, the e-mail
 * prompt dialog and the install-referrer broadcast. Each test gives UnityPlayer a freshly built
 * activity, reads started intents from that activity's shadow, and reads replies to Unity back
 * from the log. The UnityPlayer stub writes each reply under the tag "Unity" as
 * "gameObject.methodName: message".
 */
package com.priviren.unity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class Interactive8PluginTest {
	private Activity activity;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		// Robolectric builds a new activity for each test, so this is reassigned every time. The
		// started intent in openGoogleMarketViewsTheAppsPage is read from this same activity.
		UnityPlayer.currentActivity = activity;
	}

	private static String lastUnityMessage() {
		// Takes the newest "Unity" entry. When nothing has been sent yet, size() - 1 is -1 and get
		// throws IndexOutOfBoundsException.
		java.util.List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("Unity");
		return logs.get(logs.size() - 1).msg;
	}

	private static AlertDialog showPrompt() {
		Interactive8Plugin.ShowEmailPrompt("Title", "Your e-mail", "you@example.com", "", "Send");
		// Runs the main looper's pending tasks, so the dialog is showing even if its creation was
		// posted rather than done at once.
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		return dialog;
	}

	@Test
	public void openGoogleMarketViewsTheAppsPage() {
		Interactive8Plugin.OpenGoogleMarket("com.example.game");
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, started.getAction());
		assertEquals("market://details?id=com.example.game", started.getDataString());
	}

	@Test
	public void emailPromptButtonSendsTypedAddressAndCloses() {
		AlertDialog dialog = showPrompt();
		// The dialog's custom view is the EditText itself; any other view would fail this cast.
		EditText input = (EditText) shadowOf(dialog).getView();
		input.setText("player@example.com");
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("PlatformServices.EnteredEmailAddress: player@example.com", lastUnityMessage());
		assertFalse(dialog.isShowing());
	}

	@Test
	public void emailPromptDoneKeySendsEvenAnEmptyAddress() {
		AlertDialog dialog = showPrompt();
		EditText input = (EditText) shadowOf(dialog).getView();
		// The Done key alone must send and close. An untouched field sends "", which leaves
		// nothing after "EnteredEmailAddress: ".
		input.onEditorAction(EditorInfo.IME_ACTION_DONE);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("PlatformServices.EnteredEmailAddress: ", lastUnityMessage());
		assertFalse(dialog.isShowing());
	}

	@Test
	public void installReferrerBroadcastReachesTheManifestReceiver() {
		Intent intent = new Intent("com.android.vending.INSTALL_REFERRER")
				.putExtra("referrer", "utm_source=test");
		// Nothing is registered here, so only a receiver declared in the manifest can store the
		// referrer. The stored value is expected to be the whole intent as intent.toUri(0), not
		// just the "referrer" extra.
		activity.getApplicationContext().sendBroadcast(intent);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(intent.toUri(0), Interactive8Plugin.getCampaignRefererUri());
	}
}
