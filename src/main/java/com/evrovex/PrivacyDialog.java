/*
 * Shows a modal consent dialog whose text holds two tappable links, one to the user agreement page
 * and one to the privacy policy page. Construction dims the owner activity, inflates the view and
 * turns off cancelling by back key or outside touch, so only the two buttons close it. Accepting
 * stores isAgree as true through SPUtils, closes the dialog and then notifies the DismissListener;
 * declining finishes the activity. Any close path that goes through dismiss restores the
 * activity's full opacity.
 */
package com.evrovex;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.unity3d.player.R;

public class PrivacyDialog extends Dialog implements View.OnClickListener {

    private Activity mActivity;
    private DismissListener mDismissListener;

    public PrivacyDialog(Activity activity) {
        super(activity, R.style.TranslucentDialog);
        init(activity);
    }

    private void init(Activity activity) {
        mActivity = activity;
        setOwnerActivity(activity);
        // Dims the activity to half opacity; the dismiss override sets it back to 1.
        CommonUtils.setBackgroundAlpha(mActivity, 0.5f);
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_privacy, null);
        view.findViewById(R.id.no).setOnClickListener(this);
        view.findViewById(R.id.yes).setOnClickListener(this);
        TextView contentText = view.findViewById(R.id.content);
        // With both flags false, neither the back key nor a tap outside can close the dialog.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        SpannableStringBuilder builder = new SpannableStringBuilder(activity.getString(R.string.content));
        ClickableSpan agreementSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                openBrowser(activity, false);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(Color.parseColor("#7593FF"));
                ds.setUnderlineText(true);
            }
        };

        ClickableSpan privacySpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                openBrowser(activity, true);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(Color.parseColor("#7593FF"));
                ds.setUnderlineText(true);
            }
        };
        // The spans cover characters 47–52 and 55–60 of R.string.content, with exclusive ends. The
        // string must have at least 61 characters and the link words must sit at these offsets,
        // otherwise setSpan throws IndexOutOfBoundsException; editing the text means updating
        // these numbers.
        builder.setSpan(agreementSpan, 47, 53, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(privacySpan, 55, 61, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        contentText.setText(builder);
        // Without LinkMovementMethod the TextView does not pass taps to the ClickableSpans.
        contentText.setMovementMethod(LinkMovementMethod.getInstance());
        setContentView(view);
    }

    @Override
    public void dismiss() {
        // cancel() on the accept path also ends up here, so opacity is restored whichever way the
        // dialog closes.
        super.dismiss();
        CommonUtils.setBackgroundAlpha(mActivity, 1f);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.no){
            // Declining finishes the owner activity, set in init.
            getOwnerActivity().finish();
        }else if (v.getId() == R.id.yes){
            // The flag is written before the listener runs, so a listener that reads isAgree
            // already sees true in memory.
            SPUtils.put("isAgree",true);
            cancel();
            // The listener is optional; with none set, accepting only stores the flag and closes
            // the dialog.
            if (mDismissListener != null){
                mDismissListener.onDismiss();
            }
        }
    }

    private void openBrowser(Context context, boolean isPrivacy) {
        Uri uri;
        if (isPrivacy) {
            uri = Uri.parse("https://game.example/privacy/placesiege_privacy.html");
        } else {
            uri = Uri.parse("https://game.example/privacy/placesiege_user_agreement.html");
        }
        // If no installed app handles ACTION_VIEW for the link, startActivity throws
        // ActivityNotFoundException.
        context.startActivity(new Intent(Intent.ACTION_VIEW, uri));
    }

    public void setDismissListener(DismissListener dismissListener) {
        mDismissListener = dismissListener;
    }

    public interface DismissListener{
        void onDismiss();
    }
}
