package com.gartera.pdf;

import java.io.Serializable;

/**
 * Points at an indirect object and writes itself in PDF reference form, while resolving to the
 * target's value.
 */
public class IndirectReference implements PdfValue, Serializable {
  public ObjectId id;
  public IndirectObject target;

  public IndirectReference(IndirectObject target) {
    // Copies the target's id at construction, so the written reference keeps the id held then.
    this.id = target.id;
    this.target = target;
  }

  @Override
  public void writeTo(PdfOutput out) {
    // Object 12 generation 0 is written as "12 0 R".
    out.format("%d %d R", id.number, id.generation);
  }

  @Override
  public PdfValue getDirect() {
    return target.value;
  }
}
