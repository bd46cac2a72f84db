package com.example.TwoThumbsSeekBarActivity;

public final class R {
	public static final class string {
		public static final int app_name = 0x7f060094;
		public static final int shipped_ffmpeg_version = 0x7f060175;
	}

	public static final class dimen {
		public static final int default_margin = 0x7f080081;
	}

	public static final class drawable {
		public static final int ic_feed_player_current_position = 0x7f02044c;
		public static final int leftthumb = 0x7f02048b;
	}

	public static final class color {
		public static final int blue = 0x7f0c0011;
		public static final int blue_light = 0x7f0c0012;
		public static final int green = 0x7f0c04a1;
		public static final int red = 0x7f0c05d3;
		public static final int white = 0x7f0c0601;
	}
}
