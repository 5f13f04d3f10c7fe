/*
 * An Html.TagHandler that applies size and color spans to one tag name chosen at construction. On
 * the opening tag it clears the saved attributes, reads the element's attributes by reflection on
 * the parser's internal fields and records where the tag's text starts. On the closing tag it
 * spans the text from that start to the current end.
 */
package com.cylerix.android.keepsafe.util;

import android.graphics.Color;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;

import java.lang.reflect.Field;
import java.util.HashMap;

import org.xml.sax.XMLReader;

public class HtmlTagHandler implements Html.TagHandler {
	
	/**
	 * One pair of offsets per handler, so for nested tags of the same name the latest opening
	 * start is used.
	 */
	private int startIndex = 0;
	private int endIndex = 0;
	/**
	 * Cleared only on an opening tag. The closing tag's parseAttributes call adds to it without
	 * clearing.
	 */
	final HashMap<String, String> attributes = new HashMap();
	private String tagName;
	 
	  public HtmlTagHandler(String tagName) {
	    this.tagName = tagName;
	  }
	 
	  public void applySpans(String tag, Editable output, XMLReader xmlReader) {
	    endIndex = output.length();
	    String color = attributes.get("color");
	    String sizeValue = attributes.get("size");
	    // Splitting on "px" strips the unit, so "14px" gives 14 for AbsoluteSizeSpan, which is in
	    // pixels. The color goes through Color.parseColor, for example "#ff0000".
	    String size = sizeValue == null ? null : sizeValue.split("px")[0];
	    if (!TextUtils.isEmpty(size)) {  
	    	// Exclusive at both ends, so text inserted later at either edge is not styled.
	    	output.setSpan(new AbsoluteSizeSpan(Integer.parseInt(size)), startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	    }
	    if (!TextUtils.isEmpty(color)) {  
	    	 output.setSpan(new ForegroundColorSpan(Color.parseColor(color)), startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	    }  
	  }
	 
	  public void recordStart(String tag, Editable output, XMLReader xmlReader) {
	    startIndex = output.length();
	  }
	 
	  @Override
	  public void handleTag(boolean opening, String tag, Editable output,
	                        XMLReader xmlReader) {
	    if (tag.equalsIgnoreCase(tagName)) {
	      if (opening) {
	        attributes.clear();
	      }
	      parseAttributes(xmlReader);
	      if (opening) {
	        recordStart(tag, output, xmlReader);
	      } else {
	        applySpans(tag, output, xmlReader);
	      }
	    }
	  }
	 
	  private void parseAttributes(XMLReader xmlReader) {
	    try {
	      // Reads the parser's private element and attribute storage by field name. A missing
	      // field or a wrong type is swallowed and leaves attributes unchanged.
	      Field elementField = xmlReader.getClass().getDeclaredField("theNewElement");
	      elementField.setAccessible(true);
	      Object element = elementField.get(xmlReader);
	      Field attsField = element.getClass().getDeclaredField("theAtts");
	      attsField.setAccessible(true);
	      Object atts = attsField.get(element);
	      Field dataField = atts.getClass().getDeclaredField("data");
	      dataField.setAccessible(true);
	      String[] data = (String[]) dataField.get(atts);
	      Field lengthField = atts.getClass().getDeclaredField("length");
	      lengthField.setAccessible(true);
	      int len = (Integer) lengthField.get(atts);
	 
	      // The data array holds five strings per attribute, read as name at offset 1 and value at
	      // offset 4. For i = 1 that is data[6] and data[9].
	      for(int i = 0; i < len; i++)
	        attributes.put(data[i * 5 + 1], data[i * 5 + 4]);
	    }
	    catch (Exception ignored) {
	    }
	  }

}
