/*
 * Runs a TV payment flow through static state, so only one payment is tracked at a time. init()
 * must run first, building both dialogs and the Api client. pay() records the order and listener,
 * then either reuses the channel saved in preferences or shows the selection dialog, whose channel
 * buttons lead to startQrDialog(). A successful pre-order shows the QR code and starts
 * Handler-driven polling of the order status.
 */
package com.lordalia.paylib;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import com.lordalia.paylib.net.Api;
import com.lordalia.paylib.net.TaskCallback;
import com.lordalia.paylib.utils.LOG;
import com.lordalia.paylib.utils.PreferenceUitl;
import com.lordalia.paylib.view.DisplayHelper;
import com.lordalia.paylib.view.PaySelectModeDialog;
import com.lordalia.paylib.view.QRCodeDialog;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StvPay{
	public static final String TAG = "StvPay";
	public static final String STV_PAY_SDK_VERSION = "100"; 
    /**
     * Created in init(); the pre-order, config and order-query requests all go through it, so
     * calling pay() before init() fails on null.
     */
    public static Api api;
    
	/**
	 * Order being paid; set by pay() and the public repeatQueryOrderResult(), and read again by
	 * the channel click, the QR back key and every poll.
	 */
	private static StvPayInfo mPayInfos;    
	private static String transId = "";
	/**
	 * Starts empty and is overwritten by the sign in each pre-order response; every status query
	 * sends this value, not the caller's StvPayInfo sign.
	 */
	private static String sign = "";
	/**
	 * Server trade number from the latest pre-order response or from the public
	 * repeatQueryOrderResult(); null until one of them sets it.
	 */
	private static String xiaoyTradeNo;
	/**
	 * Preferences key holding the last chosen channel id; once it is non-empty, pay() skips the
	 * selection dialog.
	 */
	private static final String PREF_KEY_PAY_CHANNEL = "PREF_KEY_PAY_CHANNEL";

    private static long startQueryTime;

	//二维码对话框
	private static QRCodeDialog qrDialog;
	
	//支付结果的回调
	private static OnStvPayResultListener payListener;

	//选择支付方式的对话框
	private static PaySelectModeDialog selectModeDialog;
	
	//点击了支付方式之后的监听器
    private static View.OnClickListener lsn = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
            // Each channel button's tag holds its channel id as a String; saving it makes later
            // pay() calls go straight to the QR dialog with this channel.
            String channel = (String) v.getTag();
            LOG.zz(TAG, "channel = " + channel);
			PreferenceUitl.getInstance(v.getContext()).saveString(PREF_KEY_PAY_CHANNEL, channel);
			startQrDialog(v.getContext(), channel, mPayInfos);
		}
	};
	
	//选择支付方式
	private static DialogInterface.OnKeyListener selectDialogKeyLsn = new DialogInterface.OnKeyListener() {
		@Override
		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
			// Acting only on ACTION_UP reports the cancel once per back press instead of also on
			// key down. Pending poll messages are removed, so no further status queries are sent.
			if(keyCode == KeyEvent.KEYCODE_BACK&&event.getAction() == KeyEvent.ACTION_UP){
				payListener.onStvpayProcessor(StvPayCode.STV_PAYMENT_CANCEL,"取消支付");
                if (repeatQuery != null) {
                    repeatQuery.removeMessages(MSG_QUERY_RESULT);
                }

			}
			// Returning false leaves the key unconsumed, so the dialog still handles the back
			// press itself.
			return false;
		}
	};
	
	/**
	 * Shows and fills the QR dialog, closes the selection dialog, then requests a pre-order for
	 * the chosen channel; only a successful response shows the QR image and starts polling. An
	 * unset totalFee is sent as "-1".
	 */
	private static void startQrDialog(Context context, String channel, StvPayInfo payInfos) {
		qrDialog.showQRDialog();
		qrDialog.updateUI(channel, String.valueOf(payInfos.getTotalFee()),payInfos.getCpName(), payInfos.getBody());
		selectModeDialog.dismissSelectDialog();
        // 获取二维码
        Map<String, String> params = new HashMap<String, String>();
        params.put("payChannel", channel); // 渠道ID
        params.put("corpId", payInfos.getCorpId()); // 厂商ID
        params.put("appId", payInfos.getAppId()); //游戏ID
        params.put("outTradeNo", payInfos.getOutTradeNo()); // 商户订单号
        params.put("totalFee", String.valueOf(payInfos.getTotalFee())); //金额
        params.put("appChannel", payInfos.getAppChannel()); // 渠道
        params.put("notifyUrl", payInfos.getNotifyUrl()); // 通知地址
        params.put("sign", payInfos.getSign()); //签名
        params.put("transID", transId); //交易ID
        
        String cod;
        try {
            // UTF-8 is a charset every Java platform must support, so the catch is not expected to
            // run; if it did, the request would go out without a body entry.
            cod = URLEncoder.encode(payInfos.getBody(), "UTF-8");
        	LOG.zz(TAG, "cod = " + cod);
            params.put("body", URLEncoder.encode(payInfos.getBody(), "UTF-8")); // 商品描述
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        params.put("attach", payInfos.getAttach());// CP自定义信息
        api.createPreOrder(params, new TaskCallback<String>() {
            @Override
            public void onSuccess(String t) {
                LOG.zz(TAG, "createPreOrder t = " + t);
                String qrUrl = null;
                try {
                    JSONObject jsonResult = new JSONObject(t);
                    // optString() yields an empty string for a missing key; if the response is not
                    // JSON, qrUrl stays null and the trade number and sign keep their old values,
                    // yet polling still starts.
                    qrUrl = jsonResult.optString("codeUrl");
                    xiaoyTradeNo = jsonResult.optString("xiaoyTradeNo");
                    sign = jsonResult.optString("sign");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                qrDialog.showQRImage(qrUrl);
				//开始反复查询订单结果
				repeatQueryOrderResult();
            }


            @Override
            public void onError(int code) {
                LOG.zz(TAG, "createPreOrder code = " + code, "e");
                qrDialog.dismissQRDialog();
                payListener.onStvpayProcessor(StvPayCode.STV_PAYMENT_ERROR, String.valueOf(code));
                Toast.makeText(context, "创建预支付订单错误:" + code, Toast.LENGTH_LONG).show();
            }

            @Override
            public void onFail(String t) {
                LOG.zz(TAG, "createPreOrder t = " + t, "w");
                qrDialog.dismissQRDialog();
                payListener.onStvpayProcessor(StvPayCode.STV_PAYMENT_ERROR, t);
                Toast.makeText(context, "创建预支付订单失败:" + t, Toast.LENGTH_LONG).show();
            }
        });

	}
	
	/**初始化对话框和网络接口*/
	public static void init(Context context){
        DisplayHelper.initDisplayParams(context);
		selectModeDialog = new PaySelectModeDialog(context);
		selectModeDialog.setSelectModeDialogOnKeyLsn(selectDialogKeyLsn);
        qrDialog = new QRCodeDialog(context);
        // Back from the QR dialog returns to channel selection, which fetches the channel config
        // again; polling already started is not stopped here.
        qrDialog.setQRDialogOnKeyLsn(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    // 返回键回到支付方式选择框
                    startSelectDialog(context, mPayInfos);
                }
                return false;
            }
        });
        
        api = Api.getInstance(context);
	}
	
	/**发起支付*/
	public static void pay(Context context,StvPayInfo infos, OnStvPayResultListener payLsn){
		//传进来的回调函数赋值给成员变量
		payListener = payLsn;
        mPayInfos = infos;
        // A fresh random id per pay() call is sent as transID with the pre-order.
        transId = UUID.randomUUID().toString();
        String lastChannel = PreferenceUitl.getInstance(context).getString(PREF_KEY_PAY_CHANNEL, "");
        if (!TextUtils.isEmpty(lastChannel)) { // 已缓存上次选择的支付方式
        	startQrDialog(context, lastChannel, infos);
        } else { // 第一次支付显示支付方式选择框
        	startSelectDialog(context, mPayInfos);
        }
	}
	
    /**
     * Shows the selection dialog at once and fills it asynchronously from the server's channel
     * list for this corp and app. Buttons are added only while isPaySelectModeLoaded() is false.
     */
    private static void startSelectDialog(Context context, StvPayInfo infos) {
        //展示选择支付方式对话框
    	selectModeDialog.showPaySelectWindow();
    	
        // 获取支付配置项
        Map<String, String> params = new HashMap<String, String>();
        params.put("corpId", infos.getCorpId()); // 厂商ID
        params.put("appId", infos.getAppId());
        params.put("tradeType", "TV");
        api.getPayConfigs(params, new TaskCallback<String>() {
            @Override
            public void onSuccess(String t) {
                LOG.zz(TAG, "onSuccess t = " + t);
                if (!selectModeDialog.isPaySelectModeLoaded()) {
                    try {
                        JSONObject resultJson = new JSONObject(t);
                        // A missing channelList leaves the dialog with no buttons; a non-object
                        // entry makes getJSONObject() throw, skipping that entry and every one
                        // after it.
                        JSONArray payArray = resultJson.optJSONArray("channelList");
                        if (payArray != null) {
                            for (int i = 0; i < payArray.length(); i++) {
                                JSONObject json = payArray.getJSONObject(i);
                                String channelId = json.optString("channelId");
                                String channel = json.optString("channel");
                                if (checkPayType(channelId, channel)) { // 只添加合法的支付方式
                                    selectModeDialog.addPayTypeView(channelId, lsn);
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onError(int code) {
                LOG.zz(TAG, "onError code = " + code);
                // Failing to fetch the config closes the dialog and reports the error to payListener.
                selectModeDialog.dismissSelectDialog();
                payListener.onStvpayProcessor(StvPayCode.STV_PAYMENT_ERROR, String.valueOf(code));
                Toast.makeText(context, "获取支付配置错误:" + code, Toast.LENGTH_LONG).show();
            }

            @Override
            public void onFail(String t) {
                LOG.zz(TAG, "onFail t = " + t);
                Toast.makeText(context, "获取支付配置失败:" + t, Toast.LENGTH_LONG).show();
                selectModeDialog.dismissSelectDialog();
                payListener.onStvpayProcessor(StvPayCode.STV_PAYMENT_ERROR, t);
            }
        });
    }

    // 只接受名称与代码都匹配PayType的支付方式
    private static boolean checkPayType(String channelId, String channel) {
        // For example channel "tenpay" with channelId "02" passes, while "tenpay" with "03" is
        // logged and rejected. Names are compared with PayType.name(), so case must match exactly.
        if ((channel.equals(PayType.ypay.name()) && channelId.equals(PayType.ypay.getCode()))
                || (channel.equals(PayType.tenpay.name()) && channelId.equals(PayType.tenpay.getCode()))
                || (channel.equals(PayType.alipay.name()) && channelId.equals(PayType.alipay.getCode()))) {
            // 支付方式合法
        } else {
            LOG.w(TAG, "addPayType():pay type invalid, channelId : " + channelId + ", channel : " + channel);
            return false;
        }
        return true;
    }

	private static final int MSG_QUERY_RESULT = 1128;

	/**
	 * The no-argument Handler binds to the Looper of the thread that first initializes StvPay, so
	 * each poll runs on that thread, which must have a Looper.
	 */
	private static Handler repeatQuery = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			switch (msg.what) {
			case MSG_QUERY_RESULT:
                queryOrderResult(mPayInfos);
                // If another poll is already queued, for example after the public
                // repeatQueryOrderResult() was called during polling, no new one is added, so only
                // one polling chain survives.
                if (!repeatQuery.hasMessages(MSG_QUERY_RESULT)) {//不存在重复查询消息则循环查询
                    // Delays back off with elapsed time: at 30 s the next query is 3 s away, at
                    // 120 s it is 10 s, and from 180 s on it is 30 s.
                    if ((System.currentTimeMillis() - startQueryTime) < 90000) {//首先90秒内3秒查询一次
                        repeatQuery.sendEmptyMessageDelayed(MSG_QUERY_RESULT, 3000);
                    } else if ((System.currentTimeMillis() - startQueryTime) < 180000) {//超过90秒以后90秒内改为10秒发送一次查询消息
                        repeatQuery.sendEmptyMessageDelayed(MSG_QUERY_RESULT, 10000);
                    } else {//超过180秒以后30秒发送一次查询消息
                        repeatQuery.sendEmptyMessageDelayed(MSG_QUERY_RESULT, 30000);
                    }
                    break;
                }
				return;
			}
			super.dispatchMessage(msg);
		}
	};

	/**
	 * First query comes 5 s after the QR image is shown, and the backoff clock restarts.
	 */
	private static void repeatQueryOrderResult() {
		startQueryTime = System.currentTimeMillis();
		repeatQuery.sendEmptyMessageDelayed(MSG_QUERY_RESULT, 5000);
	}

	/**重新发起查询CP订单info的状态*/
	public static void repeatQueryOrderResult(String xyTradeNo, StvPayInfo payInfos, OnStvPayResultListener lsn) {
		xiaoyTradeNo = xyTradeNo;
		payListener = lsn;
		mPayInfos = payInfos;

		startQueryTime = System.currentTimeMillis();
		repeatQuery.sendEmptyMessageDelayed(MSG_QUERY_RESULT, 5000);
	}

    public static String getXiaoyTradeNo() {
        return xiaoyTradeNo;
    }

    public static void setXiaoyTradeNo(String xiaoyTradeNo) {
        StvPay.xiaoyTradeNo = xiaoyTradeNo;
    }

	/**
	 * Null payInfos sends nothing. The request pairs the order's corpId, appId and outTradeNo with
	 * the stored trade number and sign; outType is always "1".
	 */
	private static void queryOrderResult(final StvPayInfo payInfos) {
        if (payInfos != null) {
            Map<String, String> params = new HashMap<String, String>();
            params.put("outType", "1");
            params.put("corpId", payInfos.getCorpId()); // 厂商ID
            params.put("appId", payInfos.getAppId());
            params.put("xiaoyTradeNo", xiaoyTradeNo);
            params.put("outTradeNo", payInfos.getOutTradeNo());
            params.put("sign", sign);
            api.queryOrderResult(params, new TaskCallback<String>() {
                @Override
                public void onSuccess(String t) {
                    LOG.zz(TAG, "queryOrderResult t = " + t);
                    try {
                        JSONObject jsonResult = new JSONObject(t);

                        // Missing keys read as empty strings and fall into neither branch, so
                        // polling continues.
                        String status = jsonResult.optString("status");
                        String paystatus = jsonResult.optString("payStatus");
                        // Only status "0" with payStatus "2" or "10" counts as success. Success and
                        // the failure codes are each reported once, close the QR dialog and stop
                        // polling. Other statuses are ignored.
                        if (status.equals("0") && (paystatus.equals("2") || paystatus.equals("10"))) { // 交易成功
                            payListener.onStvpayProcessor(StvPayCode.STV_PAYMENT_SUCCESS, t);
                            qrDialog.dismissQRDialog();
                            repeatQuery.removeMessages(MSG_QUERY_RESULT);
                        } else if (paystatus.equals("1") || paystatus.equals("3") || paystatus.equals("11")) { // 交易失败
                            payListener.onStvpayProcessor(StvPayCode.STV_PAYMENT_ERROR, t);
                            qrDialog.dismissQRDialog();
                            repeatQuery.removeMessages(MSG_QUERY_RESULT);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // Errors and failures are only logged; the next scheduled poll simply tries again.
                @Override
                public void onError(int code) {
                    LOG.zz(TAG, "queryOrderResult code = " + code, "e");
                }

                @Override
                public void onFail(String t) {
                    LOG.zz(TAG, "queryOrderResult t = " + t, "w");
                }
            });
        }
	}
}
