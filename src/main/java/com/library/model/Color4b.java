/*
 * Holds an RGBA color as four signed bytes, each storing its 0–255 channel value shifted down by
 * 128, built either directly or from a hex string.
 */
package com.library.model;

public class Color4b {
	public byte red;
	public byte green;
	public byte blue;
	public byte alpha;
	
	public Color4b(byte red, byte green, byte blue, byte alpha) {
		this.red = red;
		this.green = green;
		this.blue = blue;
		this.alpha = alpha;
	}
	
	public Color4b(String val) {
		int  eColor = Integer.valueOf(val.substring(0, 6), 16);
		int r = (eColor >> 16) & 0xff;
		int g = (eColor >> 8) & 0xff;
		int b = eColor&0xff;
		int a = 255;
		// Only a string of at least eight characters carries alpha, read from characters 6–7;
		// otherwise alpha stays fully opaque at 255.
		if (val.length() > 7) {
			a = Integer.valueOf(val.substring(6, 8), 16);
		}
		
		// Subtracting 128 fits 0–255 into a byte, so "FF8000" is stored as 127, 0, -128, and
		// toString adds 128 back.
		this.red = (byte) (r - 128);
		this.green = (byte) (g - 128);
		this.blue = (byte) (b - 128);
		this.alpha = (byte) (a - 128);
	}
	
	public Color4b copy() {
		return new Color4b(this.red, this.green, this.blue, this.alpha);
	}
	
	@Override
	public String toString() {
		StringBuilder strBuffer = new StringBuilder();
		strBuffer.append("red ").append(this.red + 128).append("\n");
		strBuffer.append("green ").append(this.green + 128).append("\n");
		strBuffer.append("blue ").append(this.blue + 128).append("\n");
		strBuffer.append("alpha ").append(this.alpha + 128).append("\n");
		
		return strBuffer.toString();
	}
}
