/*
 * Contract for label text plus font, size, bold, color and alignment settings, with hasLabel
 * telling whether text exists.
 */
package com.lanrozo.data.panel;

public interface HasLabel {
	public String getLabelText();

	public String getFont();

	public void setFont(String value);

	public int getFontSize();

	public void setFontSize(int value);

	public boolean isBold();

	public void setBold(boolean value);

	public String getTextColor();

	public void setTextColor(String value);

	public String getTextAlignment();

	public void setTextAlignment(String value);

	public boolean hasLabel();
}
