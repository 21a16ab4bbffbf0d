/*
 * Stores one yes/no answer; it stays null, so hasResult is false, until setResult is first called.
 */
package net.daltelio.desktop.vp.impl;

public class ConfirmResultHolder {
  private Boolean result;

  public Boolean getResult()
  {
    return result;
  }

  public boolean hasResult()
  {
    return result != null;
  }

  public void setResult(boolean result)
  {
    this.result = result;
  }
}
