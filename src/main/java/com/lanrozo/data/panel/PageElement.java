/*
 * Gives every page element its place on the page grid: a row, column, width and height read as
 * optional XML attributes, plus pixel margins and sizes that start at 0 and are set only through
 * setters. Elements can also be built from a raw attribute map, in which case the known keys are
 * taken out of that map. setVariable maps bound variables onto the grid fields, shifting row and
 * column from counting from 1 to counting from 0.
 */
package com.lanrozo.data.panel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.simpleframework.xml.Attribute;

public abstract class PageElement extends BaseElement
{
	public static final String PAGE_ELEMENT_COLUMN = "column";
	public static final String PAGE_ELEMENT_HEIGHT = "height";
	public static final String PAGE_ELEMENT_ROW = "row";
	public static final String PAGE_ELEMENT_WIDTH = "width";

	@Attribute(name=PAGE_ELEMENT_COLUMN, required = false)
	protected int column;
	@Attribute(name=PAGE_ELEMENT_HEIGHT, required = false)
	protected int height;
	@Attribute(name=PAGE_ELEMENT_ROW, required = false)
	protected int row;
	@Attribute(name=PAGE_ELEMENT_WIDTH, required = false)
	protected int width;
	
	/**
	 * Not read from XML; each holds 0 until its setter is called.
	 */
	protected int leftMargin = 0;
	protected int widthInPixels = 0;
	protected int topMargin = 0;
	protected int heightInPixels = 0;
	
	PageElement(){}
	
	/**
	 * Removes name, column, row, height and width from the caller's map, leaving any other keys in
	 * it. A missing or non-numeric number makes Integer.valueOf throw and the catch sets 0; a
	 * missing name leaves null, and only a null map reaches the name catch, giving "" and zeros
	 * for the rest.
	 */
	protected PageElement(Map<String, String> attributes)
	{
		try
		{
			this.name = attributes.remove("name");
		}
		catch (Exception e)
		{
			this.name = "";
		}

		try
		{
			this.column = Integer.valueOf(attributes.remove(PAGE_ELEMENT_COLUMN));
		}
		catch (Exception e)
		{
			this.column = 0;
		}

		
		try
		{			
			this.row = Integer.valueOf(attributes.remove(PAGE_ELEMENT_ROW));
		}
		catch (Exception e)
		{
			this.row = 0;
		}
		
		
		try
		{
			this.height = Integer.valueOf(attributes.remove(PAGE_ELEMENT_HEIGHT));
		}
		catch (Exception e)
		{
			this.height = 0;
		}

		
		try
		{			
			this.width = Integer.valueOf(attributes.remove(PAGE_ELEMENT_WIDTH));
		}
		catch (Exception e)
		{
			this.width = 0;
		}

	}
	
	public int getColumn()
	{
		return this.column;
	}
	
	public void setColumn(int value)
	{
		this.column = value;
	}
	
	public int getHeight()
	{
		return this.height;
	}
	
	public void setHeight(int value)
	{
		this.height = value;
	}
	
	public int getRow()
	{
		return this.row;
	}
	
	public void setRow(int value)
	{
		this.row = value;
	}
	
	public int getWidth()
	{
		return this.width;
	}
	
	public void setWidth(int value)
	{
		this.width = value;
	}
	
	public int getLeftMargin()
	{
		return this.leftMargin;
	}
	
	public void setLeftMargin(int value)
	{
		this.leftMargin = value;
	}
	
	public int getWidthInPixels()
	{
		return this.widthInPixels;
	}
	
	public void setWidthInPixels(int value)
	{
		this.widthInPixels = value;
	}
	
	public int getTopMargin()
	{
		return this.topMargin;
	}
	
	public void setTopMargin(int value)
	{
		this.topMargin = value;
	}
	
	public int getHeightInPixels()
	{
		return this.heightInPixels;
	}
	
	public void setHeightInPixels(int value)
	{
		this.heightInPixels = value;
	}	
	
	@Override
	public List<String> setVariable(String varName, String varValue)
	{
		List<String> fieldNames = new ArrayList<String>();
		
		for (Variable variable : getVariables()) 
		{
			String objVarField = variable.getName();
			String objVarName = variable.getValue();
			
			
			
			if (objVarName.equals(varName))
			{
				// Row and column values arrive counting from 1 and are stored counting from 0: "3"
				// is stored as 2, and "0" becomes -1. Width and height are stored as given.
				if (objVarField.equals(PageElement.PAGE_ELEMENT_ROW))
				{
					this.setRow((Integer.parseInt(varValue)-1));
					fieldNames.add(objVarField);
				}
				else if (objVarField.equals(PageElement.PAGE_ELEMENT_COLUMN))
				{
					this.setColumn((Integer.parseInt(varValue) - 1));
					fieldNames.add(objVarField);
				}
				else if (objVarField.equals(PageElement.PAGE_ELEMENT_WIDTH))
				{
					this.setWidth(Integer.parseInt(varValue));
					fieldNames.add(objVarField);
				}		
				else if (objVarField.equals(PageElement.PAGE_ELEMENT_HEIGHT))
				{
					this.setHeight(Integer.parseInt(varValue));
					fieldNames.add(objVarField);
				}		
			}
		}

		fieldNames.addAll(super.setVariable(varName, varValue));
				
		return fieldNames;
	}	
}
