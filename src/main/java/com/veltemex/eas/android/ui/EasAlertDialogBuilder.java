/*
 * Returns an empty AlertDialog for the caller to fill before showing it, with a show listener that
 * sets the fonts at show time, once the buttons and message views exist.
 */
package com.veltemex.eas.android.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

/**
 * Creates an AlertDialog that applies the app fonts to its buttons and message when shown.
 */
public class EasAlertDialogBuilder {
    public static AlertDialog createDialog(final Context context) {
        final AlertDialog dialog = new AlertDialog.Builder(context).create();
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                                     @Override
                                     public void onShow(DialogInterface dialogInterface) {
                                         // Fonts are loaded from the app's assets on every show:
                                         // the medium face goes to the positive and negative
                                         // buttons, the light face to the message text.
                                         Typeface tf = Typeface.createFromAsset(context.getAssets(),
                                                 "fonts/Lato-Medium.ttf");

                                         dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTypeface(tf);
                                         dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTypeface(tf);
                                         TextView tv = dialog.findViewById(android.R.id.message);
                                         // The message view is looked up by the platform id and
                                         // may be absent when no message was set, so it is styled
                                         // only when found.
                                         if (null != tv) {
                                             tf = Typeface.createFromAsset(context.getAssets(),
                                                     "fonts/Lato-Light.ttf");
                                             tv.setTypeface(tf);
                                         }
                                     }
                                 }
        );
        return dialog;
    }
}
