package qsbk.app.ye.videotools;

public final class R {
	private R(){
	}
	
	public static final class drawable{
		private drawable(){};
		public static final int kelvin_map = 2131231317;
		public static final int nmap= 2131231971;

		public static final int brannan_process = 2131231010;
		public static final int brannan_blowout = 2131231007;
		public static final int brannan_contrast = 2131231008;
		public static final int brannan_luma = 2131231009;
		public static final int brannan_screen = 2131231011;
		public static final int blackwhite = 2131231006;

		public static final int earlybird_map = 2131231067;
		public static final int earlybird_overlay_map = 2131231068;
		public static final int vignette_map = 2131232207;
		public static final int earlybird_blowout = 2131231065;
		public static final int earlybird_curves = 2131231066;
		public static final int inkwell_map = 2131231311;
		public static final int lomo_map = 2131231945;
		public static final int nashville_map = 2131231966;

		public static final int soft_light = 2131232096;
		public static final int sutro_curves = 2131232101;
		public static final int sutro_edge_burn = 2131232102;
		public static final int sutro_metal = 2131232103;
		public static final int xpro_map = 2131232219;
		public static final int watermark = 2131232213;
		public static final int beautybrightness = 2131230856;
		public static final int angel = 2131230816;
		public static final int sexy = 2131232063;
	}
	
	public static final class string {
		private string() {
		}

		public static final int app_name = 2131755070;
		public static final int remix_number = 2131756475;
	}


}
