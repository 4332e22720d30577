package com.netease.advertSdk;

public final class R {
	/**
     * Attribute style in the R file.
     */
    public static final class attr {
    }
    
    /**
     * String resource in the R file.
     */
    public static final class string {
       public static final int app_name = 2131230749;        
    }
    
    /**
     * Drawable resource in the R file.
     */
    public static final class drawable {
    	public static final int ic_launcher = 2130837511;
    }
    
    /**
     * Style resource in the R file.
     */
    public static final class style {
        public static final int AppTheme = 2131296662;
        public static final int AppBaseTheme = 2131296661;
    }
}
