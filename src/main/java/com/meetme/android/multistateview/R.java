package com.meetme.android.multistateview;

public final class R {

	public static final class attr {
		/**
		 * Control which state should be visible
		 */
		public static final int msvState = 0x7f010099;
		/**
		 * Layout to be used for the loading state.
		 */
		public static final int msvLoadingLayout = 0x7f01009a;
		/**
		 * Layout to be used for the unknown error state.
		 */
		public static final int msvErrorUnknownLayout = 0x7f01009b;
		/**
		 * Layout to be used for the network error state.
		 */
		public static final int msvErrorNetworkLayout = 0x7f01009c;
		/**
		 * Layout to be used for the empty state.
		 */
		public static final int msvEmptyLayout = 0x7f01009d;
		/**
		 * Error title displayed if the state error unknown is setup.
		 */
		public static final int msvErrorTitleUnknownStringId = 0x7f01009e;
		/**
		 * Error title displayed if the state error network is setup.
		 */
		public static final int msvErrorTitleNetworkStringId = 0x7f01009f;
		/**
		 * Tap to retry string.
		 */
		public static final int msvErrorTapToRetryStringId = 0x7f0100a0;
		/**
		 * Empty title displayed if the state empty is setup
		 */
		public static final int msvEmptyTitleStringId = 0x7f0100a1;
	}

	public static final class string {
		public static final int empty_title = 0x7f060102;
		public static final int error_title_network = 0x7f060073;
		public static final int error_title_unknown = 0x7f060074;
		public static final int tap_to_retry = 0x7f060075;
	}

	public static final class style {
		public static final int Button_Retry = 0x7f0900c6;
	}

	public static final class styleable {
		public static final int MultiStateView_msvEmptyLayout = 4;
		public static final int MultiStateView_msvEmptyTitleStringId = 8;
		public static final int MultiStateView_msvErrorNetworkLayout = 3;
		public static final int MultiStateView_msvErrorTapToRetryStringId = 7;
		public static final int MultiStateView_msvErrorTitleNetworkStringId = 6;
		public static final int MultiStateView_msvErrorTitleUnknownStringId = 5;
		public static final int MultiStateView_msvErrorUnknownLayout = 2;
		public static final int MultiStateView_msvLoadingLayout = 1;
		public static final int MultiStateView_msvState = 0;
		public static final int[] MultiStateView = { 0x7f010099, 0x7f01009a,
				0x7f01009b, 0x7f01009c, 0x7f01009d, 0x7f01009e, 0x7f01009f,
				0x7f0100a0, 0x7f0100a1 };
	}

	public static final class layout {
		public static final int msv__empty = 0x7f030083;
		public static final int msv__error_network = 0x7f030084;
		public static final int msv__error_unknown = 0x7f030085;
		public static final int msv__loading = 0x7f030086;
	}

	public static final class id {
		public static final int content = 0x7f0d0062;
		public static final int empty_view = 0x7f0d0063;
		public static final int error_network = 0x7f0d0064;
		public static final int error_title = 0x7f0d0298;
		public static final int error_unknown = 0x7f0d0065;
		public static final int loading = 0x7f0d0066;
		public static final int msv_emptyviewtext = 0x7f0d0297;
		public static final int tap_to_retry = 0x7f0d0299;
	}

	public static final class drawable {
		public static final int btn_retry = 0x7f02005a;
		public static final int color_retry_button = 0x7f020076;
		public static final int ic_error_network = 0x7f020449;
		public static final int ic_error_unkown = 0x7f02044a;
	}
}
