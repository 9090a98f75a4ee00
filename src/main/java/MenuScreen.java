/*
 * Built by the canvas constructor before any image is loaded; nothing else reads it.
 */
public final class MenuScreen {

    MenuScreen(iApp app) {
    }
}
