package com.google.vcard.syncml.pim;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * One property of a vCard, with its group prefix removed. propValue is the decoded value (never
 * null), propValue_vector its ';'-separated components, and paramMap_TYPE the TYPE values in the
 * order they were written (2.1 bare parameters such as HOME count as TYPE values).
 */
public class PropertyNode {
	public String propName = "";
	public String propValue = "";
	public List<String> propValue_vector = new ArrayList<String>();
	public Set<String> paramMap_TYPE = new LinkedHashSet<String>();
}
