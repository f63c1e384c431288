/*
 * Shows a payment QR code in an Android Dialog whose single content view is the inner
 * QRDialogView, built once in the constructor and reused. That view is a horizontal row: a column
 * with the pay title, product name, amount, source, a QR area with a spinner and a centred logo,
 * and a scan hint; then a help image and a logo. The usual order is showQRDialog (spinner on, logo
 * off), updateUI to fill the texts, then showQRImage to swap the spinner for the generated QR
 * bitmap. Cancel and dismiss both clear the bitmap, so the next show starts without the previous
 * code.
 */
package com.lordalia.paylib.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lordalia.paylib.PayType;
import com.lordalia.paylib.R;
import com.lordalia.paylib.utils.BitmapUtils;
import com.lordalia.paylib.utils.LOG;

public class QRCodeDialog {
	private Context 			mContext;
	private Dialog				dialog;
	private static final String 	TAG = "PaySelectModeWindow";
	/**
	 * The one view tree shared by every show; updateUI, showQRImage and the listeners all change
	 * its children in place.
	 */
	private QRDialogView payView;
	
	public QRCodeDialog(Context context) {
		mContext = context;
		payView = new QRDialogView(mContext);
		dialog = new Dialog(mContext,R.style.Dialog);
		dialog.setContentView(payView);
		// Both listeners clear the QR bitmap; this one covers a user cancel, the dismiss listener
		// covers dismissQRDialog.
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				payView.getQRImageView().setImageBitmap(null);
			}
		});
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				payView.getQRImageView().setImageBitmap(null);
			}
		});
		// Reads the window attributes after setContentView, sets width and height from int4scalX
		// of 1920 and 1080, and writes them back so they take effect.
		WindowManager.LayoutParams lps = dialog.getWindow().getAttributes();
		lps.width = DisplayHelper.int4scalX(1920);
		lps.height = DisplayHelper.int4scalX(1080);
		dialog.getWindow().setAttributes(lps);
	}
	
	/**
	 * Replaces any key listener set earlier; only one is kept by the Dialog.
	 */
	public void setQRDialogOnKeyLsn(DialogInterface.OnKeyListener lsn) {
		dialog.setOnKeyListener(lsn);
	}
	
	/**
	 * Runs on every show, so a reopened dialog shows the spinner until showQRImage is called
	 * again.
	 */
	public void showQRDialog() {
		dialog.show();
		payView.getProgressBar().setVisibility(View.VISIBLE);
		payView.getQRLogoView().setVisibility(View.GONE);
	}
	
	/**
	 * channel must not be null. An unmatched code leaves payType null, so the help image and the
	 * title texts keep whatever an earlier call set.
	 */
	public void updateUI(String channel,String amount, String cpName, String pName) {
		// Only the help image is set here; the title and scan hint are chosen later in
		// updatePayType from the same payType.
		PayType payType = null;
		if (channel.equals(PayType.tenpay.getCode())){
			payType = PayType.tenpay;
			payView.getHelpView().setBackgroundResource(R.drawable.stv_pay_qr_help_wx);
		} else if(channel.equals(PayType.alipay.getCode())){
			payType = PayType.alipay;
			payView.getHelpView().setBackgroundResource(R.drawable.stv_pay_qr_help_zfb);
		}
		// Called even when payType stayed null, so amount, source and product name are still
		// updated for an unknown channel.
		payView.updatePayType(payType, amount,cpName,pName);
	}
	
	public void dismissQRDialog() {
		// Dismiss runs only while the dialog is showing; otherwise the call does nothing.
		if(dialog.isShowing()){
			dialog.dismiss();
		}
	}
	
	public void showQRImage(String url) {
		// The spinner is hidden and the logo shown before the bitmap is built, so if createQRCode
		// throws, the catch runs with the spinner already gone and the image left as it was.
		try {
			payView.getProgressBar().setVisibility(View.GONE);
			payView.getQRLogoView().setVisibility(View.VISIBLE);
			//生成二维码对象 
			payView.getQRImageView().setImageBitmap(BitmapUtils.createQRCode(url, 500,
					BitmapUtils.decodeSampledBitmapFromResource(mContext.getResources(), R.drawable.ic_launcher, 0, 0)));
		}catch (Exception e) {
			e.printStackTrace();
			LOG.zz(TAG, "initContentView e = " + e.getMessage());
		}
	}
	
	 /**
	  * Returns a new ARGB_8888 bitmap the same size as the input with corners of radius 20 made
	  * transparent; a null input gives null.
	  */
	 public static Bitmap toRoundCorner(Bitmap bitmap) {
	        if (bitmap == null)
	            return null;
	        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(),
	        		bitmap.getHeight(), Bitmap.Config.ARGB_8888);
	        Canvas canvas = new Canvas(output);
	        int color = 0xFF424242;
	        int roundPx = 20;
	        //圆角矩形的尺寸与二维码的尺寸差距
	        int distance = 0;
	        Paint paint = new Paint();
	        paint.setAntiAlias(true);
	        // Starts the output fully transparent so the areas outside the rounded rectangle stay
	        // see-through.
	        canvas.drawARGB(0, 0, 0, 0);
	        paint.setColor(color);
	        // With distance 0 the rectangle covers the whole bitmap; for a 500 by 500 input it is
	        // (0,0,500,500) and only the four corner arcs fall outside it.
	        RectF rectF = new RectF(new Rect(distance, distance,
	        		bitmap.getWidth() - distance, bitmap.getHeight() - distance));
	        canvas.drawRoundRect(rectF, roundPx, roundPx, paint);
	        // 强制指定二者取交集部分  
	        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));  
	        Rect rect = new Rect(0, 0, bitmap.getWidth(),
	        		bitmap.getHeight());
	        // Under SRC_IN the source bitmap appears only where the rounded rectangle was painted,
	        // so its colour 0xFF424242 acts as a mask and never shows in the result.
	        canvas.drawBitmap(bitmap, rect, rect, paint);  
	        return output;
	    }
	/**
	 * Builds its whole hierarchy in the constructor through initView and keeps the children that
	 * change later in fields, exposed to the outer class by getters.
	 */
	private class QRDialogView extends LinearLayout {
		private ImageView qrImage;
		private ImageView qrLogo;
		private ImageView helpView;
		private ProgressBar progressBar;
		private TextView amountView;
		private TextView cp;
		private TextView scanText;
		private TextView name;
		private TextView backView;
		public QRDialogView(Context context) {
			super(context);
			setBackgroundResource(R.drawable.stv_pay_qr_background);
			setOrientation(HORIZONTAL);
			initView();
		}
		
		public ImageView getQRLogoView() {
			return qrLogo;
		}
		
		public ImageView getQRImageView() {
			return qrImage;
		}
		
		public ImageView getHelpView() {
			return helpView;
		}
		
		/**
		 * Amount, source and product name are always set; the title and the scan hint change only
		 * for tenpay or alipay and otherwise keep their previous text.
		 */
		public void updatePayType(PayType payType,String amount, String cpName, String pName) {
			LOG.zz(TAG,"amount = "+amount);
			amountView.setText(getDisplayAmount(amount));
			cp.setText(cpName);
			name.setText(pName);
			if (payType == PayType.tenpay){
				backView.setText("微信支付");
				scanText.setText("使用微信扫一扫扫描二维码");
			} else if(payType == PayType.alipay){
				backView.setText("支付宝支付");
				scanText.setText("使用手机支付宝扫描二维码");
			}
		}
		
		/**
		 * Puts a decimal point before the last two characters, padding with zeros: "5" gives
		 * "0.05", "25" gives "0.25", "1234" gives "12.34". A null or empty amount gives the error
		 * text instead.
		 */
		private CharSequence getDisplayAmount(String amount) {
			if (!TextUtils.isEmpty(amount)) {
				StringBuffer sb = new StringBuffer();
				return amount.length() == 1 ? sb.append("0.0").append(amount)  
						: amount.length() == 2 ? sb.append("0.").append(amount)  
								: sb.append(amount.substring(0, amount.length() - 2))  
										.append(".").append(amount.substring(amount.length() - 2, amount.length())); 
			} else {
				return "金额错误";
			}
		}
		
		/**
		 * The order matters because the root is horizontal: the info column is added first and
		 * sits on the left, the help image and logo follow to its right.
		 */
		private void initView() {
			initPayInfoView();
			initHelpView();
		}
		
		private void initPayInfoView() {
			// Fixed-width column holding, top to bottom, the pay title, name row, amount row,
			// source row and the QR area.
			LinearLayout.LayoutParams contentLP = new LinearLayout.LayoutParams(DisplayHelper.int4scalX(1150),LayoutParams.WRAP_CONTENT);
			LinearLayout infosview = new LinearLayout(mContext);
			infosview.setLayoutParams(contentLP);
			infosview.setOrientation(LinearLayout.VERTICAL);
			
			LinearLayout.LayoutParams backViewLP = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
			backViewLP.leftMargin = DisplayHelper.int4scalX(140);
			backViewLP.topMargin = DisplayHelper.int4scalX(50);
			// backView is the pay title whose text updatePayType sets; it is empty until then.
			backView = new TextView(mContext);
			backView.setLayoutParams(backViewLP);
			backView.setTextSize(DisplayHelper.getTextScaleSize(46));
			backView.setTextColor(0xffeeeeee);
			infosview.addView(backView);

			
			LinearLayout.LayoutParams nameLP = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
			nameLP.leftMargin = DisplayHelper.int4scalX(420);
			nameLP.topMargin = DisplayHelper.int4scalX(70);
			LinearLayout nameLayout =  new LinearLayout(mContext);
			nameLayout.setLayoutParams(nameLP);
			nameLayout.setOrientation(HORIZONTAL);
			TextView productNameView = new TextView(mContext);
			productNameView.setTextColor(0xffffffff);
			productNameView.setTextSize(DisplayHelper.getTextScaleSize(37));
			productNameView.setText("商品名称 : ");
			name = new TextView(mContext);
			name.setTextSize(DisplayHelper.getTextScaleSize(32));
			name.setTextColor(0xffeeeeee);
			nameLayout.addView(productNameView);
			nameLayout.addView(name);
			infosview.addView(nameLayout);
			
			LinearLayout.LayoutParams amountLP = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
			amountLP.leftMargin = DisplayHelper.int4scalX(420);
			LinearLayout amountLayout =  new LinearLayout(mContext);
			amountLayout.setLayoutParams(amountLP);
			amountLayout.setOrientation(HORIZONTAL);
			TextView text = new TextView(mContext);
			text.setText("交易金额 : ");
			text.setTextColor(0xffffffff);
			text.setTextSize(DisplayHelper.getTextScaleSize(37));
			// Sits between the label and the unit text; getDisplayAmount fills it.
			amountView = new TextView(mContext);
			amountView.setTextColor(0xffff6101);
			amountView.setTextSize(DisplayHelper.getTextScaleSize(62));
			TextView yuan = new TextView(mContext);
			yuan.setText("元");
			yuan.setTextColor(0xffff6101);
			yuan.setTextSize(DisplayHelper.getTextScaleSize(37));
			amountLayout.addView(text);
			amountLayout.addView(amountView);
			amountLayout.addView(yuan);
			infosview.addView(amountLayout);
			
			
			LinearLayout.LayoutParams cpLayoutLP = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
			cpLayoutLP.leftMargin = DisplayHelper.int4scalX(420);
			LinearLayout cpLayout =  new LinearLayout(mContext);
			cpLayout.setLayoutParams(cpLayoutLP);
			cpLayout.setOrientation(HORIZONTAL);
			TextView textL = new TextView(mContext);
			textL.setText("交易来源 : ");
			textL.setTextColor(0xffffffff);
			textL.setTextSize(DisplayHelper.getTextScaleSize(37));
			cp = new TextView(mContext);
			cp.setTextSize(DisplayHelper.getTextScaleSize(32));
			cp.setTextColor(0xffeeeeee);
			cpLayout.addView(textL);
			cpLayout.addView(cp);
			infosview.addView(cpLayout);
			
			
			
			LinearLayout.LayoutParams contentsLP = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
			LinearLayout qrLayoutView = new LinearLayout(getContext());
			qrLayoutView.setOrientation(LinearLayout.VERTICAL);
			qrLayoutView.setLayoutParams(contentsLP);
			qrLayoutView.setGravity(Gravity.START);
			// The left padding of 415 sets the QR block about where the name, amount and source
			// rows start with their 420 margin.
			qrLayoutView.setPadding(DisplayHelper.int4scalX(415), 0, 0, 0);
			
			LinearLayout.LayoutParams qrLayoutLP = new LinearLayout.LayoutParams(
					DisplayHelper.int4scalX(450), DisplayHelper.int4scalX(450));
			qrLayoutLP.topMargin = DisplayHelper.int4scalX(25);
			qrLayoutLP.bottomMargin = DisplayHelper.int4scalX(10);
			// RelativeLayout stacks its children in add order, so the spinner and logo, both
			// centred, are drawn over the QR image.
			RelativeLayout qrLayout = new RelativeLayout(mContext);
			qrLayout.setLayoutParams(qrLayoutLP);
			
			RelativeLayout.LayoutParams progressBarLP = new RelativeLayout.LayoutParams(DisplayHelper.int4scalX(250), DisplayHelper
							.int4scalX(250));
			progressBarLP.addRule(RelativeLayout.CENTER_IN_PARENT);
			progressBar = new ProgressBar(getContext());
			progressBar.setLayoutParams(progressBarLP);
			
			RelativeLayout.LayoutParams qrLogoLP = new RelativeLayout.LayoutParams(DisplayHelper.int4scalX(55), DisplayHelper
							.int4scalX(55));
			qrLogoLP.addRule(RelativeLayout.CENTER_IN_PARENT);
			qrLogo = new ImageView(getContext());
			qrLogo.setLayoutParams(qrLogoLP);
			qrLogo.setBackgroundResource(R.drawable.stv_pay_qr_qrimage_logo);
			// Hidden at first; showQRDialog keeps it hidden and showQRImage makes it visible once
			// the code is drawn.
			qrLogo.setVisibility(View.GONE);
			
			RelativeLayout.LayoutParams qrImageLP = 
					new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
			qrImage = new ImageView(getContext());
			qrImage.setLayoutParams(qrImageLP);
			// The 40 padding on each side insets the QR bitmap inside its background frame,
			// leaving a margin around the code.
			qrImage.setPadding(DisplayHelper.int4scalX(40), DisplayHelper.int4scalX(40), 
					DisplayHelper.int4scalX(40), DisplayHelper.int4scalX(40));
			qrImage.setBackgroundResource(R.drawable.stv_pay_qr_qrimage_bg);
			
			qrLayout.addView(qrImage);
			qrLayout.addView(progressBar);
			qrLayout.addView(qrLogo);
			
			
			LinearLayout.LayoutParams payHelpLP = 
					new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
			LinearLayout payHelp = new LinearLayout(getContext());
			payHelp.setPadding(10, 0, 0, 0);
			payHelp.setOrientation(LinearLayout.HORIZONTAL);
			payHelp.setGravity(Gravity.START);
			payHelp.setLayoutParams(payHelpLP);
			
			LinearLayout.LayoutParams helpLP = new LinearLayout.LayoutParams(DisplayHelper.int4scalX(50), DisplayHelper
							.int4scalX(50));
			helpLP.topMargin = DisplayHelper.int4scalX(5);
			ImageView helpIcon = new ImageView(mContext);
			helpIcon.setLayoutParams(helpLP);
			helpIcon.setImageResource(R.drawable.stv_pay_qr_help_img);
			
			// Left without text here; updatePayType sets it for tenpay or alipay.
			scanText = new TextView(getContext());
			scanText.setGravity(Gravity.CENTER);
			scanText.setPadding(15, 0, 0, 0);
			scanText.setTextSize(DisplayHelper.getTextScaleSize(37));
			
			payHelp.addView(helpIcon);
			payHelp.addView(scanText);
			
			qrLayoutView.addView(qrLayout);
			qrLayoutView.addView(payHelp);
			infosview.addView(qrLayoutView);
			addView(infosview);
		}

		/**
		 * Both views are added straight to the horizontal root, so the help image comes after the
		 * info column and the logo after that; their different top margins set their heights.
		 */
		private void initHelpView() {
			LinearLayout.LayoutParams logoLP = new LinearLayout.LayoutParams(DisplayHelper.int4scalX(261), DisplayHelper
					.int4scalX(106));
			logoLP.topMargin = DisplayHelper.int4scalX(50);
			ImageView logo = new ImageView(getContext());
			logo.setLayoutParams(logoLP);
			logo.setBackgroundResource(R.drawable.stv_pay_logo);
			
			LinearLayout.LayoutParams help = new LinearLayout.LayoutParams(DisplayHelper.int4scalX(340), 
							DisplayHelper.int4scalX(730));
			help.topMargin = DisplayHelper.int4scalX(210);
			// Has no image until updateUI picks a background for a known channel.
			helpView = new ImageView(mContext);
			helpView.setLayoutParams(help);
			
			addView(helpView);
			addView(logo);
		}
		
		public ProgressBar getProgressBar(){
			return progressBar;
		}
	} 
	
}
