/*
 * Stand-in for the input of the PEG parser runtime that the voice parsers were generated for
 * (outside code that no registry serves; obfuscated a.a.f): the text a parser reads.
 */
package peg.runtime;

public interface PegSource {

	int length();

	char charAt(int index);

	String text(int start, int end);
}
