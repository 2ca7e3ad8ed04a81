package sina.mobile.tianqitonghd.log.state;

/**
 * Each byte field uses 0xFF to mean not set. The fields start in that state.
 */
public final class LunarDate {

  /**
   * (byte) 0xFF is -1, so comparisons must cast the same way, as the methods below do.
   */
  byte yearStem = (byte) 0xFF;
  byte month = (byte) 0xFF;
  byte day = (byte) 0xFF;
  boolean leapMonth = false;
  byte yearBranch = (byte) 0xFF;
  byte extraSecond = (byte) 0xFF;

  /**
   * True only when both yearStem and yearBranch hold a value other than 0xFF.
   */
  public final boolean hasYearStemAndBranch() {
    return hasYearStem() && yearBranch != ((byte) 0xFF);
  }

  public final boolean hasYearStem() {
    return yearStem != ((byte) 0xFF);
  }
}
