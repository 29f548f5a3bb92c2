package com.gartera.pdf;

import java.io.Serializable;

/**
 * Object number and generation of an indirect object.
 */
public class ObjectId implements Serializable {
	/**
	 * Both final; an id never changes after it is built.
	 */
	public final int number, generation;

	public ObjectId(int number, int generation) {
		this.number = number;
		this.generation = generation;
	}
}
