package com.lordalia.paydepend;

public final class R {
	public static final class string{
		public static final int app_name = 0x7f060000;
		public static final int hello_world = 0x7f060001;
		public static final int action_settings = 0x7f060002;
	}
	
	public static final class style{
		public static final int Dialog = 0x7f070000;
	}
	
	public static final class drawable{
		public static final int focus_scale_bg = 0x7f020002;
		public static final int ic_launcher = 0x7f020003;
		public static final int stv_pay_logo = 0x7f020005;
		public static final int stv_pay_qr_background = 0x7f020006;
		public static final int stv_pay_qr_qrimage_bg = 0x7f02000b;
		public static final int stv_pay_qr_qrimage_logo = 0x7f02000c;
		public static final int stv_pay_qr_help_img = 0x7f020008;        
		public static final int stv_pay_qr_help_wx = 0x7f020009;        
		public static final int stv_pay_qr_help_zfb = 0x7f02000a;        
		public static final int stv_pay_select_paymode_background = 0x7f02000d;
		public static final int stv_pay_selector_zfb = 0x7f02000f;
		public static final int stv_pay_selector_wx = 0x7f02000e;
		public static final int stv_pay_wx_unselected = 0x7f020011;
        public static final int stv_pay_zfb_unselected = 0x7f020013;
		public static final int stv_pay_wx_selected = 0x7f020010;
		public static final int stv_pay_zfb_selected = 0x7f020012;
		public static final int stv_pay_qr_goods_img_bg = 0x7f020007;
	}
	
	public static final class dimen {
		public static final int activity_horizontal_margin = 0x7f050000;
		public static final int activity_vertical_margin = 0x7f050001;
	}
}
