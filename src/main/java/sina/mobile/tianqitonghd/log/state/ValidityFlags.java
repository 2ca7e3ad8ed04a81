package sina.mobile.tianqitonghd.log.state;

/**
 * Each byte field uses 0xFF to mean not set. The fields start in that state.
 */
public final class ValidityFlags {

  byte primary = (byte) 0xFF;
  byte secondary = (byte) 0xFF;
  byte tertiary = (byte) 0xFF;
  boolean flagged = false;
  byte extra = (byte) 0xFF;
  byte extraSecond = (byte) 0xFF;

  /**
   * True only when both primary and extra hold a value other than 0xFF.
   */
  public final boolean isComplete() {
    return hasPrimary() && extra != ((byte) 0xFF);
  }

  public final boolean hasPrimary() {
    return primary != ((byte) 0xFF);
  }
}
