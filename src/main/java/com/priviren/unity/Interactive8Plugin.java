/*
 * Bridges Unity game code to Android: it opens the Play Store page for an app id, holds a campaign
 * referrer string, and shows a one-field email dialog. ShowEmailPrompt posts RunShowEmailPrompt to
 * the UI thread. There, the dialog's button or the keyboard's done key sends the typed text to
 * Unity through sendEmailAddress. Interactive8Receiver writes the referrer and
 * getCampaignRefererUri reads it, so it stays null until a broadcast arrives.
 */
package com.priviren.unity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.unity3d.player.UnityPlayer;

public class Interactive8Plugin {
	
	/**
	 * Null until setCampaignRefererUri is first called; each later call overwrites it.
	 */
	private static String campaignRefererUri;
	
	public static String getCampaignRefererUri(){
		return campaignRefererUri;
	}
	
	public static void setCampaignRefererUri(String uri){
		campaignRefererUri = uri;
	}
	
	private static void UnitySendMessage(String gameObject, String methodName, String arg){
		UnityPlayer.UnitySendMessage(gameObject, methodName, arg);
	}
	
	public static void OpenGoogleMarket(String appId){
		Uri uri = Uri.parse("market://details?id=" + appId);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        UnityPlayer.currentActivity.startActivity(intent);
	}
	
	public static void ShowEmailPrompt(final String promptTitle, final String promptText, final String emailHint, final String emailPromptText, final String buttonLabel){
		// Android views must be built and shown on the UI thread, so the dialog work is posted
		// there.
		UnityPlayer.currentActivity.runOnUiThread(new Runnable(){
			@Override
			public void run() {
				RunShowEmailPrompt(promptTitle, promptText, emailHint, emailPromptText, buttonLabel);
			}
		});
	}
	
	private static void sendEmailAddress(String emailAddress){
		// Sends the raw text, even when empty, to EnteredEmailAddress on the Unity object
		// PlatformServices.
		UnitySendMessage("PlatformServices", "EnteredEmailAddress", emailAddress);
	}
	
	/**
	 * Must run on the UI thread. Any exception while building or showing the dialog is printed and
	 * swallowed, and Unity then gets no callback.
	 */
	public static void RunShowEmailPrompt(final String promptTitle, final String promptText, final String emailHint, final String emailPromptText, final String buttonLabel){
		try{
	        AlertDialog.Builder builder = new AlertDialog.Builder(UnityPlayer.currentActivity);
	        final EditText input = new EditText(UnityPlayer.currentActivity);
	        input.setHint(emailHint);        
	        input.setImeActionLabel(buttonLabel, EditorInfo.IME_ACTION_DONE);
	        input.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
	        input.setSingleLine();
	        builder.setMessage(promptText)
	               .setTitle(promptTitle)
	        	   .setPositiveButton(buttonLabel, new DialogInterface.OnClickListener() {
	               public void onClick(DialogInterface dialog, int id) {
	            	   // User clicked the positive button
	            	   sendEmailAddress(input.getText().toString());
	            	   dialog.dismiss();
	               }
	           });
	        builder.setView(input);
	        final Dialog inputDialog = builder.create();
	        // This is a second way to submit. The done key sends the text and dismisses the
	        // dialog. Other actions return false so their default handling goes on.
	        input.setOnEditorActionListener(new TextView.OnEditorActionListener(){
				@Override
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
					boolean processed = false;
					if(actionId == EditorInfo.IME_ACTION_DONE){
						sendEmailAddress(v.getText().toString());
						inputDialog.dismiss();
						processed = true;
					}
					return processed;
				} 
	        });
	        Window window = inputDialog.getWindow();
	        // Shows the keyboard as soon as the dialog opens.
	        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
	        inputDialog.show();
		}catch(Exception e){
			e.printStackTrace();
		}
	}
}
