/*
 * Set by a page of the party menu to ask it to go back.
 */
public final class Navigation {

    static boolean backRequested;
}
