/*
 * Maps one volume feedback value element onto fields through Simple XML attribute annotations,
 * extending DeviceFeedbackValue with display and range settings. The serializer fills the fields
 * when reading and writes them back when writing. The getters and setters only read and assign,
 * with no checking, so min is never compared with max and radixPosition is not bounded. Every
 * attribute except value is declared required, so a missing one makes reading the element fail.
 */
package com.lanrozo.feedbacks;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

@Element(
        name = "DeviceVolumeFeedbackValue")
public class DeviceVolumeFeedbackValue
    extends DeviceFeedbackValue
{

    @Attribute(
                    name = "customUnits",
                    required = true)
    protected String customUnits;
    @Attribute(
                    name = "format",
                    required = true)
    protected String format;
    @Attribute(
                    name = "formula",
                    required = true)
    protected String formula;
    /**
     * max and min are primitive ints, so their attribute text has to parse as an integer or
     * reading fails; a primitive also cannot record that a value is absent.
     */
    @Attribute(
                    name = "max",
                    required = true)
    protected int max;
    @Attribute(
                    name = "min",
                    required = true)
    protected int min;
    @Attribute(
                    name = "name",
                    required = true)
    protected String name;

    @Attribute(name="notation",
    		required = true)
    protected String notation;
    
    /**
     * value is the one optional attribute; it stays null when the XML omits it, so callers of
     * getValue must handle null.
     */
    @Attribute(
                    name = "value",
                    required = false)
    protected String value;
    /**
     * radixPosition is also an int and is stored as read, with no check against the length of the
     * value or the format.
     */
    @Attribute(
                    name = "radixPosition",
                    required = true)
    protected int radixPosition;
    @Attribute(
                    name = "units",
                    required = true)
    protected String units;

    public String getCustomUnits()
    {
        return customUnits;
    }

    public void setCustomUnits(String value)
    {
        customUnits = value;
    }

    public String getFormat()
    {
        return format;
    }

    public void setFormat(String value)
    {
        format = value;
    }

    public String getFormula()
    {
        return formula;
    }

    public void setFormula(String value)
    {
        formula = value;
    }

    public int getMax()
    {
        return max;
    }

    public void setMax(int value)
    {
        max = value;
    }

    public int getMin()
    {
        return min;
    }

    public void setMin(int value)
    {
        min = value;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String value)
    {
        name = value;
    }
    
    public String getValue() {
    	return this.value;
    }
    
    public void setValue(String value) {
    	this.value = value;
    }

    public String getNotation() {
		return notation;
	}
    
    public void setNotation(String value) {
		this.notation = value;
	}

    public int getRadixPosition()
    {
        return radixPosition;
    }

    public void setRadixPosition(int value)
    {
        radixPosition = value;
    }

    public String getUnits()
    {
        return units;
    }

    public void setUnits(String value)
    {
        units = value;
    }

}
