/*
 * Groups codes under a named type, mapped to XML as a name attribute followed by inline Code
 * entries. Device.build finds the type whose codes it must decrypt by comparing against these name
 * constants, and clone gives a deep copy.
 */
package com.lanrozo.data.device;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;

@Element(name="CodesType")
public class CodesType implements Cloneable {
    /**
     * Matched exactly against the name attribute; Device.build decrypts only the codes in a type
     * named DATABASE_CODE.
     */
    public static final String DATABASE_CODE = "Database Codes";
    public static final String GLOBAL_CAHCE = "Global Cache Codes";
    public static final String HEX_CODE = "Hex Codes";
    public static final String NETWORK_CODE = "Network Codes";

	public CodesType(@Attribute(name="name",required=true)String name,
                     @ElementList(entry="Code", inline=true, required=false)List<Code> codes){
		this.name = name;
		this.codes = codes;
	}
	
	/**
	 * A missing list yields an empty immutable list, so callers can iterate over it but cannot add
	 * through it.
	 */
	@ElementList(entry="Code", inline=true, required=false)
	public List<Code> getCodes(){
		return codes == null ? Collections.<Code>emptyList() : codes;
	}
	@Attribute(name="name",required=true)
	public String getName(){
		return name;
	}
	

	private List<Code> codes;
    private String name;
	
	/**
	 * Each Code is cloned, and a null list becomes an empty ArrayList in the copy.
	 */
	@Override
	public CodesType clone() {
		List<Code> nCodes = new ArrayList<Code>(getCodes().size());
		for (Code code: getCodes()) {
			nCodes.add(code.clone());
		}
		CodesType r = new CodesType(new String(name), nCodes);
		return r;
	}

}
