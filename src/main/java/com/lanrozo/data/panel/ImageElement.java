/*
 * Abstract base for elements described by an image with optional text, holding default, selected
 * and pressed image ids and names plus comma-separated tags for the selected and deselected
 * states. All these fields map to XML attributes. sharesSameTagGroups compares two elements' tags
 * for one state using getImageElementTags. setVariable writes bound panel variables into these
 * fields and then passes the same call up to LabelElement.
 */
package com.lanrozo.data.panel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.simpleframework.xml.Attribute;

public abstract class ImageElement extends LabelElement {

	public static final String IMAGE_ELEMENT_TEXT = "text";
	public static final String IMAGE_ELEMENT_IMAGE_ID = "imageId";
	public static final String IMAGE_ELEMENT_IMAGE_NAME = "imageName";
	public static final String IMAGE_ELEMENT_SELECTED_IMAGE_ID = "selectedImageId";
	public static final String IMAGE_ELEMENT_SELECTED_IMAGE_NAME = "selectedImageName";
	public static final String IMAGE_ELEMENT_PRESSED_IMAGE_ID = "pressedImageId";
	public static final String IMAGE_ELEMENT_PRESSED_IMAGE_NAME = "pressedImageName";
	public static final String IMAGE_ELEMENT_SELECTED_TAG = "selectedTag";
	public static final String IMAGE_ELEMENT_DESELECTED_TAG = "deselectedTag";

	@Attribute(name = IMAGE_ELEMENT_TEXT, required = false)
	protected String text;
	@Attribute(name = IMAGE_ELEMENT_IMAGE_ID, required = true)
	protected Long imageId;
	@Attribute(name = IMAGE_ELEMENT_IMAGE_NAME, required = true)
	protected String imageName;
	/**
	 * Selected and pressed image ids read as 0 when their attributes are absent, while imageId is
	 * required.
	 */
	@Attribute(name = IMAGE_ELEMENT_SELECTED_IMAGE_ID, required = false)
	protected Long selectedImageId = 0L;
	@Attribute(name = IMAGE_ELEMENT_SELECTED_IMAGE_NAME, required = false)
	protected String selectedImageName;
	@Attribute(name = IMAGE_ELEMENT_PRESSED_IMAGE_ID, required = false)
	protected Long pressedImageId = 0L;
	@Attribute(name = IMAGE_ELEMENT_PRESSED_IMAGE_NAME, required = false)
	protected String pressedImageName;
	@Attribute(name = IMAGE_ELEMENT_SELECTED_TAG, required = false)
	protected String selectedTag;
	@Attribute(name = IMAGE_ELEMENT_DESELECTED_TAG, required = false)
	protected String deselectedTag;
	
	/**
	 * Starts at Default; the state strings that the tag lookup understands are Default and
	 * Selected.
	 */
	protected String currentImageState = "Default";

	public Long getImageId() {
		return imageId;
	}

	public void setImageId(Long imageId) {
		this.imageId = imageId;
	}

	public String getImageName() {
		return imageName;
	}

	public void setImageName(String imageName) {
		this.imageName = imageName;
	}

	public Long getPressedImageId() {
		return pressedImageId;
	}

	public void setPressedImageId(Long pressedImageId) {
		this.pressedImageId = pressedImageId;
	}

	public String getPressedImageName() {
		return pressedImageName;
	}

	public void setPressedImageName(String pressedImageName) {
		this.pressedImageName = pressedImageName;
	}

	public Long getSelectedImageId() {
		return selectedImageId;
	}

	public void setSelectedImageId(Long selectedImageId) {
		this.selectedImageId = selectedImageId;
	}

	public String getSelectedImageName() {
		return selectedImageName;
	}

	public void setSelectedImageName(String selectedImageName) {
		this.selectedImageName = selectedImageName;
	}

	public String getSelectedTag() {
		return selectedTag;
	}

	public void setSelectedTag(String selectedId) {
		this.selectedTag = selectedId;
	}

	public String getDeselectedTag() {
		return deselectedTag;
	}

	public void setDeselectedTag(String deselectedId) {
		this.deselectedTag = deselectedId;
	}

	public String getCurrentImageState() {
		return currentImageState;
	}

	public void setCurrentImageState(String state) {
		this.currentImageState = state;
	}

	/**
	 * Label text comes from the text attribute, so hasLabel is false when it is absent or empty.
	 */
	@Override
	public String getLabelText() {
		return text;
	}

	public void setLabelText(String text) {
		this.text = text;
	}

	/**
	 * Example: deselectedTag "a, b" here and "b,c" there with state Default give [a, b] and [b,
	 * c], share b, and return true. With state Selected and both selectedTags null, both lists are
	 * empty and the result is false.
	 */
	public boolean sharesSameTagGroups(ImageElement otherElement, String state) {
		boolean result = false;
		List<String> myTags = getImageElementTags(this, state);
		List<String> theirTags = getImageElementTags(otherElement, state);

		// In the event both have empty fields, they belong to the same group,
		// except when the state is Selected.
		boolean bothBelongToDefaultGroup = !state.equals("Selected")
				&& myTags.size() == 0 && theirTags.size() == 0;
		List<String> matchingTags = new ArrayList<String>(myTags);
		matchingTags.retainAll(theirTags);
		// A single shared tag is enough for a match.
		boolean hasMatch = matchingTags.size() > 0;

		if (bothBelongToDefaultGroup || hasMatch) {
			result = true;
		}

		return result;
	}

	/**
	 * "Default" reads deselectedTag and "Selected" reads selectedTag. Any other state gives an
	 * empty list. A null tag for the requested state also gives an empty list.
	 */
	private List<String> getImageElementTags(ImageElement imageElement,
			String state) {
		List<String> untrimmedTags = new ArrayList<String>();
		String delimiters = ",";
		if (state.equals("Default") && imageElement.getDeselectedTag() != null) {
			untrimmedTags = Arrays.asList(imageElement.getDeselectedTag()
					.split(delimiters));
		} else if (state.equals("Selected") && imageElement.getSelectedTag() != null) {
			untrimmedTags = Arrays.asList(imageElement.getSelectedTag().split(
					delimiters));
		}

		List<String> trimmedTags = new ArrayList<String>();
		// Empty pieces from leading or doubled commas are dropped and the rest trimmed, so ",a,,b
		// " yields [a, b].
		for (String tag : untrimmedTags) {
			if (tag.length() > 0) {
				trimmedTags.add(tag.trim());
			}
		}

		return trimmedTags;
	}

	/**
	 * Each Variable whose value names varName sets the field its name names, at most one field per
	 * Variable. The three id fields go through Long.parseLong, which throws NumberFormatException
	 * on non-numeric input before later Variables are applied; string fields take varValue as is,
	 * and each set field name is added to the result.
	 */
	@Override
	public List<String> setVariable(String varName, String varValue) {
		List<String> fieldNames =  new ArrayList<String>();
		for (Variable variable : getVariables()) {
			final String objVarField = variable.getName();
			final String objVarName  = variable.getValue();
			
			if (objVarName.equals(varName)) {
				if (objVarField.equals(IMAGE_ELEMENT_IMAGE_ID)) {
					setImageId(Long.parseLong(varValue) );
					fieldNames.add(objVarField);
					
				} else if (objVarField.equals(IMAGE_ELEMENT_IMAGE_NAME)) {
					setImageName(varValue);
					fieldNames.add(objVarField);
					
				} else if (objVarField.equals(IMAGE_ELEMENT_PRESSED_IMAGE_ID)) {
					setPressedImageId(Long.parseLong(varValue) );
					fieldNames.add(objVarField);
					
				} else if (objVarField.equals(IMAGE_ELEMENT_PRESSED_IMAGE_NAME)) {
					setPressedImageName(varValue);
					fieldNames.add(objVarField);
					
				} else if (objVarField.equals(IMAGE_ELEMENT_SELECTED_IMAGE_ID)) {
					setSelectedImageId(Long.parseLong(varValue) );
					fieldNames.add(objVarField);
					
				} else if (objVarField.equals(IMAGE_ELEMENT_SELECTED_IMAGE_NAME)) {
					setSelectedImageName(varValue);
					fieldNames.add(objVarField);
					
				} else if (objVarField.equals(IMAGE_ELEMENT_SELECTED_TAG)) {
					setSelectedTag(varValue);
					fieldNames.add(objVarField);
					
				} else if (objVarField.equals(IMAGE_ELEMENT_DESELECTED_TAG)) {
					setDeselectedTag(varValue);
					fieldNames.add(objVarField);
					
				} else if (objVarField.equals(IMAGE_ELEMENT_TEXT)) {
					setLabelText(varValue);
					fieldNames.add(objVarField);
				}
			}
		}
		
		// The superclass handles font, size, bold, color and alignment, and its field names are
		// appended after these.
		fieldNames.addAll( super.setVariable(varName, varValue) );
		
		return fieldNames;
	}
}
