/*
 * Shows a dialog in which the user picks a payment channel. The constructor makes a PaySelectView,
 * made of a title, a white divider and a horizontal row, the dialog's content. It sizes the window
 * through DisplayHelper, so initDisplayParams must already have run. Callers add one button per
 * channel code and then show the dialog; dismissing it empties the row, so channels must be added
 * again before the next show. Clicks go to the caller's listener.
 */
package com.lordalia.paylib.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lordalia.paylib.PayType;
import com.lordalia.paylib.R;
import com.lordalia.paylib.utils.LOG;

/**
 * 支付模式选择器
 */
public class PaySelectModeDialog {
    private static final String TAG = "PaySelectModeWindow";
    private Context mContext;
    private PaySelectView mPayView;
    private Dialog dialog;
    public PaySelectModeDialog(Context context) {
        mContext = context;
        mPayView = new PaySelectView(mContext);
        dialog = new Dialog(mContext, R.style.Dialog);

        dialog.setContentView(mPayView);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                // Once cleared, isPaySelectModeLoaded reports false until channels are added
                // again.
                mPayView.getTypeContainerView().removeAllViews();

            }
        });
        WindowManager.LayoutParams lps = dialog.getWindow().getAttributes();
        // The height also uses the horizontal scale, keeping the 800:500 shape; on a 1280-wide
        // screen the window is about 533x333.
        lps.width = DisplayHelper.int4scalX(800);
        lps.height = DisplayHelper.int4scalX(500);
        dialog.getWindow().setAttributes(lps);
    }
    public void setSelectModeDialogOnKeyLsn(DialogInterface.OnKeyListener lsn){

        // Replaces any key listener set before on the dialog.
        dialog.setOnKeyListener(lsn);
    }
    public void dismissSelectDialog()
    {
        dialog.dismiss();
    }
    public void showPaySelectWindow()
    {

        dialog.show();
    }


    private class PaySelectView extends LinearLayout {
        /**
         * Fixed id given to the title TextView.
         */
        private final static int ID_TITLE_VIEW = 1511272104;
        private LinearLayout payTypeContainer;


        public PaySelectView(Context context) {
            super(context);
            // Children stack top to bottom in the order initView adds them: title, divider, then
            // the channel row.
            setOrientation(LinearLayout.VERTICAL);
            setBackgroundResource(R.drawable.stv_pay_select_paymode_background);
            initView();

        }

        private void initView() {
            initTitleView();
            initContentView();
        }

        private void initTitleView() {


            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            TextView tv = new TextView(getContext());
            tv.setLayoutParams(lp);
            tv.setText("选择支付方式");
            tv.setTextColor(Color.WHITE);
            tv.setId(ID_TITLE_VIEW);
            tv.setPadding(DisplayHelper.int4scalX(10), DisplayHelper.int4scalX(10), DisplayHelper.int4scalX(10), DisplayHelper.int4scalX(10));
            tv.setGravity(Gravity.CENTER);
            addView(tv);
            // The divider is 5 reference pixels high, inset 3 on each side.
            LinearLayout.LayoutParams lineLP = new LinearLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, DisplayHelper.int4scalX(5));
            lineLP.leftMargin = DisplayHelper.int4scalX(3);
            lineLP.rightMargin = DisplayHelper.int4scalX(3);
            ImageView line = new ImageView(getContext());
            line.setLayoutParams(lineLP);
            line.setBackgroundColor(Color.WHITE);
            addView(line);
        }

        private void initContentView() {

            LinearLayout.LayoutParams contentLP = new LinearLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            payTypeContainer = new LinearLayout(getContext());
            payTypeContainer.setOrientation(LinearLayout.HORIZONTAL);

            payTypeContainer.setLayoutParams(contentLP);

            addView(payTypeContainer);


        }

        public void addPayTypeView(String channelId,OnClickListener lsn)
        {

            LOG.zz(TAG, "addPayTypeView");
            // Every column gets weight 1 in the horizontal row, so N channels share its width
            // equally.
            LinearLayout.LayoutParams payTypeContentLP = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
            payTypeContentLP.weight = 1;
            LinearLayout payTypeContent = new LinearLayout(getContext());
            payTypeContent.setOrientation(LinearLayout.VERTICAL);
            payTypeContent.setGravity(Gravity.CENTER);
            payTypeContent.setLayoutParams(payTypeContentLP);
            // Both sides use the horizontal scale, so the button stays square.
            LinearLayout.LayoutParams payTypeButtonLP = new LinearLayout.LayoutParams(DisplayHelper.int4scalX(230),DisplayHelper.int4scalX(230));
            Button payTypeButton = new Button(getContext());

            payTypeButton.setOnClickListener(lsn);

            payTypeButton.setLayoutParams(payTypeButtonLP);
            // The tag carries the channel code, so one listener shared by several buttons can read
            // it from the clicked view to tell which channel was chosen.
            payTypeButton.setTag(channelId);
            LinearLayout.LayoutParams payTypeTextLP = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
            TextView payTypeText = new TextView(getContext());
            payTypeText.setTextColor(Color.WHITE);
            // A code matching none of the three channels still adds a column, but its button has
            // no background and its text stays empty.
            if (channelId.equals(PayType.ypay.getCode())){

                payTypeButton.setBackgroundResource(R.drawable.ic_launcher);
                payTypeText.setText("y币支付");
            }else if (channelId.equals(PayType.tenpay.getCode())) {

                payTypeButton.setBackgroundResource(R.drawable.stv_pay_selector_wx);
                payTypeText.setText("微信支付");
            }else if (channelId.equals(PayType.alipay.getCode())) {
                payTypeButton.setBackgroundResource(R.drawable.stv_pay_selector_zfb);
                payTypeText.setText("支付宝支付");
            }


            payTypeText.setGravity(Gravity.CENTER);
            payTypeText.setLayoutParams(payTypeTextLP);

            payTypeContent.addView(payTypeButton);
            payTypeContent.addView(payTypeText);
            payTypeContainer.addView(payTypeContent);
            // Runs on every addition, so each new column asks for focus after the ones added
            // earlier.
            payTypeContent.requestFocus();



        }
        public boolean isPaySelectModeLoaded()
        {

            // True once any channel has been added since the dialog was last dismissed.
            return payTypeContainer.getChildCount()>0;
        }

        public ViewGroup getTypeContainerView()
        {
            return payTypeContainer;
        }

    }
    public void addPayTypeView(String payTypeCode,View.OnClickListener lsn)
    {
        // The code is passed through unchanged and becomes the new button's tag.
        mPayView.addPayTypeView(payTypeCode, lsn);
    }
    public boolean isPaySelectModeLoaded()
    {
        return mPayView.isPaySelectModeLoaded();
    }


}
