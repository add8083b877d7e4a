/*
 * Holds one code read from XML: the required name and repetition attributes and optional text
 * content, which is the only field with a setter. Simple XML builds it through the annotated
 * constructor, and clone makes an independent copy.
 */
package com.lanrozo.data.device;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Text;

@Element(name="Code")
public class Code implements Cloneable{
	
	/**
	 * Simple XML matches these parameters to the getter annotations with the same names; missing
	 * text is given the empty value "".
	 */
	public Code(
			@Attribute(name="name",required=true)String name,
			@Attribute(name="repetition",required=true)Integer repetition,
			@Text(required=false,empty="")String cont
			){
		this.name = name;
		this.repetition = repetition;
		this.content = cont;
	}

	@Text(required=false,empty="")
	public String getContent(){
		return content;
	}

	public void setContent(String c){
		content = c;
	}
	

	@Attribute(name="name",required=true)
	public String getName(){
		return name;
	}
	@Attribute(name="repetition",required=true)
	public Integer getRepetition(){
		return repetition;
	}
	

	protected String content;
	private String name;
	private Integer repetition;

	/**
	 * Copies each field into a new object and keeps nulls as null, so setting the clone's content
	 * leaves this code unchanged.
	 */
	@Override
	public Code clone() {
		String nname;
		if (this.name == null) nname = null;
		else nname = new String(this.name);
		String ncontent;
		if (this.content == null) ncontent = null;
		else ncontent = new String(this.content);
		Integer nrepetition;
		if (this.repetition == null) nrepetition = null;
		else nrepetition = Integer.valueOf(this.repetition.intValue());
		return new Code(nname, nrepetition, ncontent);
	}
}
