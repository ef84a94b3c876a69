package bellanix.dailybible;

/** A class describing the permissions that applications must set in their manifest. */
public final class Manifest {

  public static final class permission {
    /** Permission for receiving GCM intents. */
    public static final String C2D_MESSAGE = "bellanix.dailybible.permission.C2D_MESSAGE";
  }
}
