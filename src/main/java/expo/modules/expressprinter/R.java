package expo.modules.expressprinter;

/** AAPT-generated resource constants for this module; it declares no resources. */
public final class R {
  private R() {}
}
