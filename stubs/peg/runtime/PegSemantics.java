/*
 * Stand-in for the semantics base of the PEG parser runtime that the voice parsers were generated
 * for (outside code that no registry serves; obfuscated a.a.e): the parsers' actions reach the
 * phrase of the rule being parsed through it.
 */
package peg.runtime;

public class PegSemantics {

	public PegParser parser;

	/** Called before each parse; semantics that keep state override it. */
	public void reset() {
	}

	/** The phrase of the rule being parsed, up to the current position. */
	protected Phrase phrase() {
		return parser.phrase();
	}
}
