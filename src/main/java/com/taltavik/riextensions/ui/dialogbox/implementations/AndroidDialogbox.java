/*
 * Builds a custom-styled option dialog on the app's context. The constructor localizes the texts,
 * inflates a layout, sizes the window and adds one button per option; the six-argument form uses
 * an asset font, and the five-argument form uses a default layout. Each button carries its index
 * as its view id, which onClick maps back before notifying the listener or running the matching
 * runnable, then closes the dialog about 100 ms later.
 */
package com.taltavik.riextensions.ui.dialogbox.implementations;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.R;
import com.taltavik.riextensions.ui.dialogbox.Dialogbox;
import com.taltavik.riextensions.ui.dialogbox.DialogboxListener;
import com.taltavik.riextensions.utilities.Debug;

/**
 * Modal dialog with one button per option. A click reports the button index, then the dialog
 * closes. isDialogueBoxShown is shared by all instances and follows the last show, dismiss or button click.
 */
public class AndroidDialogbox extends Dialog implements View.OnClickListener, Dialogbox {
	Context context;
	/**
	 * Static, so it reflects whichever instance last changed it rather than any particular dialog.
	 */
	public static boolean isDialogueBoxShown = false;

	/**
	 * One click player shared by every instance, created on the first sounded click and reused
	 * after that.
	 */
	public static MediaPlayer mp;

	Typeface face;
	Animation buttonAnimation;
	TextView titleTextView, messageTextView;

	int dialogueBoxId;

	Button[] buttons;
	String[] options;
	Runnable[] runnables = null;
	DialogboxListener listener;
	/**
	 * Set on the first click and reset in show, so taps during the closing delay are ignored.
	 */
	private boolean isClosing = false;

	public AndroidDialogbox(int dialogueBoxId,String title, String message, String[] options, Runnable[] runnables, DialogboxListener listener){
		// ExtensionManager.context must be Activity-backed, since show and onClick cast it to
		// Activity.
		super((Context) ExtensionManager.context);

		try {
			// Localization replaces the caller's option strings in place; if the callback throws,
			// texts already translated stay translated and the rest keep their original values.
			if(ExtensionManager.getLocalizedText!=null){
				title = ExtensionManager.getLocalizedText.getLocalizedTextForExtension(title);
				message = ExtensionManager.getLocalizedText.getLocalizedTextForExtension(message);
				if(options!=null){
					for(int i=0;i<options.length;i++){
						options[i] = ExtensionManager.getLocalizedText.getLocalizedTextForExtension(options[i]);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}


		this.dialogueBoxId = dialogueBoxId;
		this.runnables = runnables;
		// Neither the back key nor an outside touch closes the dialog, so it ends only through a
		// button.
		setCancelable(false);
		setCanceledOnTouchOutside(false);

		context = (Context) ExtensionManager.context;

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.layout_dialog_box);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		Window window = getWindow();
		lp.copyFrom(window.getAttributes());

		//This makes the dialog take up the full width
		if(!context.getResources().getBoolean(R.bool.isDeviceLarge)){//Tab-Large, Tab-XLARGE
			lp.width = WindowManager.LayoutParams.MATCH_PARENT;
			lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
			window.setAttributes(lp);
		}

		face = Typeface.createFromAsset(context.getAssets(), "donotdelete/dialog_font.ttf");
		titleTextView = (TextView) findViewById(R.id.title);
		messageTextView = (TextView) findViewById(R.id.message);

		// Style 1 is Typeface.BOLD, applied to the title only.
		titleTextView.setTypeface(face, 1);
		messageTextView.setTypeface(face);
		
		titleTextView.setText(title);
		messageTextView.setText(message);

		buttonAnimation = AnimationUtils.loadAnimation(context, R.anim.anim_button);

		// options must be non-null here: the localization loop tolerates null, but this length
		// read does not.
		buttons = new Button[options.length];
		this.options = options;
		this.listener = listener;

		createButtons();
	}

	public AndroidDialogbox(int dialogueBoxId,String title, String message, String[] options, DialogboxListener listener){
		super((Context) ExtensionManager.context);

		try {
			if(ExtensionManager.getLocalizedText!=null){
				title = ExtensionManager.getLocalizedText.getLocalizedTextForExtension(title);
				message = ExtensionManager.getLocalizedText.getLocalizedTextForExtension(message);
				if(options!=null){
					for(int i=0;i<options.length;i++){
						options[i] = ExtensionManager.getLocalizedText.getLocalizedTextForExtension(options[i]);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}


		this.dialogueBoxId = dialogueBoxId;
		this.runnables = runnables;
		setCancelable(false);
		setCanceledOnTouchOutside(false);

		context = (Context) ExtensionManager.context;

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// Unlike the other constructor, this one uses the default layout and no asset font, and it
		// always stretches to full width.
		setContentView(R.layout.layout_dialog_default);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		Window window = getWindow();
		lp.copyFrom(window.getAttributes());

		//This makes the dialog take up the full width
			lp.width = WindowManager.LayoutParams.MATCH_PARENT;
			lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
			window.setAttributes(lp);

		titleTextView = (TextView) findViewById(R.id.title);
		messageTextView = (TextView) findViewById(R.id.message);

		titleTextView.setText(title);
		messageTextView.setText(message);

		buttonAnimation = AnimationUtils.loadAnimation(context, R.anim.anim_button);

		buttons = new Button[options.length];
		this.options = options;
		this.listener = listener;

		createButtons2();
	}

	private void createButtons2() {
		LinearLayout buttonPanel = (LinearLayout) findViewById(R.id.buttonPanel);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// All buttons share one LayoutParams with equal weights, so spare panel space is divided
		// evenly among them.
		params.setMargins(10, 10, 10, 10);
		params.weight = 0.5f;

		buttons = new Button[options.length];

		for(int i=0;i<options.length;i++) {
			buttons[i] = (Button) Button.inflate(context, R.layout.layout_button_default, null);
			// The id equals the option index; for example, options {"Yes","No"} give ids 0 and 1,
			// which onClick uses to find the tapped button.
			buttons[i].setId(i);
			buttons[i].setText(options[i]);
			buttons[i].setLayoutParams(params);
			buttons[i].setOnClickListener(this);

			buttonPanel.addView(buttons[i]);
		}
	}

	private void createButtons() {
		LinearLayout buttonPanel = (LinearLayout) findViewById(R.id.buttonPanel);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		params.setMargins(10, 10, 10, 10);
		params.weight = 0.5f;

		buttons = new Button[options.length];

		for(int i=0;i<options.length;i++) {
			buttons[i] = (Button) Button.inflate(context, R.layout.layout_button, null);
			buttons[i].setId(i);
			buttons[i].setTypeface(face);
			buttons[i].setText(options[i]);
			buttons[i].setLayoutParams(params);
			buttons[i].setOnClickListener(this);

			buttonPanel.addView(buttons[i]);
		}
	}

	@Override
	public void show() {
		// Skipped while the hosting Activity is finishing; the flags change only when the dialog
		// actually opens.
		if(!((Activity) context).isFinishing()) {
			super.show();
			isClosing = false;
			isDialogueBoxShown = true;
		}
	}

	@Override
	public void dismiss() {
		super.dismiss();
		// Clears the shared flag after closing. The delayed close in onClick calls super.dismiss
		// directly and skips this, having already cleared the flag itself.
		isDialogueBoxShown = false;
	}

	@Override
	public void onClick(View v) {
		if(isClosing) return;
		isClosing = true;
		final int buttonID = v.getId();

		if(ExtensionManager.isSoundEnabled){
			try {
				// A failure to create or start the player is logged, and the click still proceeds.
				if (AndroidDialogbox.mp == null){
					AndroidDialogbox.mp = MediaPlayer.create((Activity) ExtensionManager.context, R.raw.button_click);
				}
				AndroidDialogbox.mp.start();
			}catch(Exception e){
				Debug.print("Error while playing DialogBox button click sound");
				e.printStackTrace();
			}
		}

		for(int i=0;i<buttons.length;i++){
			if (buttonID == buttons[i].getId()) {
				v.startAnimation(buttonAnimation);
				final int index = i;
				isDialogueBoxShown = false;
				// A listener takes precedence. Only without one does the runnable at the same
				// index run, and an index past the end of runnables runs nothing.
				if(listener!=null) {
					listener.onButtonClicked(dialogueBoxId, index, runnables);
				}else{
					if(runnables!=null){
						if(runnables.length-1 >= index){
							runnables[index].run();
						}
					}
				}
				// Closing waits 100 ms on a background thread so the button animation can begin;
				// Dialog.dismiss passes the work to the dialog's own handler thread.
				Thread temp = new Thread(new Runnable() {

					@Override
					public void run() {
						try {
							Thread.sleep(100);
						} catch (InterruptedException e) {
						}
						AndroidDialogbox.super.dismiss();
					}
				});
				temp.start();			
				return;
			}
		}
	}
}
