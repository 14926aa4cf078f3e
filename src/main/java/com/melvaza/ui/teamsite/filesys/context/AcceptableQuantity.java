/*
 * Defines a closed set of quantity rules, each a single anonymous-subclass instance that tests
 * whether a node array has an allowed length. Each rule also carries a bit mask, a one-character
 * symbol, a comparison string and a localization key. Combined masks are built from simpler ones.
 */
package com.melvaza.ui.teamsite.filesys.context;

/**
 * Simple enumeration of different possible quantifiers for <code>NodeContexts</code>.
 */
abstract public class AcceptableQuantity {

	/**
	 * Private, so the constants below are the only instances; their anonymous bodies may call it
	 * because they are nested in this class.
	 */
	private AcceptableQuantity(int mask, char charValue, String stringValue, String localizedKey) {
		this.mask = mask;
		this.charRepresentation = charValue;
		this.stringRepresentation = stringValue;
		this.localizedProperty = localizedKey;
	}
	
	public int getMask() {
		return mask;
	}
	
	public char toChar() {
		return charRepresentation;
	}
	
	public String toString() {
		return stringRepresentation;
	}
	
	public String getLocalizedString() {
		return localizedProperty;
	}
	
	/**
	 * ZERO and ZERO_OR_ONE treat a null array as empty; ONE and ONE_OR_MORE reject it.
	 */
	public abstract boolean restrict(Object[] fileKind);
	
	private final int mask;
	private final char charRepresentation;
	private final String stringRepresentation;
	private final String localizedProperty;
	
	public final static AcceptableQuantity ZERO = new AcceptableQuantity(0x02, '0', "==0", "zero") {
		public boolean restrict(Object[] fileKind) {
			return fileKind == null || fileKind.length == 0;
		}
	};
	public final static AcceptableQuantity ONE = new AcceptableQuantity(0x04, '1', "==1", "one") {
		public boolean restrict(Object[] fileKind) {
			return fileKind != null && fileKind.length == 1;
		}
	};
	/**
	 * 0x02|0x04|0x08 = 0x0E; ZERO and ONE must be declared above, as static fields initialize in
	 * textual order.
	 */
	public final static AcceptableQuantity ANY = new AcceptableQuantity(ZERO.getMask() | ONE.getMask() | 0x08, '*', ">=0", "any") {
		public boolean restrict(Object[] fileKind) {
			return true;
		}
	};
	public final static AcceptableQuantity ZERO_OR_ONE = new AcceptableQuantity(ZERO.getMask() | ONE.getMask(), '?',"<2","zero_or_one") {
		public boolean restrict(Object[] nodes) {
			return nodes == null || nodes.length < 2;
		}
	};	
	/**
	 * 0x0E & ~0x02 = 0x0C, the ANY mask without the ZERO bit.
	 */
	public final static AcceptableQuantity ONE_OR_MORE = new AcceptableQuantity(ANY.getMask() & (~ZERO.getMask()), '+', ">=1", "one_or_more") {
		public boolean restrict(Object[] nodes) {
			return nodes != null && nodes.length >= 1;
		}
	};	
	
	private static final String RESOURCE_BUNDLE = "com.melvaza.ui.teamsite.filesys";
	
}
