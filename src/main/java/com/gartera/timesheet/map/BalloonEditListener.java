/*
 * Callback that receives the title and snippet confirmed in a balloon edit dialog.
 */
package com.gartera.timesheet.map;

public interface BalloonEditListener {
  public void onBalloonEdited (BalloonEditDialog dialog, Balloon balloon, String title,
      String snippet);
}
