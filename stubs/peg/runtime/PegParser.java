/*
 * Stand-in for the parser base of the PEG parser runtime that the voice parsers were generated for
 * (outside code that no registry serves; obfuscated a.a.b_2, also named parsing.core.Parser).
 * A backtracking recursive-descent parser: each rule or inner expression begins a phrase at the
 * current position; accepting keeps what it consumed, rejecting returns to where it began.
 */
package peg.runtime;

public abstract class PegParser {

	protected PegSemantics semantics;
	private PegSource source;
	private int pos;
	private Phrase current;

	/** Parses the whole input; true when it is a sentence of the grammar. */
	public abstract boolean parse(PegSource input);

	public abstract PegSemantics getContext();

	protected void init(PegSource input) {
		source = input;
		pos = 0;
		current = new Phrase(null, input, 0);
	}

	Phrase phrase() {
		current.end = pos;
		return current;
	}

	protected void begin(String name) {
		current = new Phrase(current, source, pos);
	}

	/** Begins a not-predicate (!e); diagnosis names what must not follow. */
	protected void beginPredicate(String name, String diagnosis) {
		begin(name);
	}

	protected boolean accept() {
		current.end = pos;
		current = current.parent;
		return true;
	}

	protected boolean reject() {
		pos = current.start;
		current = current.parent;
		return false;
	}

	protected boolean acceptInner() {
		return accept();
	}

	protected boolean rejectInner() {
		return reject();
	}

	/** The predicate held: e did not match, nothing is consumed. */
	protected boolean acceptPredicate() {
		reject();
		return true;
	}

	/** The predicate failed: e matched; its input is given back. */
	protected boolean rejectPredicate() {
		return reject();
	}

	protected boolean nextChar(char c) {
		if (pos < source.length() && source.charAt(pos) == c) {
			pos++;
			return true;
		}
		return false;
	}

	protected boolean nextString(String s) {
		int end = pos + s.length();
		if (end <= source.length() && s.equals(source.text(pos, end))) {
			pos = end;
			return true;
		}
		return false;
	}

	protected boolean nextCharIn(String chars) {
		if (pos < source.length() && chars.indexOf(source.charAt(pos)) >= 0) {
			pos++;
			return true;
		}
		return false;
	}

	/** Any one character (_). */
	protected boolean nextAny() {
		if (pos < source.length()) {
			pos++;
			return true;
		}
		return false;
	}

	/** The end of input: no character follows. */
	protected boolean atEnd() {
		return pos >= source.length();
	}

	protected boolean failure() {
		return false;
	}
}
