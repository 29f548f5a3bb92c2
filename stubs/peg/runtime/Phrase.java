/*
 * Stand-in for a phrase of the PEG parser runtime (outside code that no registry serves): the
 * part of the input that a rule, still being parsed or already accepted, spans.
 */
package peg.runtime;

public class Phrase {

	final Phrase parent;
	final int start;
	private final PegSource source;
	int end;

	Phrase(Phrase parent, PegSource source, int start) {
		this.parent = parent;
		this.source = source;
		this.start = start;
		this.end = start;
	}

	public String text() {
		return source.text(start, end);
	}
}
