/**
 * Static active flag plus pending text and name, all cleared by reset at construction.
 */
public final class SessionState
{

    private SessionState()
    {
        reset();
    }

    public final void reset()
    {
        active = false;
        pendingText = null;
        currentName = null;
    }

    public static boolean active;
    private String pendingText;
    private String currentName;
}
