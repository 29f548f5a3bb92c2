/*
 * Keeps a rectangle's four edges plus an origin point. The constructor, the inset methods and
 * reset all go through set, which moves the origin back to the left and top edges.
 */
package com.gartera.pdf;

import java.io.Serializable;

/**
 * A rectangle in PDF points; x and y are its origin, the upper left corner.
 */
public class Bounds implements Serializable {
	public float left, bottom, right, top;
	public float x, y;

	public Bounds() {
	}

	public Bounds(float left, float bottom, float right, float top) {
		set(left, bottom, right, top);
	}

	public float width() {
		return right - left;
	}

	public float height() {
		return top - bottom;
	}

	public Bounds copy() {
		// The copy's origin is its own left and top, not this object's x and y.
		return new Bounds(left, bottom, right, top);
	}

	public Bounds set(float left, float bottom, float right, float top) {
		// Example: (0, 0, 100, 50) inset by 10, 5 becomes (10, 5, 90, 45) with origin 10, 45.
		this.left = x = left;
		this.bottom = bottom;
		this.right = right;
		this.top = y = top;
		return this;
	}

	public Bounds inset(float dx, float dy) {
		return set(left + dx, bottom + dy, right - dx, top - dy);
	}

	public Bounds inset(Bounds margins) {
		return set(left + margins.left, bottom + margins.bottom, right - margins.right, top - margins.top);
	}

	public Bounds reset() {
		return set(0, 0, 0, 0);
	}
}
