/*
 * Builds the spinner shared through AndroidLauncher.progressBar and the wrap-content params that
 * showProgressSpinner positions through their margins. makeSpinner must run before the spinner is
 * shown or hidden.
 */
package com.taltavik.newgameproject.android;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import fr.castorflex.android.circularprogressbar.CircularProgressDrawable;

public class ProgressSpiner {

	public static RelativeLayout.LayoutParams params;

	/**
	 * Create a spinner with the context provided
	 */
	public static void makeSpinner(RelativeLayout layout, Context context) {

		AndroidLauncher.progressBar = new ProgressBar(context);
		AndroidLauncher.progressBar.getIndeterminateDrawable().setColorFilter(Color.CYAN, PorterDuff.Mode.MULTIPLY);

		params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

		Drawable secondDrawable = new CircularProgressDrawable.Builder(context).sweepSpeed(1f)
		        .strokeWidth(12f).build();
		// Swaps in a circular drawable with stroke width 12; the colour filter is applied again
		// because the earlier one went to the default drawable, which this replaces.
		AndroidLauncher.progressBar.setIndeterminateDrawable(secondDrawable);
		AndroidLauncher.progressBar.getIndeterminateDrawable().setColorFilter(Color.CYAN, PorterDuff.Mode.MULTIPLY);
	}

}
