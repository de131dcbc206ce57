package activity.result;

/**
 * Handed back by ActivityResultRegistry.register for its key.
 */
public abstract class ActivityResultLauncher<I> {
    public abstract void unregister();
}
