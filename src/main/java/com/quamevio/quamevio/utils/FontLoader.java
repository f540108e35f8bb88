/*
 * Enumerates bundled font assets, each constant holding a file base name and a Typeface loaded
 * lazily from fonts/<name>.otf and cached on the constant, so every caller shares one instance per
 * font. Fonts can be looked up by constant, by base name or by ordinal index, and loadAllFonts
 * preloads any that are not yet cached.
 */
package com.quamevio.quamevio.utils;

import android.content.Context;
import android.graphics.Typeface;

public enum FontLoader {

	BLACK("SourceSansPro-Black"),
	BLACK_ITALIC("SourceSansPro-BlackIt"),
	BOLD("SourceSansPro-Bold"),
	BOLD_ITALIC("SourceSansPro-BoldIt"),
	EXTRA_LIGHT("SourceSansPro-ExtraLight"),
	EXTRA_LIGHT_ITALIC("SourceSansPro-ExtraLightIt"),
	ITALIC("SourceSansPro-It"),
	LIGHT("SourceSansPro-Light"),
	LIGHT_ITALIC("SourceSansPro-LightIt"),
	REGULAR("SourceSansPro-Regular"),
	SEMIBOLD("SourceSansPro-Semibold"),
	SEMIBOLD_ITALIC("SourceSansPro-SemiboldIt"),
	LOBSTER_BOLD("LobsterTwo-Bold"),
	LOBSTER_BOLD_ITALIC("LobsterTwo-BoldItalic"),
	LOBSTER_ITALIC("LobsterTwo-Italic"),
	LOBSTER_REGULAR("LobsterTwo-Regular");
	
	private final String name;
	private Typeface typeFace;

	FontLoader(String name){
		this.name = name;
		this.typeFace = null;
	}
	
    /**
     * Returns null until one of the static loaders has filled this constant's cache.
     */
    public Typeface getTypeFace(){
        return this.typeFace;
    }

    public static Typeface getTypeFace(Context context, FontLoader font) {
        if (font.typeFace == null) {
            font.typeFace = Typeface.createFromAsset(context.getAssets(), "fonts/" + font.name + ".otf");
        }
        return font.typeFace;
    }
    
    public static Typeface getTypeFace( Context context, String fontName ) {
        FontLoader font = FontLoader.getEnum(fontName);
        if (font.typeFace == null) {
            font.typeFace = Typeface.createFromAsset(context.getAssets(), "fonts/" + font.name + ".otf");
        }
        return font.typeFace;
    }
    
    /**
     * Index follows declaration order, so 2 resolves to BOLD and fonts/SourceSansPro-Bold.otf; an
     * index past the end returns null, while a negative one throws ArrayIndexOutOfBoundsException.
     */
    public static Typeface getTypeFace( Context context, int index ) throws Exception {
    	FontLoader[] values = FontLoader.values();
    	if (index >= values.length) {
    		return null;
    	}        
        if (values[index].typeFace == null) {
        	values[index].typeFace = FontLoader.getTypeFace(context, values[index].name);
        }
        return values[index].typeFace;
    }

    public static void loadAllFonts(Context context) {
        for (FontLoader font : FontLoader.values()) {
            // A font that fails to load is left null so the remaining fonts still load.
            if (font.typeFace == null)
                try {
                    font.typeFace = Typeface.createFromAsset(context.getAssets(), "fonts/" + font.name + ".otf");
                }
                catch (Exception e) {
                    font.typeFace = null;
                }
        }
    }
    
    /**
     * Matches base names ignoring case, so sourcesanspro-bold finds BOLD; an unknown name throws
     * IllegalArgumentException.
     */
    public static FontLoader getEnum(String name) {
        FontLoader[] availableFonts = values();
        for (FontLoader font : availableFonts) {
            if (font.name.equalsIgnoreCase(name)) {
                return font;
            }
        }
        throw new IllegalArgumentException();
    }
}
