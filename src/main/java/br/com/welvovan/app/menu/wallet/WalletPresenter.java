/*
 * Carries out the wallet's user actions without keeping any state. goTo starts the given intent
 * from the given context, and showQrCodes makes a container visible and plays an animation on it.
 * collapse and expand animate a view's height over 300 ms. The voucher open, close and share
 * actions do nothing.
 */
package br.com.welvovan.app.menu.wallet;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.RelativeLayout;

public class WalletPresenter implements WalletContract.UserActionsListener {

    @Override
    public void openVoucher() {

    }

    @Override
    public void closeVoucher() {

    }

    @Override
    public void shareVoucher() {

    }

    @Override
    public void showQrCodes(RelativeLayout qRCodeContainer, Animation slideUpQrCode) {
        qRCodeContainer.setVisibility(android.view.View.VISIBLE);
        qRCodeContainer.startAnimation(slideUpQrCode);
    }

    @Override
    public void goTo(Context context, Intent intent) {
        context.startActivity(intent);
    }

    @Override
    public void collapse(final android.view.View v) {
        // Collapse shrinks from the current measured height: with 200 px, t = 0.25 gives 200 - 50
        // = 150. At t = 1 the view becomes GONE instead of getting height 0.
        final int initialHeight = v.getMeasuredHeight();

        Animation anim = new Animation()
        {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                if(interpolatedTime == 1){
                    v.setVisibility(android.view.View.GONE);
                }else{
                    v.getLayoutParams().height = initialHeight - (int)(initialHeight * interpolatedTime);
                    v.requestLayout();
                }
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        anim.setDuration(300);
        v.startAnimation(anim);
    }

    @Override
    public void expand(final android.view.View v) {
        // Measures the view's wrap height at its parent's width (its natural width while the parent
        // is not laid out yet) as the target, then starts it at 1 px so it is visible but nearly
        // empty.
        int width = ((android.view.View) v.getParent()).getWidth();
        v.measure(width > 0 ? android.view.View.MeasureSpec.makeMeasureSpec(width, android.view.View.MeasureSpec.EXACTLY)
                        : android.view.View.MeasureSpec.makeMeasureSpec(0, android.view.View.MeasureSpec.UNSPECIFIED),
                android.view.View.MeasureSpec.makeMeasureSpec(0, android.view.View.MeasureSpec.UNSPECIFIED));
        final int targetHeight = v.getMeasuredHeight();

        v.getLayoutParams().height = 1;
        v.setVisibility(android.view.View.VISIBLE);

        Animation anim = new Animation()
        {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // Height grows as targetHeight * t, so 300 px at t = 0.5 gives 150. The final
                // frame restores WRAP_CONTENT so later content changes still resize the view.
                v.getLayoutParams().height = interpolatedTime == 1
                        ? android.view.ViewGroup.LayoutParams.WRAP_CONTENT
                        : (int)(targetHeight * interpolatedTime);
                v.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        anim.setDuration(300);
        v.startAnimation(anim);
    }
}
