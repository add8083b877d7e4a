/*
 * Describes one device as read from XML: identity attributes plus a list of codes types that hold
 * its codes. After Simple XML fills the fields it calls build, which uses DESCrypter to replace
 * the content of Database Codes entries with their decrypted form in place. getCode finds a code
 * by type name and code name, both case-insensitively. clone produces a deep copy whose codes
 * types and codes can be changed without touching this device.
 */
package com.lanrozo.data.device;

import com.lanrozo.datamanager.DataObjectModel;
import com.lanrozo.operations.ConvertCodetoGC;
import com.lanrozo.utils.DESCrypter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.core.Commit;

@Root(name = "Device")
public class Device implements DataObjectModel, Cloneable {

    /**
     * Required in XML, yet getCodesType still returns an empty list when the field is null, as for
     * a device built in code.
     */
    @ElementList(entry = "CodesType", inline = true, required = true)
    protected List<CodesType> codesType;
    @Attribute(name = "fixed", required = true)
    protected boolean fixed;
    @Attribute(name = "id", required = true)
    protected Long id;
    @Attribute(name = "model", required = true)
    protected String model;
    @Attribute(name = "name", required = true)
    protected String name;
    @Attribute(name = "vendor", required = true)
    protected String vendor;
    @Attribute(name = "metadata", required = false)
    protected Long metadataId;

    public List<CodesType> getCodesType() {
        return codesType == null ? Collections.<CodesType>emptyList() : codesType;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long value) {
        this.id = value;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String value) {
        this.model = value;
    }

    public String getName() {
        return name;
    }

    public void setName(String value) {
        this.name = value;
    }

    public boolean isFixed() {
        return fixed;
    }

    public void setFixed(boolean fixed) {
        this.fixed = fixed;
    }

    public void setCodesType(List<CodesType> codesType) {
        this.codesType = codesType;
    }

    public String getVendor() {
        return vendor;
    }

    public void setVendor(String value) {
        this.vendor = value;
    }

    public Long getMetadataId() {
        return metadataId;
    }

    public void setMetadataId(Long value) {
        this.metadataId = value;
    }

    /**
     * The id is passed as an Object, so String.valueOf turns a null id into the text "null" rather
     * than throwing.
     */
    @Override
    public String getCategoryId() {
        return String.valueOf(getId());
    }

    @Override
    public String getCategoryName() {
        return null;
    }

    @Override
    public boolean isHome() {
        return false;
    }

    @Override
    public boolean isHidden() {
        return false;
    }

    // Only the first codes type with a matching name is searched.
    public Code getCode(String codeType, String codeName) {
        // Type names are compared case-insensitively, so "hex codes" matches the type named "Hex
        // Codes".
        for (CodesType codeT : codesType) {
            if (codeT.getName().equalsIgnoreCase(codeType)) {
                for (Code code : codeT.getCodes()) {
                    if (code.getName().equalsIgnoreCase(codeName)) {
                        return code;
                    }
                }
                return null;
            }
        }
        return null;
    }

    @Commit
    public void build() {
        DESCrypter des = new DESCrypter();
        des.setPublicKey("CHANGEME");
        for (CodesType ct : this.getCodesType()) {
            if (CodesType.DATABASE_CODE.equals(ct.getName())) {
                for (int i = 0; i < ct.getCodes().size(); i++) {
                    Code code = ct.getCodes().get(i);
                    String c = code.getContent();
                    // Null or empty content is skipped. When the first code is empty, the
                    // plain-text test never runs, and every later code is decrypted.
                    if (c != null && c.length() != 0) {
                        try {
                            // If the first code already converts as plain text, the codes are not encrypted.
                            if (i == 0) {
                                byte[] testByte = ConvertCodetoGC.getConvertCommand(c, ct.getName(), code.getRepetition());
                                if (testByte.length > 0) {
                                    // This return leaves build entirely, so the later codes and
                                    // any further Database Codes types keep their content as read.
                                    return;
                                }
                            }
                            code.setContent(des.decrypt(c));
                        } catch (Exception e) {
                            // A failed decryption leaves that code's content unchanged, and the
                            // loop moves on to the next code.
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }

    /**
     * Strings and the id are copied into new objects; metadataId is assigned directly because a
     * Long cannot change.
     */
    @Override
    public Device clone() {
        Device nDevice = new Device();
        nDevice.setFixed(Boolean.valueOf(this.fixed));
        nDevice.setId(this.id.longValue());
        nDevice.setModel(new String(this.model));
        nDevice.setName(new String(this.name));
        nDevice.setVendor(new String(this.vendor));
        nDevice.setMetadataId(this.metadataId);
        // Each codes type is cloned, so edits to the copy's codes do not reach this device.
        List<CodesType> nCodesType = new ArrayList<CodesType>(getCodesType().size());
        for (CodesType codeTp : codesType) {
            nCodesType.add(codeTp.clone());
        }
        nDevice.setCodesType(nCodesType);
        return nDevice;
    }
}
