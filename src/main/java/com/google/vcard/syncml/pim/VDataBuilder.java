package com.google.vcard.syncml.pim;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects the cards that VCardParser reads, one VNode per card, in order.
 */
public class VDataBuilder {
	public List<VNode> vNodeList = new ArrayList<VNode>();
}
