package com.google.vcard.syncml.pim;

import java.util.ArrayList;

/**
 * One vCard (BEGIN:VCARD to END:VCARD): its properties in the order of the text.
 */
public class VNode {
	public ArrayList<PropertyNode> propList = new ArrayList<PropertyNode>();
}
