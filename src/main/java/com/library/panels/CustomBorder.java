/*
 * Paints a rounded-rectangle outline as a Swing border, with four quarter-ellipse corners joined
 * by straight edges, and reports per-side insets that reserve space inside the component. The
 * color is read on every paint, so setBorderColor takes effect on the next repaint.
 */
package com.library.panels;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.RenderingHints;

import javax.swing.border.AbstractBorder;

public class CustomBorder extends AbstractBorder {
	private static final long serialVersionUID = 1L;
	/**
	 * Width and height of the box each corner arc is cut from; the straight edges start half this
	 * size in from each corner.
	 */
	private int borderArcWidth = 8;
	private int borderArcHeight = 8;
	private int leftInset = 4;
	private int topInset = 4;
	private int rightInset = 4;
	private int bottomInset = 4;
	private Color borderColor = new Color(0, 0, 0);
	
	public CustomBorder(int inset) {
		this.leftInset = inset;
		this.topInset = inset;
		this.rightInset = inset;
		this.bottomInset = inset;
	}
	
	public CustomBorder(int topInset, int leftInset, int bottomInset, int rightInset) {
		this.leftInset = leftInset;
		this.topInset = topInset;
		this.rightInset = rightInset;
		this.bottomInset = bottomInset;
	}

	@Override
	public Insets getBorderInsets(Component c) {
		return new Insets(this.topInset, this.leftInset, this.bottomInset, this.rightInset);
	}

	/**
	 * Fills and returns the caller's Insets object rather than allocating a new one, giving the
	 * same values as the other overload.
	 */
	@Override
	public Insets getBorderInsets(Component c, Insets insets) {
		insets.left = this.leftInset;
		insets.top = this.topInset;
		insets.right = this.rightInset;
		insets.bottom = this.bottomInset;
		
		return insets;
	}

	@Override
	public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
		Graphics2D g2 = (Graphics2D)g;
		
		// Enable anti-aliasing
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        
        g2.setColor(this.borderColor);
        // Drawn clockwise from the top-left corner; with width 100 and arc 8, the top edge runs
        // from x+4 to x+95, meeting the arcs at their midpoints.
        g2.drawArc(x, y, this.borderArcWidth, this.borderArcHeight, 90, 90);
        g2.drawLine(x + this.borderArcWidth / 2, y, x + width - 1 - this.borderArcWidth / 2, y);
        g2.drawArc(x + width - 1 - this.borderArcWidth, y, this.borderArcWidth, this.borderArcHeight, 0, 90);
        // Right and bottom edges use width-1 and height-2 as their far coordinates, so the outline
        // stays inside the area being painted.
        g2.drawLine(x + width - 1, y + this.borderArcHeight / 2, x + width - 1, y + height - 2 - this.borderArcHeight / 2);
        g2.drawArc(x + width - 1 - this.borderArcWidth, y + height - 2 - this.borderArcHeight, this.borderArcWidth, this.borderArcHeight, 270, 90);
        g2.drawLine(x + width - 1 - this.borderArcWidth / 2, y + height - 2, x + this.borderArcWidth / 2, y + height - 2);
        g2.drawArc(x, y + height - 2 - this.borderArcHeight, this.borderArcHeight, this.borderArcWidth, 180, 90);
        g2.drawLine(x, y + height - 2 - this.borderArcHeight / 2, x, y + this.borderArcHeight / 2);
	}

	public Color getBorderColor() {
		return borderColor;
	}

	public void setBorderColor(Color borderColor) {
		this.borderColor = borderColor;
	}
}
