/*
 * Holds a custom logo entry: its label, bitmap and click listener.
 */
package com.welronix.app.onekeyshare;

import android.graphics.Bitmap;

/** 自定义的logo */
public class CustomerLogo {
	public String label;
	public Bitmap logo;
	public android.view.View.OnClickListener listener;
}
