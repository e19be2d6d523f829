// Stand-in for the app-rating library's AppRatingDialog (com.stepstone.apprating): a dialog with a star
// rating and buttons, whose clicks go to the hosting activity's RatingDialogListener.
package com.stepstone.apprating;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.LinearLayout;
import android.widget.RatingBar;

import com.stepstone.apprating.listener.RatingDialogListener;

public class AppRatingDialog {
    private final AlertDialog dialog;

    private AppRatingDialog(Activity activity, Builder builder) {
        RatingDialogListener listener = (RatingDialogListener) activity;
        RatingBar ratingBar = new RatingBar(activity);
        ratingBar.setNumStars(5);
        ratingBar.setStepSize(1);
        ratingBar.setRating(builder.defaultRating);
        LinearLayout content = new LinearLayout(activity);
        content.addView(ratingBar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        // The comment passed on a positive click is always an empty string, since this stub builds
        // no comment field, unlike the library's dialog, which passes the text typed into its
        // comment box.
        dialog = new AlertDialog.Builder(activity)
                .setTitle(builder.title)
                .setView(content)
                .setPositiveButton(builder.positiveText, (d, which) ->
                        listener.onPositiveButtonClicked((int) ratingBar.getRating(), ""))
                .setNegativeButton(builder.negativeText, (d, which) -> listener.onNegativeButtonClicked())
                .setNeutralButton(builder.neutralText, (d, which) -> listener.onNeutralButtonClicked())
                .create();
    }

    public void show() {
        dialog.show();
    }

    public static class Builder {
        private String title;
        private int defaultRating;
        private String positiveText;
        private String negativeText;
        private String neutralText;

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setDefaultRating(int defaultRating) {
            this.defaultRating = defaultRating;
            return this;
        }

        public Builder setPositiveButtonText(String positiveText) {
            this.positiveText = positiveText;
            return this;
        }

        public Builder setNegativeButtonText(String negativeText) {
            this.negativeText = negativeText;
            return this;
        }

        public Builder setNeutralButtonText(String neutralText) {
            this.neutralText = neutralText;
            return this;
        }

        public AppRatingDialog create(Activity activity) {
            return new AppRatingDialog(activity, this);
        }
    }
}
