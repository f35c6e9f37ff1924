/*
 * Holds one parsed color: upper-cased name, fill and edge colors, luminance and material type.
 * Ordering groups colors by the material enum's ordinal and then by name, and equality and hashing
 * use only name and material. Two colors with the same name and material are therefore equal even
 * when their codes or color values differ, which keeps compareTo consistent with equals.
 */
package com.library.ldraw;

import com.library.main.Enumerations;
import com.library.model.Color4b;

import java.util.Objects;

public class LDrawColor implements Comparable<LDrawColor>{
	public final String name;
	public final Color4b fillColor;
	public final Color4b edgeColor;
	public final byte luminance;
	public final Enumerations.MaterialTypes materialType;

	public LDrawColor(String name, Color4b fillColor, Color4b edgeColor, byte luminance, Enumerations.MaterialTypes materialType) {
		// Upper-casing here means name comparisons elsewhere match regardless of the case in the
		// source file; a null name throws.
		this.name = name.toUpperCase();
		this.fillColor = fillColor;
		this.edgeColor = edgeColor;
		this.luminance = luminance;
		this.materialType = materialType;
	}
	
	@Override
	public int compareTo(LDrawColor that) {

		if(this.materialType == that.materialType) {
			return this.name.compareTo(that.name);
		}
		// Plain ordinal difference: negative when this material's constant is declared earlier.
		return this.materialType.ordinal() - that.materialType.ordinal();
	}
	
    @Override
    public boolean equals(Object obj) {

		if (!(obj instanceof LDrawColor)) {
            return false;
        }
		
		LDrawColor that = (LDrawColor)obj;
		
		if(this.name.equals(that.name) && 
		   this.materialType == that.materialType) {
			return true;
		}
		
		return false;
    }

	@Override
	public int hashCode() {
		return Objects.hash(name, materialType);
	}

	/**
	 * The new object shares the same Color4b instances rather than duplicating them.
	 */
	public LDrawColor copy() {
		return new LDrawColor(this.name, this.fillColor, this.edgeColor, this.luminance, this.materialType);
	}
	
	@Override
	public String toString() {
		
		StringBuilder strBuffer = new StringBuilder();
		
		strBuffer.append(" name: ").append(this.name)
				 .append(" fillColor: ").append(this.fillColor)
		 		 .append(" edgeColor: ").append(this.edgeColor)
		 		 .append(" luminance: ").append(this.luminance);
		
		return strBuffer.toString();
		
	}
}
